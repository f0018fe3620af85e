// Stand-in for firebase-perf's FirebasePerfOkHttpClient, written from the app's callers: hands the
// call on to OkHttp unchanged (no performance traces are recorded).
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
