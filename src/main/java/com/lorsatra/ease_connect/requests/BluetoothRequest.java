package com.lorsatra.ease_connect.requests;

import android.bluetooth.BluetoothSocket;

import com.lorsatra.ease_connect.interfaces.IRequestData;
import com.lorsatra.ease_connect.requests.data.BluetoothRequestData;
import com.lorsatra.ease_connect.responses.ResponseListener;
import com.lorsatra.ease_connect.settings.BluetoothConnectionSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * Writes the data to the RFCOMM socket and hands the device's answer to the listener. A
 * BluetoothSocket has no read timeout, so the answer is awaited by polling up to the settings'
 * timeout. Data that asks for no response is only sent, and no result callback follows.
 */
public class BluetoothRequest extends BaseRequest {

    private static final long POLL_INTERVAL_MILLIS = 10;

    private final IRequestData data;
    private final BluetoothConnectionSettings settings;
    private final BluetoothSocket socket;

    public BluetoothRequest(IRequestData data, ResponseListener listener, BluetoothConnectionSettings settings, BluetoothSocket socket) {
        super(listener, settings);
        this.data = data;
        this.settings = settings;
        this.socket = socket;
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        byte[] answer;
        try {
            data.loadRequestData(socket.getOutputStream(), listener);
            if (data instanceof BluetoothRequestData && !((BluetoothRequestData) data).shouldWaitForResponse()) {
                return;
            }
            InputStream inputStream = socket.getInputStream();
            awaitAnswer(inputStream);
            if (isCancelled()) {
                return;
            }
            answer = readAnswer(inputStream);
        } catch (IOException e) {
            notifyError(e.toString());
            return;
        }
        handleAnswer(answer);
    }

    private void awaitAnswer(InputStream inputStream) throws IOException {
        long deadline = System.currentTimeMillis() + settings.getTimeout();
        while (inputStream.available() <= 0 && !isCancelled()) {
            if (System.currentTimeMillis() >= deadline) {
                throw new SocketTimeoutException("no answer within " + settings.getTimeout() + " ms");
            }
            try {
                Thread.sleep(POLL_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
    }
}
