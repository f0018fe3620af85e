/*
 * Lifecycle callbacks for an HTTP request: start, success with body bytes, failure, and finish.
 */
package com.dalveria.tw.interfaces

interface OnHttpRequestListener {
    fun onStart()
    fun onSuccess(byteArray: ByteArray)
    fun onFail(exception: Exception)
    fun onFinish()
}
