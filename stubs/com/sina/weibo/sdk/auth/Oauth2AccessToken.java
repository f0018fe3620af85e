// Stand-in for the Sina Weibo SDK's Oauth2AccessToken (com.sina.weibo.sdk.auth), written from the
// app's callers: a token made locally by the IWBAPI stand-in; it opens nothing at Weibo.
package com.sina.weibo.sdk.auth;

public final class Oauth2AccessToken {

    private final String accessToken;
    private final String uid;
    private final long expiresAt;

    public Oauth2AccessToken(String accessToken, String uid, long expiresAt) {
        this.accessToken = accessToken;
        this.uid = uid;
        this.expiresAt = expiresAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    /** A token is valid while it is set and not past its expiry time. */
    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty() && System.currentTimeMillis() < expiresAt;
    }
}
