// Stand-in for the Shipbook SDK's ShipBook (io.shipbook.shipbooksdk), written from the app's
// callers: keeps the registered user for the Log stand-in beside it.
package io.shipbook.shipbooksdk;

public final class ShipBook {

    private static volatile String userId;

    private ShipBook() {
    }

    public static void registerUser(String userId) {
        ShipBook.userId = userId;
    }

    static String getUserId() {
        return userId;
    }
}
