package com.dalveria.tw.log

import com.dalveria.tw.data.local.sharedpreferences.DalveriaSharedPreferences
import io.shipbook.shipbooksdk.Log
import io.shipbook.shipbooksdk.Models.Severity
import io.shipbook.shipbooksdk.ShipBook

class ShipBookTree : DebugTree() {
    /**
     * Verbose lines are kept out of ShipBook.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Verbose logs are not sent to ShipBook
        if (priority != android.util.Log.VERBOSE) reportShipBook(priority, tag, message, t)
    }

    private fun reportShipBook(priority: Int, tag: String?, message: String, t: Throwable?) {
        val logLine = "$priority, $tag, $message"
        // Registered on every line, so each entry is tagged with the member ID stored when it is
        // written.
        ShipBook.registerUser(DalveriaSharedPreferences.getMemberId())
        Log.message(tag, logLine, Severity.fromInt(priority), t)
    }
}
