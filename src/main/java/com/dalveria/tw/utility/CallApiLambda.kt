/*
 * Builds the listener that Http.post takes and turns its raw callbacks into calls on an
 * OnHttpRequestStateListener. A received body is decoded to text and wrapped in a BaseEntity. Its
 * response code then routes the call to onSuccessful, onFailed or onError. Transport failures go
 * straight to onError. The url and paras are kept only for log lines.
 */
package com.dalveria.tw.utility

import com.dalveria.tw.data.remote.entity.BaseEntity
import com.dalveria.tw.enumeration.ResponseCode
import com.dalveria.tw.interfaces.OnHttpRequestListener
import com.dalveria.tw.interfaces.OnHttpRequestStateListener
import java.nio.charset.Charset
import timber.log.Timber

internal class CallApiLambda(
    private val url: String,
    private val paras: String,
    private val onHttpRequestStateListener: OnHttpRequestStateListener
) : () -> OnHttpRequestListener {
    /**
     * Each invoke returns a new listener object, and Http.post invokes the factory once per
     * callback, so these objects share no state.
     */
    override fun invoke(): OnHttpRequestListener {
        return object : OnHttpRequestListener {
            override fun onStart() {
            }

            override fun onFail(exception: Exception) {
                Timber.w("Http Response <=  $url, $paras")
                Timber.e(exception)
                onHttpRequestStateListener.onError()
            }

            override fun onFinish() {
            }

            override fun onSuccess(byteArray: ByteArray) {
                // Response body字串化
                val string = String(byteArray, Charset.defaultCharset())

                // The anonymous subclass fixes the type argument, and the BaseEntity built from
                // the raw text decides the branch below.
                val baseEntity: BaseEntity<*> = object : BaseEntity<Any?>(string) {}
                when (baseEntity.responseCode) {
                    ResponseCode.SUCCESS -> {
                        Timber.d("Http Response <= $url, $paras")
                        Timber.d(string)
                        onHttpRequestStateListener.onSuccessful(baseEntity.response)
                    }
                    ResponseCode.FAILURE -> {
                        Timber.w("Http Response <= $url, $paras ${baseEntity.statusCode}")
                        Timber.e(Exception(string))
                        onHttpRequestStateListener.onFailed(baseEntity.message,baseEntity.statusCode)
                    }
                    else -> {
                        // Any responseCode other than SUCCESS or FAILURE ends in onError, the same
                        // as a network failure.
                        Timber.w("Http Response <= $url, $paras")
                        Timber.e(Exception(string))
                        onHttpRequestStateListener.onError()
                    }
                }
            }
        }
    }
}
