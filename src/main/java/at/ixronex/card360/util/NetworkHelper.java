package at.ixronex.card360.util;

import android.content.Context;

import com.melvitra.support.connectivity.ConnectivityOverwatch;

public final class NetworkHelper {

    private NetworkHelper() {
    }

    /**
     * True while a network is connected or connecting.
     */
    public static boolean isOnline(Context context) {
        return !ConnectivityOverwatch.getOverwatch(context).isOffline();
    }
}
