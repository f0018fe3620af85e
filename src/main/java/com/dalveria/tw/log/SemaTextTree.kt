/*
 * Timber tree that ships each non-verbose log to Sematext Logsene. Before every entry it rebuilds
 * the default metadata from the preferences repository injected by Koin: a fixed environment
 * label, the IP, the locale and the member details. Logsene attaches that metadata to the entries
 * that follow. The message goes out at the level that matches its priority, and an attached
 * throwable is sent again as a separate error.
 */
package com.dalveria.tw.log

import android.util.Log
import com.sematext.logseneandroid.Logsene
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SemaTextTree : DebugTree(), KoinComponent {

    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        if (priority == Log.VERBOSE) return
        report(priority, tag, message, throwable)
    }

    private fun report(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        val tagMessage = "$priority, $tag, $message"
        val jsonData = JSONObject().apply {
          put("environment", "production")

          put("ip", dalveriaSharedPreferencesRepository.publicIpAddress)
          put("locale", dalveriaSharedPreferencesRepository.appLocale)

          put("user_id", dalveriaSharedPreferencesRepository.memberId)
          put("user_name", dalveriaSharedPreferencesRepository.memberName)
          put("user_mail", dalveriaSharedPreferencesRepository.memberEmail)
          put("user_verify", dalveriaSharedPreferencesRepository.memberVerify.toString())
          put("push_token", dalveriaSharedPreferencesRepository.pushToken)
        }
        Logsene.setDefaultMeta(jsonData)
      val logsene = Logsene.getInstance()
      // This when has no else branch, so a priority outside the six Android levels sends no
      // message text.
      when (priority) {
        Log.VERBOSE -> {
        }
        Log.DEBUG -> logsene.debug(tagMessage)
        Log.INFO -> logsene.info(tagMessage)
        Log.WARN -> logsene.warn(tagMessage)
        Log.ERROR -> logsene.error(tagMessage)
        // Assert-level messages are not sent as text, and only an attached throwable is reported
        // for them.
        Log.ASSERT -> {
        }
      }
      if (throwable != null) {
        logsene.error(throwable)
      }
    }

    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()
}
