/*
 * Receives Firebase Cloud Messaging pushes and, for any push with a data payload, posts a system
 * notification and may send an app-wide broadcast. onMessageReceived first calls
 * createNotification, which copies the payload keys action, action_content and type into an intent
 * for PushHandlerActivity and may download image_url as the large icon. It then calls
 * sendBroadcast, which maps the type key to a PushMessageType. All notifications share one channel
 * and id 0, so a new push replaces the one still showing.
 */
package com.dalveria.tw.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.dalveria.tw.R
import com.dalveria.tw.enumeration.PushMessageType
import com.dalveria.tw.view.activity.PushHandlerActivity

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

import timber.log.Timber

class FcmService : FirebaseMessagingService() {
  companion object {
    /**
     * Action of the broadcast sent for customer-service pushes; only receivers registered for this
     * exact string get it.
     */
    const val PUSH_ACTION_CUSTOMER_SERVICE = "PUSH_ACTION_CUSTOMER_SERVICE"
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    super.onMessageReceived(remoteMessage)
    Timber.d("From: %s", remoteMessage.from)

    // Check if message contains a data payload.
    if (remoteMessage.data.isNotEmpty()) {
      Timber.d("Message data payload: %s", remoteMessage.data)
      Timber.d("Message data body: %s", remoteMessage.data["description"])

      // The notification is posted before the broadcast is sent, and neither happens for a push
      // without a data payload, which is only logged.
      createNotification(remoteMessage)

      sendBroadcast(remoteMessage)
    }
  }

  private fun createNotification(message: RemoteMessage) {
    val ticker = if (message.data.containsKey("description")) message.data["description"] as String else ""
    val imageUrl = if (message.data.containsKey("image_url")) message.data["image_url"] as String else ""

    val intent = Intent().apply {
      setClass(this@FcmService, PushHandlerActivity::class.java)
      // Missing payload keys are sent as empty strings rather than left out, so the intent always
      // carries the action, action_content and type extras.
      if (message.data.containsKey("action")) putExtra("action", message.data["action"] as String)
      else putExtra("action", "")
      if (message.data.containsKey("action_content"))
        putExtra("action_content", message.data["action_content"] as String)
      else putExtra("action_content", "")
      putExtra("title", this@FcmService.getString(R.string.app_name))
      if (message.data.containsKey("type")) putExtra("type", message.data["type"] as String)
      else putExtra("type", "")
      // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses an
      // existing PushHandlerActivity in the task and closes the activities above it.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }

    // Request code 0 with FLAG_UPDATE_CURRENT means each push overwrites the extras of the
    // previous pending intent. FLAG_IMMUTABLE is required from Android 12 (API 31) on.
    val pendingIntent = PendingIntent.getActivity(
        this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    val channelId = "default_channel_id"
    val notificationBuilder = NotificationCompat.Builder(this, channelId)
    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Since android Oreo notification channel is needed.
      if (notificationManager.getNotificationChannel(channelId) == null) {
        val channel =
            NotificationChannel(
                    channelId,
                    "default_channel_title",
                    NotificationManager.IMPORTANCE_HIGH
                )
                .apply { enableVibration(true) }

        notificationManager.createNotificationChannel(channel)
      }
    } else {
      // Before Oreo there are no channels, so high priority is set on the builder itself.
      notificationBuilder.setTicker(ticker).priority = NotificationCompat.PRIORITY_HIGH
    }
    notificationBuilder
        .setContentTitle(this.getString(R.string.app_name))
        .setStyle(NotificationCompat.BigTextStyle())
        .setSmallIcon(R.drawable.tsb_puch_icon)
        .setColor(ContextCompat.getColor(this@FcmService, R.color.colorPrimary))
        .setContentText(ticker)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .setTicker(ticker)

    // The image is fetched before the notification is posted; if an IOException occurs, it is
    // logged and the notification is still posted without a large icon.
    if (imageUrl.isNotEmpty()) {
      try {
        val requestUrl = URL(imageUrl)
        val urlConnection =
            FirebasePerfUrlConnection.instrument(requestUrl.openConnection()) as
                URLConnection
        try {
          // use closes the stream even if decoding throws; data that can't be decoded gives a null
          // bitmap, which leaves the large icon unset.
          val largeIcon = urlConnection.getInputStream().use { BitmapFactory.decodeStream(it) }
          notificationBuilder.setLargeIcon(largeIcon)
        } finally {
          (urlConnection as? HttpURLConnection)?.disconnect()
        }
      } catch (e: IOException) {
        Timber.e(e)
      }
    } else {
      notificationBuilder.setStyle(NotificationCompat.BigTextStyle())
    }

    notificationManager.notify(0, notificationBuilder.build())
  }

  private fun sendBroadcast(message: RemoteMessage) {
    val type = message.data["type"]

    if (type != null) {
      // Only CUSTOMER_SERVICE_MESSAGE leads to a broadcast; a missing type, a null lookup result
      // or any other type sends nothing.
      val pushMessageType = PushMessageType.getPushMessageType(type)

      if (pushMessageType != null) {
        when (pushMessageType) {
          PushMessageType.CUSTOMER_SERVICE_MESSAGE -> {
            sendBroadcast(Intent(PUSH_ACTION_CUSTOMER_SERVICE))
          }
          else -> {}
        }
      }
    }
  }
}
