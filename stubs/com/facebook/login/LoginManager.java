// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), written from the app's
// callers. Sign-in can't be reached here: a login answers on the main thread through the
// registered FacebookCallback, with a token made locally (success); with no permission asked for
// it answers onError, and for an activity that is finishing onCancel. Nothing reaches Facebook.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private AccessToken currentAccessToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        currentAccessToken = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (activity == null || activity.isFinishing()) {
                target.onCancel();
            } else if (permissions == null || permissions.isEmpty()) {
                target.onError(new FacebookException("No permission asked for"));
            } else {
                String userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000_000_000L));
                currentAccessToken = new AccessToken("local-" + UUID.randomUUID(), userId);
                target.onSuccess(new LoginResult(currentAccessToken));
            }
        });
    }
}
