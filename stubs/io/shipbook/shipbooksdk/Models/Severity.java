// Stand-in for the Shipbook SDK's Severity (io.shipbook.shipbooksdk.Models), written from the app's
// callers: a log level made from an android.util.Log priority.
package io.shipbook.shipbooksdk.Models;

public enum Severity {
    Verbose(android.util.Log.VERBOSE),
    Debug(android.util.Log.DEBUG),
    Info(android.util.Log.INFO),
    Warning(android.util.Log.WARN),
    Error(android.util.Log.ERROR);

    private final int priority;

    Severity(int priority) {
        this.priority = priority;
    }

    public int toPriority() {
        return priority;
    }

    /** The level of an android.util.Log priority; ASSERT and above count as Error. */
    public static Severity fromInt(int priority) {
        for (Severity severity : values()) {
            if (severity.priority == priority) {
                return severity;
            }
        }
        return priority > android.util.Log.ERROR ? Error : Verbose;
    }
}
