/*
 * Timber tree that reports to Sentry only the logs that carry a throwable, whatever their
 * priority, and it does not send the message text.
 */
package com.dalveria.tw.log

import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import io.sentry.Sentry
import io.sentry.protocol.User
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SentryTree : DebugTree(), KoinComponent {

    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        if (throwable != null) {
            report(throwable)
        }
    }

    private fun report(throwable: Throwable) {
        val memberId = dalveriaSharedPreferencesRepository.memberId
        // Sets the scope user to the current member id before each capture, so every event is
        // tagged with the member stored at that moment.
        Sentry.configureScope {
            val user = User()
            user.id = memberId
            it.user = user
        }
        Sentry.captureException(throwable)
    }

    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()
}
