/*
 * Posts a JSON string through one shared OkHttpClient and reports progress to a listener factory
 * on the main thread. The request is built on the IO dispatcher and enqueued through Firebase
 * Performance's OkHttp wrapper. OkHttp's callback thread reads the body before switching back to
 * Main. The factory is invoked anew for each of onStart, onSuccess, onFail and onFinish, so it
 * must return a usable listener every time.
 */
package com.dalveria.tw.utility

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.dalveria.tw.interfaces.OnHttpRequestListener
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import timber.log.Timber

object Http {
    /**
     * The same limit applies separately to connecting, reading and writing: 30 seconds each.
     */
    private const val TIME_OUT_SECONDS = 30L

    /**
     * Nothing in this object cancels the Job, so the scope stays active for every later post.
     */
    private val job = Job()
    private val coroutineScope = CoroutineScope(Dispatchers.Main + job)

    private val okHttpClient = OkHttpClient().newBuilder()
        .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        .build()

    fun post(
        url: String, requestBody: String,
        onHttpRequestStateListener: () -> OnHttpRequestListener
    ) {
        coroutineScope.launch(Dispatchers.IO) {
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val bodyRequest = requestBody.toRequestBody(mediaType)

            val request = Request.Builder()
                .method("POST", bodyRequest)
                .url(url)
                .build()

            // This block runs on IO, so onStart is sent to Main rather than called directly.
            coroutineScope.launch(Dispatchers.Main) {
                onHttpRequestStateListener().onStart()
            }
            FirebasePerfOkHttpClient.enqueue(
                okHttpClient.newCall(request),
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        coroutineScope.launch(Dispatchers.Main) {
                            onHttpRequestStateListener().onFail(e)
                            onHttpRequestStateListener().onFinish()
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body

                        // The bytes are read on OkHttp's callback thread. If the read fails, the
                        // response is closed and the failure goes through onFailure, which gives
                        // onFail and then onFinish.
                        val resultByte = try {
                            body?.bytes()
                        } catch (e: IOException) {
                            response.close()
                            onFailure(call, e)
                            return
                        }
                        coroutineScope.launch(Dispatchers.Main) {
                            // A successful response with no body calls neither onSuccess nor onFail.
                            if (response.isSuccessful) {
                                if (resultByte != null) {
                                    onHttpRequestStateListener().onSuccess(resultByte)
                                }
                            } else {
                                // A non-2xx status becomes an Exception carrying the code, url and
                                // request body, such as "responseCode: 500, url, {}".
                                Timber.w("Http Response is fault <= responseCode: ${response.code}, $url, $requestBody")
                                val error = Exception("responseCode: ${response.code}, $url, $requestBody")
                                Timber.w(error)
                                onHttpRequestStateListener().onFail(error)
                            }
                            // onFinish follows either branch, so every response that reaches this
                            // block ends with exactly one onFinish.
                            onHttpRequestStateListener().onFinish()
                        }

                    }
                })
        }
    }
}
