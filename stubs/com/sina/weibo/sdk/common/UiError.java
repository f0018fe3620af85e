// Stand-in for the Sina Weibo SDK's UiError (com.sina.weibo.sdk.common), written from the app's
// callers: why an authorize failed.
package com.sina.weibo.sdk.common;

public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
