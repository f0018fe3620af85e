// Stand-in for Sematext's Logsene Android client (com.sematext.logseneandroid), written from the
// app's callers: keeps the default meta and writes each entry with it to android.util.Log instead
// of shipping it to Sematext.
package com.sematext.logseneandroid;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class Logsene {

    private static final String TAG = "Logsene";

    private static Logsene instance;
    private static JSONObject defaultMeta = new JSONObject();

    private Logsene() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new Logsene();
        }
    }

    public static synchronized Logsene getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Logsene is not initialized");
        }
        return instance;
    }

    public static synchronized void setDefaultMeta(JSONObject meta) {
        defaultMeta = meta == null ? new JSONObject() : meta;
    }

    private static synchronized String withMeta(String message) {
        return message + " " + defaultMeta;
    }

    public void debug(String message) {
        Log.d(TAG, withMeta(message));
    }

    public void info(String message) {
        Log.i(TAG, withMeta(message));
    }

    public void warn(String message) {
        Log.w(TAG, withMeta(message));
    }

    public void error(String message) {
        Log.e(TAG, withMeta(message));
    }

    public void error(Throwable throwable) {
        Log.e(TAG, withMeta(String.valueOf(throwable)), throwable);
    }
}
