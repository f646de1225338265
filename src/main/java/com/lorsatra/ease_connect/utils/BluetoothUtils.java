package com.lorsatra.ease_connect.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Provides utility methods for dealing with bluetooth connections
 */
@SuppressWarnings({"JavaDoc", "WeakerAccess"})
public class BluetoothUtils {

    private static final String BT_CONNECTION_LOG_TAG = "bt_state";

    // Single callback shared by every receiver instance. Setting a new one replaces the old, so
    // only the last caller is notified. While it is null, events are dropped.
    private static BluetoothStatusCallback callback;
    // At most one receiver is registered at a time. It is non-null exactly while a receiver
    // registered through this class is active.
    private static BluetoothStatusBroadcastReceiver bluetoothStatusBroadcastReceiver;

    /**
     * Check is Bluetooth functionality available on this device
     *
     * @return true if device has a Bluetooth adapter, false if such hardware features are not available.
     */
    public static boolean isBluetoothAvailable() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Check is Bluetooth enabled for whole system
     *
     * @return true when adapter enabled, false otherwise
     */
    public static boolean isBluetoothEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Enables Bluetooth functionality
     *
     * @return true if successful, false if error occurred during activation.
     */
    public static boolean enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean isSuccess;
        if (adapter.isEnabled()) {
            Log.d(BT_CONNECTION_LOG_TAG, "bluetooth is already enabled");
            isSuccess = true;
        } else {
            // A true result only means the switch-on has started. The final state arrives later as
            // ACTION_STATE_CHANGED.
            isSuccess = adapter.enable();
        }
        return isSuccess;
    }

    /**
     * Disables Bluetooth functionality and unregisters BroadcastReceiver for Bluetooth statuses
     *
     * @param context Need to pass in Context for BroadcastReceiver unregister
     */
    public static void disableBluetooth(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled()) {
            adapter.disable();
        } else {
            Log.d(BT_CONNECTION_LOG_TAG, "bluetooth is already disabled");
        }
        // The receiver is unregistered in both branches, so events stop even when the adapter was
        // already off.
        unregisterBluetoothStatusBroadcastReceiver(context);
    }

    /**
     * Register BroadcastReceiver for Bluetooth adapter and device broadcasts.
     *
     * @param context Need to pass in Context for BroadcastReceiver register
     */
    public static void registerBluetoothStatusBroadcastReceiver(Context context) {
        // The previous receiver is dropped before a new one is made, so repeated calls never
        // deliver duplicate events. The new receiver starts with an empty device list.
        if (bluetoothStatusBroadcastReceiver != null) unregisterBluetoothStatusBroadcastReceiver(context);
        bluetoothStatusBroadcastReceiver = new BluetoothStatusBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // ACTION_UUID exists only from API 15 on. On older systems onUUID never fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        }

        // Registering on the application context keeps the receiver independent of the passed-in
        // component's lifetime. Unregister must use the same application context.
        context.getApplicationContext().registerReceiver(bluetoothStatusBroadcastReceiver, intentFilter);
    }

    /**
     * Unregister BroadcastReceiver for Bluetooth adapter and device broadcasts.
     *
     * @param context Need to pass in Context for BroadcastReceiver unregister
     */
    public static void unregisterBluetoothStatusBroadcastReceiver(Context context) {
        if (bluetoothStatusBroadcastReceiver != null) {
            context.getApplicationContext().unregisterReceiver(bluetoothStatusBroadcastReceiver);
            bluetoothStatusBroadcastReceiver = null;
        }
    }

    /**
     * Start scan for devices through Bluetooth
     */
    public static void scanForDevices() {
        // Results arrive asynchronously through the registered receiver. DISCOVERY_STARTED resets
        // the list, each ACTION_FOUND adds a device, and DISCOVERY_FINISHED hands the list to the
        // callback.
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    /**
     * Cancel scan for devices through Bluetooth
     */
    public static void cancelScanForDevices() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    /**
     * Register BluetoothStatusCallback to be notified when {@link BluetoothStatusBroadcastReceiver} receives intent from system.
     *
     * @param btCallback Prepared instance of {@link BluetoothStatusCallback}
     */
    public static void setBluetoothCallback(BluetoothStatusCallback btCallback) {
        if (callback != null) removeBluetoothCallback();
        callback = btCallback;
    }

    /**
     * Removes BluetoothStatusCallback from {@link BluetoothStatusBroadcastReceiver}
     */
    public static void removeBluetoothCallback() {
        if (callback != null) callback = null;
    }

    /**
     * Start the remote device (Bluetooth device) bonding (pairing) process.
     *
     * @param btDevice Bluetooth device that app is trying to bond
     * @return true on success, false on error.
     */
    public static boolean pairDevice(BluetoothDevice btDevice) {
        try {
            // createBond is looked up by name at runtime. Any failure, including a missing method
            // or a security exception, is caught and reported as false.
            Method method = btDevice.getClass().getMethod("createBond", (Class[]) null);
            // True only means bonding has begun. Completion is reported later through
            // ACTION_BOND_STATE_CHANGED.
            return (boolean) method.invoke(btDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Remove bond currently existing between this device and target bluetooth device
     * @param btDevice Bluetooth device that app is trying to unbond
     */
    public static void unpairDevice(BluetoothDevice btDevice) {
        try {
            // removeBond is looked up the same way. Errors are printed and swallowed, so the
            // caller gets no failure signal.
            Method method = btDevice.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(btDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return Set of {@link BluetoothDevice} paired with this device, empty if Bluetooth is not available.
     */
    public static Set<BluetoothDevice> getPairedDevices() {
        if (isBluetoothAvailable()) {
            return BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        } else {
            return Collections.emptySet();
        }
    }

    //region inner classes
    private static class BluetoothStatusBroadcastReceiver extends BroadcastReceiver {
        /**
         * Devices found since the last DISCOVERY_STARTED this receiver saw. The list is replaced
         * rather than cleared, so a list already passed to onScanFinished stays unchanged.
         * Repeated ACTION_FOUND for one device adds duplicates.
         */
        private List<BluetoothDevice> devicesList = new ArrayList<>();

        @SuppressLint("InlinedApi")
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            // Intents without an action return here, before switching on a null string would
            // throw.
            if (intent.getAction() == null) return;

            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    if (callback != null && extras != null) {
                        // Missing state extras read as 0 here, unlike the bond case below.
                        callback.onStateChanged(extras.getInt(BluetoothAdapter.EXTRA_STATE), extras.getInt(BluetoothAdapter.EXTRA_PREVIOUS_STATE));
                    }
                    break;
                }
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
                    devicesList = new ArrayList<>();
                    break;
                }
                case BluetoothDevice.ACTION_FOUND: {
                    if (extras != null) {
                        // A missing EXTRA_DEVICE adds null to the list.
                        devicesList.add((BluetoothDevice) extras.getParcelable(BluetoothDevice.EXTRA_DEVICE));
                    }
                    break;
                }
                case BluetoothDevice.ACTION_UUID : {
                    if (callback != null && extras != null && extras.containsKey(BluetoothDevice.EXTRA_UUID)) {
                        // getParcelableArray returns Parcelable[], which cannot be cast to
                        // ParcelUuid[], so the elements are copied into a typed array.
                        callback.onUUID((BluetoothDevice) extras.getParcelable(BluetoothDevice.EXTRA_DEVICE)
                                , Arrays.copyOf(extras.getParcelableArray(BluetoothDevice.EXTRA_UUID),
                                        extras.getParcelableArray(BluetoothDevice.EXTRA_UUID).length,
                                        ParcelUuid[].class));
                    }
                    break;
                }
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
                    if (callback != null) {
                        // The list is not reset here. It keeps growing if ACTION_FOUND arrives
                        // before the next DISCOVERY_STARTED.
                        callback.onScanFinished(devicesList);
                    }
                    break;
                }
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    if (extras != null) {
                        // Integer.MIN_VALUE marks a missing extra, so it cannot be mistaken for a
                        // real bond state.
                        int state = extras.getInt(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                        int prevState = extras.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
                        if (callback != null) callback.onBoundStateChanged(state, prevState);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Implementations of this interface should be passed to {@link BluetoothUtils#setBluetoothCallback(BluetoothStatusCallback)}
     */
    @SuppressWarnings("unused")
    public interface BluetoothStatusCallback {
        /**
         * Callback method that we receive in case of Bluetooth status changing.
         *
         * @param state     Is current state of Bluetooth status (STATE_ON, STATE_OFF ...)
         * @param prevState Previous state of Bluetooth status
         */
        void onStateChanged(int state, int prevState);

        /**
         * Callback method called when the bond state of a remote device (Bluetooth device) changes
         *
         * @param state     Current bond state
         * @param prevState Previous bond state
         */
        void onBoundStateChanged(int state, int prevState);

        /**
         * Callback method that we receive after discovering finished.
         *
         * @param devicesList List of discovered devices
         */
        void onScanFinished(List<BluetoothDevice> devicesList);

        /**
         * Receive UUIDs of a remote device
         *
         * @param btDevice Bluetooth device that UUIDs belongs to
         * @param uuids array of uuids reported for the device
         */
        void onUUID(BluetoothDevice btDevice, ParcelUuid[] uuids);
    }
    //endregion
}
