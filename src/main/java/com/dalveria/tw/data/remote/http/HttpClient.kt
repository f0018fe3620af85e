/*
 * Sends JSON POST and plain GET requests through OkHttp without blocking the caller, and reports
 * their progress to a listener on the main thread. Each call builds its request on the IO
 * dispatcher and posts onStart to Main. It then enqueues the call through the Firebase Performance
 * wrapper. OkHttp's callback reads the body and switches back to Main to call onSuccess or onFail,
 * and then onFinish. The listener comes from a function that is invoked again for each
 * notification, and both methods share one scope and one client.
 */
package com.dalveria.tw.data.remote.http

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

class HttpClient {
    /**
     * Parent of every coroutine launched through coroutineScope, so cancelling it would also drop
     * any pending main-thread notifications.
     */
    private val job = Job()
    internal val coroutineScope = CoroutineScope(Dispatchers.Main + this.job)
    /**
     * One client serves both methods, so they share its connection pool; connecting, reading and
     * writing each time out after 30 seconds.
     */
    internal val okHttpClient = OkHttpClient().newBuilder()
        .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        .build()

    companion object {
        private const val TIME_OUT_SECONDS = 30L
    }

    fun post(url: String, requestBody: String, onHttpRequestStateListener: () -> OnHttpRequestListener) {
        coroutineScope.launch(Dispatchers.IO) {
            // The string is sent as it is, labelled as UTF-8 JSON, without any check that it
            // really is JSON.
            val requestBodyCompleted = requestBody.toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .method("POST", requestBodyCompleted)
                .url(url)
                .build()
            // onStart is launched rather than awaited, so the IO coroutine goes on to enqueue the
            // call straight away.
            coroutineScope.launch(Dispatchers.Main) {
                onHttpRequestStateListener().onStart()
            }
            // enqueue returns immediately, and OkHttp calls back on its own threads outside
            // coroutineScope, which is why each callback launches onto Main itself.
            FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), object : Callback {
                override fun onFailure(request: Call, error: IOException) {
                    coroutineScope.launch(Dispatchers.Main) {
                        onHttpRequestStateListener().onFail(error)
                        onHttpRequestStateListener().onFinish()
                    }
                }

                override fun onResponse(request: Call, response: Response) {
                    // The body is read here, off the main thread; if the read fails, the error
                    // goes to onFailure, so the listener gets the same onFail and onFinish pair as
                    // for a network error.
                    val responseBody = try {
                        response.body?.bytes()
                    } catch (error: IOException) {
                        onFailure(request, error)
                        return
                    }
                    coroutineScope.launch(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            // A 2xx response with a null body calls neither onSuccess nor onFail,
                            // only onFinish.
                            if (responseBody != null)
                                onHttpRequestStateListener().onSuccess(responseBody)
                        } else {
                            // Reached for any status outside 200–299; for example, a 404 fails
                            // with the message "responseCode: 404", followed by the URL and the
                            // request body.
                            Timber.w("Http Response is fault <= responseCode: ${response.code}, $url, $requestBody")
                            val error = Exception("responseCode: ${response.code}, $url, $requestBody")
                            Timber.w(error)
                            onHttpRequestStateListener().onFail(error)
                        }
                        // Runs after either branch, so every completed response ends with
                        // onFinish.
                        onHttpRequestStateListener().onFinish()
                    }
                }
            })
        }
    }

    /**
     * Follows the same flow as post, but with no request body, so error messages carry only the
     * status code and URL.
     */
    fun get(url: String, onHttpRequestStateListener: () -> OnHttpRequestListener) {
        coroutineScope.launch(Dispatchers.IO) {
            val request = Request.Builder()
                .method("GET", null)
                .url(url)
                .build()
            coroutineScope.launch(Dispatchers.Main) {
                onHttpRequestStateListener().onStart()
            }
            FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), object : Callback {
                override fun onFailure(request: Call, error: IOException) {
                    coroutineScope.launch(Dispatchers.Main) {
                        onHttpRequestStateListener().onFail(error)
                        onHttpRequestStateListener().onFinish()
                    }
                }

                override fun onResponse(request: Call, response: Response) {
                    val responseBody = try {
                        response.body?.bytes()
                    } catch (error: IOException) {
                        onFailure(request, error)
                        return
                    }
                    coroutineScope.launch(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            if (responseBody != null)
                                onHttpRequestStateListener().onSuccess(responseBody)
                        } else {
                            Timber.w("Http Response is fault <= responseCode: ${response.code}, $url")
                            val error = Exception("responseCode: ${response.code}, $url")
                            Timber.w(error)
                            onHttpRequestStateListener().onFail(error)
                        }
                        onHttpRequestStateListener().onFinish()
                    }
                }
            })
        }
    }
}
