package com.melvitra.support.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

/**
 * Simple connectivity class to provide some basic information about, or observe changes in network connections,
 * e.g. connectivity gets lost/gained.
 * <p>
 * Register to get connectivity changes.
 * <p>
 */
public final class ConnectivityOverwatch implements Connectivity {

  private static final String TAG = "ConnectivityOverwatch";

  private final ConnectivityManager connectivityManager;

  /**
   * Last state delivered to observers. Observers are notified only when a new state differs from
   * this one, so repeated broadcasts with the same state are dropped.
   */
  private NetworkInfo.State currentNetworkState = NetworkInfo.State.UNKNOWN;
  /**
   * Observers keyed by identifier, each kept until its identifier is unregistered.
   */
  private final HashMap<String, OnConnectivityChanged> observersMap = new HashMap<>();
  /**
   * Prevents registering the broadcast receiver twice. It is reset when the last observer
   * unregisters.
   */
  private boolean isBroadcastReceiverRegistered = false;
  private NetworkChangedReceiver networkChangedReceiver;

  private ConnectivityOverwatch(Context context) {
    this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Start from the current active network state, if there is one; otherwise stay UNKNOWN
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetworkInfo != null) {
      currentNetworkState = activeNetworkInfo.getState();
    }
  }

  /**
   * Creates a new ConnectivityOverwatch.
   *
   * @param context to use.
   * @return a new Connectivity instance
   */
  public static Connectivity getOverwatch(Context context) {
    // Each call builds a separate instance with its own observers and receiver, so registering and
    // unregistering must go through the same instance.
    return new ConnectivityOverwatch(context);
  }

  /**
   * Check if there is ANY connection (mobile or wifi).
   *
   * @return boolean true if connected, false if not.
   */
  @SuppressWarnings("unused")
  public boolean isConnected() {
    final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isConnected();
  }

  /**
   * Check if there is a connection being established, or in progress. If connecting, calls to <b>isConnected()</b> can
   * return false because there is not yet a connection.
   *
   * @return boolean true if connected, false if not.
   */
  @SuppressWarnings("unused")
  public final boolean isConnectedOrConnecting() {
    final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
  }

  /**
   * Check if there is any connection established.
   *
   * @return boolean true if offline (no network connection), false if there is a connection.
   */
  @SuppressWarnings("unused")
  public final boolean isOffline() {
    // A connection that is still being established counts as online here, so this is not the
    // inverse of isConnected().
    return !isConnectedOrConnecting();
  }

  /**
   * Check if user is connected via wifi.
   *
   * @return boolean true if connected via wifi, false otherwise.
   */
  public boolean isWifi() {
    final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
  }

  /**
   * Check if there is a fast connection.
   *
   * @return boolean true if connected with a fast connection, false if not.
   */
  public boolean isFast() {
    final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    // Requires an established connection. A fast network type that is only connecting reports
    // false.
    return activeNetwork != null && activeNetwork.isConnected() && isConnectionFast(activeNetwork.getType(), activeNetwork.getSubtype());
  }

  /**
   * Check if user is in roaming mode.
   *
   * @return boolean true if the network is roaming, false if not.
   */
  @SuppressWarnings("unused")
  public boolean isRoaming() {
    final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isRoaming();
  }

  /**
   * Returns true if the currently active data network is metered.
   *
   * @return boolean Returns true if the currently active data network is metered.
   */
  @SuppressWarnings("unused")
  public boolean isActiveNetworkMetered() {
    // TODO ensure not null
    return connectivityManager.isActiveNetworkMetered();
  }

  /**
   * Check connection category.
   */
  @SuppressWarnings("unused")
  public void check() {
    // TODO: ensure not null
    if (connectivityManager.isActiveNetworkMetered()) {
      connectivityManager.getRestrictBackgroundStatus();
    }
  }

  /**
   * Update local states.
   *
   * @param network NetworkInfo to check and update current mode with.
   */
  private void updateNetworkState(NetworkInfo network) {
    // A missing active network maps to UNKNOWN, which observers receive as onConnectionLost.
    if (network != null) {
      updateNetworkState(network.getState());
    } else {
      Log.w(TAG, "[updateNetworkState] active network is null! (blackout)");
      updateNetworkState(NetworkInfo.State.UNKNOWN);
    }
  }

  /**
   * Update local states.
   *
   * @param networkState to update current mode with.
   */
  private void updateNetworkState(NetworkInfo.State networkState) {
    boolean notifyObservers;
    // Only a change of state notifies. For example, CONNECTED followed by CONNECTED produces a
    // single callback.
    if (this.currentNetworkState != networkState) {
      notifyObservers = true;
      this.currentNetworkState = networkState;
    } else {
      Log.w(TAG, "Ignoring update " + networkState + " is equal to " + this.currentNetworkState);
      notifyObservers = false;
    }
    if (notifyObservers) {
      notifyObservers();
    }
  }

  /**
   * Notify any observers of the latest changes.
   */
  private void notifyObservers() {
    Set<String> keys = observersMap.keySet();
    for (String key : keys) {
      OnConnectivityChanged listener = observersMap.get(key);
      if (listener != null) {
        notifyOnConnectivityChangedReceiver(listener, currentNetworkState);
      } else {
        observersMap.remove(key);
      }
    }
  }

  /**
   * Update with latest network state. The callback is posted to a Handler of the calling thread.
   *
   * @param onConnectivityChanged to use
   * @param currentNetworkState   to spread
   */
  private void notifyOnConnectivityChangedReceiver(final OnConnectivityChanged onConnectivityChanged,
                                                   final NetworkInfo.State currentNetworkState) {
    // The callback runs later on the Handler of the calling thread. The state is passed in rather
    // than read from the field, so a later change does not alter what this post delivers.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        // CONNECTED and CONNECTING count as restored. Every other state, including UNKNOWN, counts
        // as lost.
        switch (currentNetworkState) {
          case CONNECTED:
          case CONNECTING: {
            // A listener that throws is logged and the exception does not leave the posted
            // Runnable onto the Handler's thread.
            try {
              onConnectivityChanged.onConnectionRestored(currentNetworkState);
            } catch (Exception e) {
              Log.w(TAG, "You shall not mess up in callbacks!");
            }
            break;
          }
          case UNKNOWN:
          case DISCONNECTED:
          case SUSPENDED:
          case DISCONNECTING:
          default: {
            try {
              onConnectivityChanged.onConnectionLost(currentNetworkState);
            } catch (Exception e) {
              Log.w(TAG, "You shall not mess up in callbacks!");
            }
          }
        }
      }
    });
  }

  /**
   * Register for connectivity changed callbacks. Note that this is valid only during a valid activity life cycle,
   * e.g. before <b>onDestroy</b>!
   *
   * @param context                 to use
   * @param identifier              of listener
   * @param onConnectivityChangedListener to deliver any changes to
   */
  @Override
  public void registerConnectivityChangedReceiver(Context context, String identifier, OnConnectivityChanged
      onConnectivityChangedListener) {
    // A repeated identifier is ignored. The earlier listener stays and is not replaced.
    if (!observersMap.keySet().contains(identifier)) {
      // TODO: potentially check for max listeners
      observersMap.put(identifier, onConnectivityChangedListener);
    }
    // The receiver is registered once, with the first usable context. Later contexts are not used
    // for registration.
    if (!isBroadcastReceiverRegistered) {
      registerBroadcastReceiver(context);
    }
  }

  /**
   * Register broadcast receiver, if no previous receiver has been registered.
   *
   * @param context to register receiver to.
   */
  private void registerBroadcastReceiver(Context context) {
    // A null context leaves the receiver unregistered and the flag false, so the next registration
    // call tries again.
    if (!isBroadcastReceiverRegistered && networkChangedReceiver == null && context != null) {
      networkChangedReceiver = new NetworkChangedReceiver();
      context.registerReceiver(networkChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      isBroadcastReceiverRegistered = true;
    }
  }

  /**
   * Release the hosting context and identifier from this receivers watchlist..
   *
   * @param context    to release from listeners
   * @param identifier to remove
   */
  @Override
  public void unRegisterConnectivityChangedReceiver(Context context, String identifier) {
    // An unknown identifier leaves the map unchanged.
    if (observersMap.keySet().contains(identifier)) {
      observersMap.remove(identifier);
    }
    // The context passed here should be the one used at registration, because
    // Context.unregisterReceiver throws IllegalArgumentException for a receiver it does not hold.
    if (observersMap.isEmpty() && isBroadcastReceiverRegistered) {
      // TODO: release
      unregisterBroadcastReceiver(context);
    }
  }

  /**
   * Unregister broadcast receiver.
   *
   * @param context to use while unregistering
   */
  private void unregisterBroadcastReceiver(Context context) {
    Log.v(TAG, "[unregisterBroadcastReceiver]");
    context.unregisterReceiver(networkChangedReceiver);
    // Re-set
    isBroadcastReceiverRegistered = false;
    // Clearing the receiver lets registerBroadcastReceiver create and register a fresh one on the
    // next registration.
    networkChangedReceiver = null;

  }


  /**
   * To get current connectivity information in a nicely flattered format
   * <p>
   * Choose wisely if to allow this with-in the observable idea of this class.
   *
   * @return the current connectivity type and subtype, flattered out in a nice man-readable format
   */
  @Override
  public String connectionAsString() {
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    if (info == null) {
      return "Connection type unknown";
    }
    return getConnectionAsString(info.getType(), info.getSubtype());
  }

  /**
   * To get current connectivity information in a nicely flattered format
   * <p>
   * Choose wisely if to allow this with-in the observable idea of this class.
   *
   * @return the current connectivity type and subtype, flattered out in a nice man-readable format
   */
  private String getConnectionAsString(int type, int subType) {
    // Only wifi and mobile are named. Any other type, such as ethernet, reports unknown.
    switch (type) {
      case ConnectivityManager.TYPE_WIFI:
        return "Wifi";
      case ConnectivityManager.TYPE_MOBILE:
        return getMobileConnectionAsString(subType);
      default:
        return "Connection type unknown";
    }
  }

  /**
   * Check if there is a fast connection.
   *
   * @param type    of connection, can be wifi and mobile
   * @param subType extra connection information (for mobile connections)
   * @return boolean true if connected with a fast connection, false if not.
   */
  private static boolean isConnectionFast(int type, int subType) {
    // Wifi is always fast, mobile depends on the subtype, and any other type is not fast.
    switch (type) {
      case ConnectivityManager.TYPE_WIFI:
        return true;
      case ConnectivityManager.TYPE_MOBILE:
        return isMobileConnectionFast(subType);
    }
    return false;
  }

  /**
   * To get current connectivity information in a nicely flattered format
   * <p>
   * Choose wisely if to allow this with-in the observable idea of this class.
   *
   * @return the current connectivity type and subtype, flattered out in a nice man-readable format
   */
  private String getMobileConnectionAsString(int type) {
    // Labels are rough throughput ranges for display only. isMobileConnectionFast decides speed on
    // its own.
    switch (type) {
      case TelephonyManager.NETWORK_TYPE_1xRTT:
        return "1xRTT ~ 50-100 kbps";
      case TelephonyManager.NETWORK_TYPE_CDMA:
        return "CDMA ~ 14-64 kbps";
      case TelephonyManager.NETWORK_TYPE_EDGE:
        return "Edge ~ 50-100 kbps";
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
        return "EVDO_0 ~ 400-1000 kbps";
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
        return "EVDO_A ~ 600-1400 kbps";
      case TelephonyManager.NETWORK_TYPE_GPRS:
        return "GPRS ~ 100 kbps";
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        return "HSDPA ~ 2-14 Mbps";
      case TelephonyManager.NETWORK_TYPE_HSPA:
        return "HSDA ~ 700-1700 kbps";
      case TelephonyManager.NETWORK_TYPE_HSUPA:
        return "HSUPA ~ 1-23 Mbps";
      case TelephonyManager.NETWORK_TYPE_UMTS:
        return "UMTS ~ 400-7000 kbps";
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        return "EHRPD ~ 1-2 Mbps";
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
        return "EVDO_B ~ 5 Mbps";
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return "HSPAP ~ 10-20 Mbps";
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return "IDEN ~25 kbps";
      case TelephonyManager.NETWORK_TYPE_LTE:
        return "LTE ~ 10+ Mbps";
      // Unknown
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
      default:
        return "UNKNOWN";
    }
  }

  /**
   * Check if there is a fast connection.
   *
   * @param subType extra connection information (for mobile connections)
   * @return boolean true if connected with a fast connection, false if not.
   */
  private static boolean isMobileConnectionFast(int subType) {
    // 3G and newer subtypes count as fast. GPRS, EDGE, CDMA, 1xRTT, IDEN and unknown subtypes fall
    // through to false.
    switch (subType) {
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_LTE:
      case TelephonyManager.NETWORK_TYPE_EHRPD:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return true;
      default:
        return false;
    }
  }

  /**
   * Receives connectivity broadcasts and updates the current network state.
   */
  private class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Each broadcast re-reads the active network instead of using the intent extras, so the
      // state always reflects the system's current answer.
      if (connectivityManager == null) {
        unregisterBroadcastReceiver(context);
      } else {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        updateNetworkState(activeNetwork);
      }
    }
  }
}
