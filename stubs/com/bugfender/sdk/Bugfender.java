// Stand-in for the Bugfender SDK (a remote logging service; the served 0.8.4 lacks the members the app calls):
// keeps the device strings and writes each log line to android.util.Log.
package com.bugfender.sdk;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Bugfender {
    private static final Map<String, String> deviceStrings = new LinkedHashMap<>();
    private static boolean initialized;

    private Bugfender() {
    }

    public static void init(Context context, String appKey, boolean printToConsole) {
        initialized = true;
    }

    public static void enableCrashReporting() {
    }

    public static void setDeviceString(String key, String value) {
        deviceStrings.put(key, value);
    }

    public static void log(int lineNumber, String method, String file, LogLevel level, String tag, String message) {
        if (!initialized) return;
        int priority = level == LogLevel.Trace ? Log.VERBOSE : level == LogLevel.Debug ? Log.DEBUG
                : level == LogLevel.Info ? Log.INFO : level == LogLevel.Warning ? Log.WARN : Log.ERROR;
        Log.println(priority, tag == null ? "Bugfender" : tag,
                file + ":" + lineNumber + " " + method + " " + deviceStrings + " " + message);
    }
}
