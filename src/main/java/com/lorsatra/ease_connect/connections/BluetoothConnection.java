/*
 * Wraps a Bluetooth RFCOMM socket and runs outgoing requests on a background HandlerThread created
 * in the constructor, so requests execute one at a time in the order they become due. connect
 * opens the socket, and send should follow it, because each request is handed the socket held at
 * the moment send is called.
 */
package com.lorsatra.ease_connect.connections;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;

import com.lorsatra.ease_connect.enums.EConnectionType;
import com.lorsatra.ease_connect.interfaces.IConnection;
import com.lorsatra.ease_connect.interfaces.IRequestData;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.BluetoothRequest;
import com.lorsatra.ease_connect.responses.ResponseListener;
import com.lorsatra.ease_connect.settings.BluetoothConnectionSettings;

import java.io.IOException;

public class BluetoothConnection extends IConnection< BluetoothConnectionSettings > {

    private BluetoothConnectionSettings settings;
    private Handler requestQueue;
    private HandlerThread requestQueueThread;
    private BluetoothSocket socket;


    public BluetoothConnection(BluetoothConnectionSettings settings) {
        if(settings == null) {
            throw new NullPointerException();
        }

        setNewConnectionSettings(settings);
        // The thread name includes the device, so the settings must carry one; a null device fails
        // here with NullPointerException.
        requestQueueThread = new HandlerThread("RequestQueueThread: " + settings.getDevice().toString());
        requestQueueThread.start();
        requestQueue = new Handler(requestQueueThread.getLooper());
    }

    @Override
    public void connect() throws IOException {
        // Get a BluetoothSocket for a connection with the given BluetoothDevice
        if(socket != null) {
            // A reconnect closes the earlier socket before a new one is made from the device and
            // the settings' UUID, so only one socket stays open.
            socket.close();
        }
        socket = this.settings.getDevice().createRfcommSocketToServiceRecord(this.settings.getTypeUuid());
        socket.connect();
    }

    @Override
    public void disconnect() throws IOException {
        // disconnect and isConnected dereference the socket, so connect must have run at least
        // once before either is called.
        socket.close();
    }

    @Override
    public boolean isConnected() {
        return socket.isConnected();
    }

    @Override
    public void setNewConnectionSettings(BluetoothConnectionSettings settings) throws ClassCastException {
        this.settings = settings;
    }

    @Override
    public EConnectionType getConnectionType() {
        return settings.getConnectionType();
    }


    @Override
    public <T extends IRequestData> BaseRequest send(T data, ResponseListener responseListener) {
        BluetoothRequest request = new BluetoothRequest(data, responseListener, this.settings, socket);
        if(this.settings.getSendDelay() > 0) {
            // The delay counts from this call: with 100 ms, two sends made 10 ms apart run about
            // 100 and 110 ms later, still in order on the one queue thread.
            requestQueue.postDelayed(request, this.settings.getSendDelay());
        } else {
            requestQueue.post(request);
        }
        return request;
    }
}
