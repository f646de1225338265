/*
 * Tests the ease_connect Bluetooth code on Robolectric's shadow adapter. One test covers a
 * connection made through EaseConnect that writes a request to an RFCOMM socket and hands the
 * reply to a StringResponseListener. The other covers BluetoothUtils: enabling, scanning and
 * pairing, plus a broadcast receiver that reports to one static callback. The first test plays the
 * remote device by reading the socket's output sink and writing to its input feeder. The second
 * sends the system broadcasts itself and compares the callback's events in order.
 */
package com.lorsatra.ease_connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;

import com.lorsatra.ease_connect.interfaces.IConnection;
import com.lorsatra.ease_connect.requests.data.BluetoothRequestData;
import com.lorsatra.ease_connect.responses.StringResponseListener;
import com.lorsatra.ease_connect.settings.BluetoothConnectionSettings;
import com.lorsatra.ease_connect.utils.BluetoothUtils;

import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionTest {

    /**
     * Used both in the connection's settings and for fetching the socket the test reads from.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Both tests use the default adapter and this remote device with a fixed address.
     */
    private final BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:AA:BB");

    @Test
    public void bluetoothConnectionSendsOverRfcommAndHandsOnTheAnswer() throws Exception {
        BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        IConnection connection = EaseConnect.createConnection("bt", new BluetoothConnectionSettings(SERIAL_PORT, device));
        connection.connect();
        // The shadow device hands out one socket: the one the connection has just opened.
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(SERIAL_PORT));

        connection.send(new BluetoothRequestData("ping".getBytes(StandardCharsets.UTF_8)), new StringResponseListener() {
            @Override
            public void onSuccess(int statusCode, String result) {
                outcomes.add("success " + result);
            }

            @Override
            public void onFail(int statusCode, String result) {
                outcomes.add("fail " + result);
            }

            @Override
            public void onError(String error) {
                outcomes.add("error " + error);
            }
        });
        byte[] sent = new byte[4];
        // readFully blocks until the four bytes of ping arrive, so the answer is only written
        // after the request has been sent.
        new DataInputStream(socket.getOutputStreamSink()).readFully(sent);
        // Writing PONG into the input feeder is the device's reply, which the connection is
        // expected to read and pass to onSuccess.
        socket.getInputStreamFeeder().write("PONG".getBytes(StandardCharsets.UTF_8));

        assertEquals("ping", new String(sent, StandardCharsets.UTF_8));
        // The answer arrives on another thread, hence the 10-second wait. A timeout gives null and
        // fails the comparison.
        assertEquals("success PONG", outcomes.poll(10, TimeUnit.SECONDS));
        connection.disconnect();
        assertFalse(connection.isConnected());
    }

    @Test
    public void bluetoothUtilsEnableScanPairAndReportTheStatus() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        List<String> events = new ArrayList<>();
        // The callback records each event as text, so the whole sequence can be compared at the
        // end.
        BluetoothUtils.setBluetoothCallback(new BluetoothUtils.BluetoothStatusCallback() {
            @Override
            public void onStateChanged(int state, int prevState) {
                events.add("state " + state + " from " + prevState);
            }

            @Override
            public void onBoundStateChanged(int state, int prevState) {
                events.add("bond " + state + " from " + prevState);
            }

            @Override
            public void onScanFinished(List<BluetoothDevice> devicesList) {
                events.add("scan " + devicesList);
            }

            @Override
            public void onUUID(BluetoothDevice btDevice, ParcelUuid[] uuids) {
                events.add("uuids " + uuids.length);
            }
        });

        assertTrue(BluetoothUtils.isBluetoothAvailable());
        // The adapter is switched off first so that enableBluetooth has something to turn on.
        shadowAdapter.setEnabled(false);
        assertTrue(BluetoothUtils.enableBluetooth());
        assertTrue(BluetoothUtils.isBluetoothEnabled());

        // The receiver has to be registered before the broadcasts are sent, or none of them reach
        // the callback.
        BluetoothUtils.registerBluetoothStatusBroadcastReceiver(context);
        BluetoothUtils.scanForDevices();
        assertTrue(adapter.isDiscovering());
        // Started, found and finished are sent in turn. The expected list shows that only the
        // finished broadcast produces an event, listing the one found device as scan [device].
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        // Letting the shadow device's bond creation succeed makes pairDevice return true.
        shadowOf(device).setCreatedBond(true);
        assertTrue(BluetoothUtils.pairDevice(device));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_ON));
        // Idling the main looper runs the receiver for the broadcasts sent so far.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothUtils.unregisterBluetoothStatusBroadcastReceiver(context);
        // After unregistering, this second discovery-finished broadcast must add no event, since
        // the expected list holds only one scan entry.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();

        // Events are expected in the order scan, bond, state, and onUUID is never triggered.
        List<String> expected = new ArrayList<>();
        expected.add("scan [" + device + "]");
        expected.add("bond " + BluetoothDevice.BOND_BONDED + " from " + BluetoothDevice.BOND_BONDING);
        expected.add("state " + BluetoothAdapter.STATE_OFF + " from " + BluetoothAdapter.STATE_ON);
        assertEquals(expected, events);
    }
}
