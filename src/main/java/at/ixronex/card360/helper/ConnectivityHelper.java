package at.ixronex.card360.helper;

import at.ixronex.card360.application.Card360Application;

public final class ConnectivityHelper {

    private ConnectivityHelper() {
    }

    /**
     * True while a network is connected or connecting, as the app's connectivity reports it.
     */
    public static boolean isConnected() {
        return Card360Application.getInstance().connectivity().isConnectedOrConnecting();
    }
}
