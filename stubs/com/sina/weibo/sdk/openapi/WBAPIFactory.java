// Stand-in for the Sina Weibo SDK's WBAPIFactory (com.sina.weibo.sdk.openapi), written from the
// app's callers. Sign-in can't be reached here: authorize answers on the main thread, with a token
// made locally (onComplete) once registerApp was given an app key, else with onError.
// The device's account has one user id per install, made at the first sign-in and kept.
// Nothing reaches Weibo.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

import java.util.UUID;

public final class WBAPIFactory {

    /** How long a locally made token stays valid. */
    private static final long TOKEN_LIFETIME_MILLIS = 24L * 60 * 60 * 1000;

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
                this.authInfo = authInfo;
            }

            @Override
            public void authorize(WbAuthListener listener) {
                final AuthInfo info = authInfo;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (info == null || info.getAppKey() == null || info.getAppKey().isEmpty()) {
                        listener.onError(new UiError(-1, "App is not registered"));
                        return;
                    }
                    SharedPreferences account = context.getSharedPreferences("weibo_stand_in", Context.MODE_PRIVATE);
                    String uid = account.getString("uid", null);
                    if (uid == null) {
                        uid = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10_000_000_000L));
                        account.edit().putString("uid", uid).apply();
                    }
                    listener.onComplete(new Oauth2AccessToken("local-" + UUID.randomUUID(), uid,
                            System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
                });
            }

            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
                // authorize answers without an activity result, so there is nothing to take here.
            }
        };
    }
}
