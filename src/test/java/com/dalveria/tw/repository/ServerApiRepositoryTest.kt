/*
 * Checks which of the three listener callbacks the app's server repository, taken from Koin, picks
 * for each kind of answer from a Backend started for each test. Every callback appends one entry
 * to a shared list, so each step waits for the list to grow by one and then reads the newest
 * entry; the calls therefore run strictly one after another.
 */
package com.dalveria.tw.repository

import backend.Backend
import com.dalveria.tw.data.remote.entity.AppConfigEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.stopApp
import com.dalveria.tw.waitFor
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerApiRepositoryTest {

    private lateinit var backend: Backend
    /**
     * One entry per answered call, in arrival order: the body on success, "failed <message>
     * <status>" on failure, "error" otherwise.
     */
    private val answers = mutableListOf<String>()
    private val listener = object : OnCallServerListener {
        override fun onSuccessful(response: String) {
            answers += response
        }

        override fun onFailed(message: String, statusCode: StatusCode) {
            answers += "failed $message $statusCode"
        }

        override fun onError() {
            answers += "error"
        }
    }

    @Before
    fun setUp() {
        backend = Backend.start()
    }

    @After
    fun tearDown() {
        backend.stop()
        stopApp()
    }

    @Test
    fun theEnvelopeDecidesWhichListenerMethodAnswers() {
        val repository = GlobalContext.get().get<ServerApiRepository>()
        val preferences = GlobalContext.get().get<DalveriaSharedPreferencesRepository>()

        repository.getAppConfig { listener }
        waitFor { answers.size == 1 }
        // Success hands the body over as text, which parses as the app config and must name this
        // server as the API address.
        assertEquals(backend.url(), AppConfigEntity(answers[0]).apiUrl)

        // Login goes to apiHost, so apiHost is pointed at this server; a wrong password must then
        // come back through onFailed.
        preferences.apiHost = backend.url()
        repository.login("nobody@example.com", "wrong") { listener }
        waitFor { answers.size == 2 }
        assertTrue(answers[1], answers[1].startsWith("failed "))

        // A base path this server does not serve: that answer must reach onError, not onFailed.
        preferences.apiHost = backend.url() + "no-such-base/"
        repository.login("nobody@example.com", "wrong") { listener }
        waitFor { answers.size == 3 }
        assertEquals("error", answers[2])
    }

    @Test
    fun aConnectionDroppedWhileTheAnswerIsReadIsReportedAsAnError() {
        // Port 0 takes a free port; this one-shot server answers a single request by hand.
        val server = ServerSocket(0)
        thread {
            server.accept().use { socket ->
                val request = socket.getInputStream().bufferedReader()
                var length = 0
                // Reads header lines up to the blank one, keeping the Content-Length value, whose
                // name is matched case-insensitively.
                generateSequence { request.readLine() }.takeWhile { it.isNotEmpty() }
                    .filter { it.startsWith("Content-Length:", true) }.forEach { length = it.substringAfter(':').trim().toInt() }
                // Takes in the whole request body before answering.
                repeat(length) { request.read() }
                // Declares 100 body bytes but sends 11, then closes the socket, so the client's
                // read of the body breaks off.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"result\":1".toByteArray())
            }
        }
        GlobalContext.get().get<DalveriaSharedPreferencesRepository>().apiHost = "http://127.0.0.1:${server.localPort}/"
        GlobalContext.get().get<ServerApiRepository>().login("demo", "demo1234") { listener }
        waitFor { answers.size == 1 }
        assertEquals("error", answers[0])
        server.close()
    }
}
