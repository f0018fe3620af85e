/*
 * Builds an HTTP listener that parses the response body as JSON, reads its "ip" field and stores
 * it as the public IP address in the repository's shared preferences. Parse errors and request
 * failures are only logged and nothing is reported to a caller.
 */
package com.dalveria.tw.repository

import com.dalveria.tw.interfaces.OnHttpRequestListener
import com.dalveria.tw.utility.JsonConvert
import org.json.JSONObject
import timber.log.Timber
import java.nio.charset.Charset

/**
 * @property repository ServerApiRepositoryImpl
 * @property url String
 */
internal class GetPublicIpAddressListenerFactory(
    private val repository: ServerApiRepositoryImpl,
    private val url: String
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
                Timber.d("Http Response <= $url")
                val jsonString = String(byteArray, Charset.defaultCharset())
                Timber.d(jsonString)
                try {
                    // If parsing throws, control jumps to the catch and the stored address is not
                    // written.
                    val jsonObject = JSONObject(jsonString)
                    val ipAddress = JsonConvert.optString(jsonObject, "ip", "")
                    repository.dalveriaSharedPreferencesRepository.publicIpAddress = ipAddress
                } catch (exception: Exception) {
                    Timber.e(exception)
                }
            }

            /**
             * Unlike a parse error, a request failure never touches the stored address, so the
             * previously saved value stays in place.
             */
            override fun onFail(exception: Exception) {
                Timber.w("Http Response <=  $url")
                Timber.e(exception)
            }

            override fun onFinish() {
                // no operation
            }
        }
    }
}
