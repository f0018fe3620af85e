/*
 * Delivers pushes straight to FcmService and follows the notification's tap intent into
 * PushHandlerActivity. The first test checks that a customer-service push opens the message list,
 * and that a later push reloads an open list once a message sent through the repository is on the
 * server. The second test sets MainActivity.isAlive to false and checks that a push with a web
 * action routes through the splash screen and opens the page once home starts. While home runs,
 * such a push opens the page at once. Both process-wide flags are set by the tests because a test
 * can inherit them from an earlier one.
 */
package com.dalveria.tw.view.activity

import android.app.NotificationManager
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.findText
import com.dalveria.tw.enumeration.MessageType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.service.FcmService
import com.dalveria.tw.waitFor
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushHandlerActivityTest : BackendAppTest() {

    /** Delivers a push to the app's FcmService; returns the notification's tap intent. */
    private fun push(text: String, vararg data: Pair<String, String>): Intent {
        // The service is built and onMessageReceived is called directly, with the text under
        // "description" and any extra pairs added to the data map.
        Robolectric.buildService(FcmService::class.java).create().get()
            .onMessageReceived(RemoteMessage("dalveria", mapOf("description" to text, *data)))
        // Reads the notification with id 0, so every push in these tests is expected under that
        // id.
        val note = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).getNotification(0)
        assertEquals(text, shadowOf(note).contentText)
        // The tap intent is taken from the notification's PendingIntent and opened later as
        // PushHandlerActivity.
        return shadowOf(note.contentIntent).savedIntent
    }

    @Test
    fun aServiceReplyIsNotifiedItsTapOpensTheMessagesAndAnOpenListReloadsOnTheNextOne() {
        logIn()
        open<MainActivity>(nextStarted())
        MyMessageActivity.isActive = false  // no message screen is open (the flag is process-wide)
        val tap = push("Customer service replied", "type" to "customer_service_message")
        // The handler finishes itself after starting the next screen.
        assertTrue(open<PushHandlerActivity>(tap).isFinishing)

        val messages = open<MyMessageActivity>(nextStarted())
        val list = messages.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { findText(list) { it.startsWith("Welcome") } != null }
        // The count is taken once the welcome message has loaded, so the reload below can be
        // measured against it.
        val before = list.adapter!!.itemCount

        // Another message reaches the member's conversation (sent from another device); its push reloads the open list.
        var sent = false
        // The listener is supplied through a lambda; only success sets the flag, so a failed send
        // leaves the wait below to fail the test.
        GlobalContext.get().get<ServerApiRepository>().sendMessage(MessageType.TEXT, "Sent from my tablet") {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) { sent = true }
                override fun onFailed(message: String, statusCode: StatusCode) {}
                override fun onError() {}
            }
        }
        // The push is sent only after the server has stored the message, so the reload it triggers
        // can find it.
        waitFor { sent }
        push("New message", "type" to "customer_service_message")
        // The list must grow by exactly one row, the message just sent.
        waitFor { list.adapter!!.itemCount == before + 1 }
    }

    @Test
    fun aPushWithAPageOpensItOnceHomeIsUpOrAtOnceWhileHomeRuns() {
        MainActivity.isAlive = false  // the app is not running (the flag is process-wide)
        val page = backend.url() + "web/campaign"
        val tap = push("Spring campaign", "action" to "web", "action_content" to page)
        open<PushHandlerActivity>(tap)
        // With the app marked as not running, tapping the push starts SplashActivity instead of
        // the page.
        assertEquals(SplashActivity::class.java.name, nextStarted().component!!.className)

        // When home starts, it opens the saved push page and then clears pushAction to an empty
        // string.
        open<MainActivity>(launch().first())
        val opened = nextStarted()
        assertEquals(ShowWebActivity::class.java.name, opened.component!!.className)
        assertEquals(page, opened.getStringExtra("url"))
        assertEquals("", preferences.pushAction)

        // With home now running, the push opens its page as the very next activity.
        open<PushHandlerActivity>(push("Autumn campaign", "action" to "web", "action_content" to page + "2"))
        assertEquals(page + "2", nextStarted().getStringExtra("url"))
    }
}
