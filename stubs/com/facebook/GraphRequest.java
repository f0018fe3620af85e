// Stand-in for the Facebook SDK's GraphRequest (com.facebook:facebook-login), written from the
// app's callers: the "me" request answers on the main thread, from the local token, with the
// requested fields it can fill (id; the rest empty). Nothing reaches Facebook.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = null;
            if (accessToken != null) {
                me = new JSONObject();
                try {
                    String fields = parameters.getString("fields", "id");
                    for (String field : fields.split(",")) {
                        String name = field.trim();
                        if (!name.isEmpty()) {
                            me.put(name, "id".equals(name) ? accessToken.getUserId() : "");
                        }
                    }
                } catch (JSONException e) {
                    me = null;
                }
            }
            if (callback != null) {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
