// Stand-in for the Sina Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth), written from the app's
// callers: what an IWBAPI is registered with; the stand-in only needs the app key.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public final class AuthInfo {

    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
