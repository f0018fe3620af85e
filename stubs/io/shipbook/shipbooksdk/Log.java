// Stand-in for the Shipbook SDK's Log (io.shipbook.shipbooksdk), written from the app's callers:
// writes each message, with the user ShipBook registered, to android.util.Log instead of Shipbook.
package io.shipbook.shipbooksdk;

import io.shipbook.shipbooksdk.Models.Severity;

public final class Log {

    private Log() {
    }

    public static void message(String tag, String msg, Severity severity, Throwable throwable) {
        String line = "[" + ShipBook.getUserId() + "] " + msg;
        android.util.Log.println(severity.toPriority(), tag == null ? "ShipBook" : tag,
                throwable == null ? line : line + "\n" + android.util.Log.getStackTraceString(throwable));
    }
}
