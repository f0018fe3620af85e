// Stand-in for the Facebook SDK's FacebookSdk (com.facebook:facebook-login), written from the app's
// callers: sign-in can't be reached here, so this stand-in needs no set-up and is always ready.
package com.facebook;

public final class FacebookSdk {

    private static final String APPLICATION_ID = "local-stand-in";

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }

    public static String getApplicationId() {
        return APPLICATION_ID;
    }
}
