// Stand-in for the Facebook SDK's AccessToken (com.facebook:facebook-login), written from the
// app's callers: a token made locally by the LoginManager stand-in; it opens nothing at Facebook.
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
