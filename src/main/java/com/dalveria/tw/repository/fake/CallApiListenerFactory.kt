/*
 * Creates a new HTTP request listener on each invoke() that turns a response body into a
 * BaseEntity and reports the outcome to an OnCallServerListener. The server listener is fetched
 * through the supplied function inside each callback rather than stored, so it is resolved when
 * the response arrives. A SUCCESS code goes to onSuccessful, FAILURE goes to onFailed, and any
 * other code or a transport exception goes to onError. The url and paras appear only in log lines.
 */
package com.dalveria.tw.repository.fake

import com.dalveria.tw.data.remote.entity.BaseEntity
import com.dalveria.tw.enumeration.ResponseCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.interfaces.OnHttpRequestListener
import java.nio.charset.Charset
import timber.log.Timber

/**
 * 此類工廠僅供 FakeServerApiRepositoryImpl 類使用。
 * 它用於處理 web API 呼叫的回調
 */
internal class CallApiListenerFactory(
    private val url: String,
    private val paras: String,
    private val onCallServerListener: () -> OnCallServerListener
) : () -> OnHttpRequestListener {
    override fun invoke(): OnHttpRequestListener {
        return object : OnHttpRequestListener {
            override fun onStart() {

            }

            override fun onSuccess(byteArray: ByteArray) {
                // Bytes are decoded with the platform default charset before parsing.
                val json = String(byteArray, Charset.defaultCharset())
                // An empty anonymous subclass with type argument Any lets the JSON be parsed
                // without a concrete payload type.
                val entity = object : BaseEntity<Any>(json) {

                }
                when (entity.responseCode) {
                    ResponseCode.SUCCESS -> {
                        Timber.d("Http Response <= $url, $paras")
                        Timber.d(json)
                        onCallServerListener().onSuccessful(entity.response)
                    }
                    ResponseCode.FAILURE -> {
                        Timber.w("Http Response <= $url, $paras ${entity.statusCode}")
                        Timber.e(Exception(json))
                        onCallServerListener().onFailed(entity.message, entity.statusCode)
                    }
                    else -> {
                        Timber.w("Http Response <= $url, $paras")
                        Timber.e(Exception(json))
                        onCallServerListener().onError()
                    }
                }
            }

            /**
             * No entity exists on this path, so no message or status code can be passed on.
             */
            override fun onFail(exception: Exception) {
                Timber.w("Http Response <=  $url, $paras")
                Timber.e(exception)
                onCallServerListener().onError()
            }

            override fun onFinish() {

            }
        }
    }
}
