package com.melvitra.support.connectivity;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * Network state and observers of its changes. ConnectivityOverwatch implements it.
 */
public interface Connectivity {

    boolean isOffline();

    boolean isConnectedOrConnecting();

    void registerConnectivityChangedReceiver(Context context, String identifier, OnConnectivityChanged onConnectivityChanged);

    void unRegisterConnectivityChangedReceiver(Context context, String identifier);

    String connectionAsString();

    /**
     * Told when the connection is lost or comes back.
     */
    interface OnConnectivityChanged {
        void onConnectionLost(NetworkInfo.State state);

        void onConnectionRestored(NetworkInfo.State state);
    }
}
