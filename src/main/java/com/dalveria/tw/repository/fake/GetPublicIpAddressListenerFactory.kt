/*
 * Creates a new request listener on each invoke() for a public IP request, and that listener only
 * logs. On success it logs the decoded body at debug level, and on failure it logs url, paras and
 * the exception. No result is passed to any other listener, so the response has no effect beyond
 * the logs.
 */
package com.dalveria.tw.repository.fake

import com.dalveria.tw.interfaces.OnHttpRequestListener
import java.nio.charset.Charset
import timber.log.Timber

// 此類工廠僅供 FakeServerApiRepositoryImpl 類使用。
internal class GetPublicIpAddressListenerFactory(
    private val url: String,
    private val paras: String
) : () -> OnHttpRequestListener {
    override fun invoke(): OnHttpRequestListener {
        return object : OnHttpRequestListener {
            override fun onStart() {

            }

            override fun onSuccess(byteArray: ByteArray) {
                // This uses the same platform default charset decoding as CallApiListenerFactory.
                val responseString = String(byteArray, Charset.defaultCharset())
                Timber.d("responseString: $responseString")
            }

            override fun onFail(exception: Exception) {
                Timber.w("Http Response <=  $url, $paras")
                Timber.e(exception)
            }

            override fun onFinish() {

            }
        }
    }
}
