/*
 * Sends each log call that is not verbose to ShipBook, after registering the stored member id as
 * the user.
 */
package com.dalveria.tw.log

import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import io.shipbook.shipbooksdk.Log
import io.shipbook.shipbooksdk.Models.Severity
import io.shipbook.shipbooksdk.ShipBook
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ShipBookTree : DebugTree(), KoinComponent {
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Verbose logs are not sent to ShipBook
        if (priority != android.util.Log.VERBOSE) reportShipBook(priority, tag, message, t)
    }

    private fun reportShipBook(priority: Int, tag: String?, message: String, t: Throwable?) {
        val logLine = "$priority, $tag, $message"
        // Registration runs before every message, so a changed memberId is used from the next log
        // line on.
        ShipBook.registerUser(dalveriaSharedPreferencesRepository.memberId)
        // The raw priority goes to Severity.fromInt and is also prefixed to the text: priority 5
        // with tag Net and message hi gives "5, Net, hi".
        Log.message(tag, logLine, Severity.fromInt(priority), t)
    }
}
