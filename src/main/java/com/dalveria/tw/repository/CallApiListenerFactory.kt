/*
 * Builds a fresh HTTP request listener each time it is invoked. The listener decodes the response
 * body, wraps it in a BaseEntity and routes it by response code to a callback obtained from the
 * supplied provider. SUCCESS passes the response payload, FAILURE passes the message and status
 * code, and any other code or transport exception ends in onError.
 */
package com.dalveria.tw.repository

import com.dalveria.tw.data.remote.entity.BaseEntity
import com.dalveria.tw.enumeration.ResponseCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.interfaces.OnHttpRequestListener
import java.nio.charset.Charset
import timber.log.Timber

/**
 * @property url String
 * @property paras String
 * @property onCallServerListener Function0<OnCallServerListener>
 */
internal class CallApiListenerFactory(
    private val url: String,
    private val paras: String,
    private val onCallServerListener: () -> OnCallServerListener
) : () -> OnHttpRequestListener {

    /**
     * @return OnHttpRequestListener
     */
    override fun invoke(): OnHttpRequestListener {
        return object : OnHttpRequestListener {

            override fun onStart() {
                // no operation
            }

            override fun onSuccess(byteArray: ByteArray) {
                // Bytes are decoded with the platform default charset, not with a charset taken
                // from the response.
                val jsonString = String(byteArray, Charset.defaultCharset())
                // An empty anonymous subclass is used to instantiate BaseEntity, and its
                // responseCode selects the branch below.
                val baseJSON = object : BaseEntity<Any>(jsonString) {}

                // Only SUCCESS and FAILURE have their own branches; every other code reaches
                // onError, the same callback a transport failure gets.
                when (baseJSON.responseCode) {
                    ResponseCode.SUCCESS -> {
                        Timber.d("Http Response <= $url, $paras")
                        Timber.d(jsonString)
                        // The provider is called at this point, at each outcome, rather than
                        // captured once when the listener is built.
                        onCallServerListener().onSuccessful(baseJSON.response)
                    }
                    ResponseCode.FAILURE -> {
                        Timber.w("Http Response <= $url, $paras ${baseJSON.statusCode}")
                        Timber.e(Exception(jsonString))
                        onCallServerListener().onFailed(baseJSON.message, baseJSON.statusCode)
                    }
                    else -> {
                        Timber.w("Http Response <= $url, $paras")
                        Timber.e(Exception(jsonString))
                        onCallServerListener().onError()
                    }
                }
            }

            override fun onFail(exception: Exception) {
                Timber.w("Http Response <=  $url, $paras")
                Timber.e(exception)
                onCallServerListener().onError()
            }

            override fun onFinish() {
                // no operation
            }
        }
    }
}
