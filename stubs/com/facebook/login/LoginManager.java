// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), written from the app's
// callers. Sign-in can't be reached here: a login answers on the main thread through the
// registered FacebookCallback, with a token made locally (success); with no permission asked for
// it answers onError, and for an activity that is finishing onCancel. Nothing reaches Facebook.
// The device's account has one user id per install, made at the first sign-in and kept; the token
// reads local-<user id>-<random>, so the backend stand-in can tell whose it is.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
                SharedPreferences account = activity.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
                String userId = account.getString("user_id", null);
                if (userId == null) {
                    userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000_000_000L));
                    account.edit().putString("user_id", userId).apply();
                }
                currentAccessToken = new AccessToken("local-" + userId + "-" + UUID.randomUUID(), userId);
                target.onSuccess(new LoginResult(currentAccessToken));
            }
        });
    }
}
