// Stand-in for firebase-perf's FirebasePerfUrlConnection, written from the app's callers: hands the
// connection back unchanged (no performance traces are recorded).
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
