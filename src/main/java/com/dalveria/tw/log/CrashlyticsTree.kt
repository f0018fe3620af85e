/*
 * Timber tree that sends each non-verbose log line to Firebase Crashlytics as a log entry, with
 * priority, tag and message joined by commas. Before each entry it sets the Crashlytics user id
 * and custom keys again from the preferences repository injected by Koin, so reports carry the
 * member details stored at that moment. An attached throwable is also recorded as a non-fatal
 * exception.
 */
package com.dalveria.tw.log

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CrashlyticsTree : DebugTree(), KoinComponent {

    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        if (priority == Log.VERBOSE) return
        report(priority, tag, message, throwable)
    }

    private fun report(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        // Priority is the numeric Android level, so a warning tagged Net gives "5, Net, timeout",
        // and a null tag prints as "null".
        val tagMessage = "$priority, $tag, $message"
        FirebaseCrashlytics.getInstance().apply {
          setUserId(dalveriaSharedPreferencesRepository.memberId)

          setCustomKey("ip", dalveriaSharedPreferencesRepository.publicIpAddress)
          setCustomKey("locale", dalveriaSharedPreferencesRepository.appLocale)

          setCustomKey("user_name", dalveriaSharedPreferencesRepository.memberName)
          setCustomKey("user_mail", dalveriaSharedPreferencesRepository.memberEmail)
          setCustomKey("user_verify", dalveriaSharedPreferencesRepository.memberVerify)
          setCustomKey("push_token", dalveriaSharedPreferencesRepository.pushToken)

          log(tagMessage)
          if (throwable != null) {
            recordException(throwable)
          }
        }
    }

  private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()
}
