/*
 * Callbacks reporting an HTTP request's outcome: success, failure, or error.
 */
package com.dalveria.tw.interfaces

import com.dalveria.tw.enumeration.StatusCode

interface OnHttpRequestStateListener {
    fun onSuccessful(response: String?)
    fun onFailed(message:String?,statusCode:StatusCode?)
    fun onError()
}
