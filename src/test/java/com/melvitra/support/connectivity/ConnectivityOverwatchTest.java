/*
 * Checks that the connectivity overwatch for the application context tells a registered observer
 * once when the network goes offline and once when it returns, ignores a repeated state, and tells
 * nothing after unregistering. Each network change replaces the shadow manager's active
 * NetworkInfo, broadcasts CONNECTIVITY_ACTION and drains the main looper, so the receiver has run
 * before the next assertion.
 */
package com.melvitra.support.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityOverwatchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The shadow NetworkInfo is always a Wi-Fi network with subtype 0 that is marked available;
     * only the coarse and detailed states change between calls.
     */
    private void networkBecomes(NetworkInfo.State state, NetworkInfo.DetailedState detailedState) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(detailedState, ConnectivityManager.TYPE_WIFI, 0, true, state));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered through the main looper, so without idling it the receiver
        // would not yet have seen the change when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsLostAndRestoredConnectionsToItsObservers() {
        List<String> events = new ArrayList<>();
        String identifier = "observer";
        Connectivity connectivity = ConnectivityOverwatch.getOverwatch(context);
        connectivity.registerConnectivityChangedReceiver(context, identifier, new Connectivity.OnConnectivityChanged() {
            @Override
            public void onConnectionLost(NetworkInfo.State state) {
                events.add("lost " + state);
            }

            @Override
            public void onConnectionRestored(NetworkInfo.State state) {
                events.add("restored " + state);
            }
        });

        networkBecomes(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED);
        assertEquals(true, connectivity.isOffline());
        // The same state again tells nobody.
        networkBecomes(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED);
        networkBecomes(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED);
        assertEquals(false, connectivity.isOffline());

        connectivity.unRegisterConnectivityChangedReceiver(context, identifier);
        // After unregistering, this change must not add a third event, which the final assertion
        // checks.
        networkBecomes(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED);

        assertEquals(List.of("lost DISCONNECTED", "restored CONNECTED"), events);
    }
}
