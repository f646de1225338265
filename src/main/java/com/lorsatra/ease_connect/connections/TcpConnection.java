/*
 * Holds a plain TCP socket and a message queue on its own HandlerThread, both made by connect, so
 * connect must succeed before send or disconnect. Each send posts a TcpRequest carrying the
 * current socket, and the requests run one at a time in the order they were posted.
 */
package com.lorsatra.ease_connect.connections;

import android.os.Handler;
import android.os.HandlerThread;

import com.lorsatra.ease_connect.enums.EConnectionType;
import com.lorsatra.ease_connect.interfaces.IConnection;
import com.lorsatra.ease_connect.interfaces.IRequestData;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.TcpRequest;
import com.lorsatra.ease_connect.responses.ResponseListener;
import com.lorsatra.ease_connect.settings.TcpConnectionSettings;

import java.io.IOException;
import java.net.Socket;

public class TcpConnection extends IConnection< TcpConnectionSettings > {

    private TcpConnectionSettings settings;
    private Socket socket;
    private Handler requestQueue;

    public TcpConnection(TcpConnectionSettings settings) {

        if(settings == null) {
            throw new NullPointerException();
        }
        setNewConnectionSettings(settings);

    }

    @Override
    public void connect() throws IOException {
        // The socket is opened before the queue thread starts. If opening throws, the exception is
        // printed and goes on to the caller, and no thread is started.
        try {
            // Each successful call replaces the socket and queue fields with a new socket and a
            // new thread.
            this.socket = new Socket(this.settings.getAddress(), this.settings.getPort());
            HandlerThread requestQueueThread = new HandlerThread("TcpRequestQueueThread: " + this.settings.getAddress().toString());
            requestQueueThread.start();
            requestQueue = new Handler(requestQueueThread.getLooper());

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void disconnect() throws IOException {
        // quitSafely lets messages that are already due be handled, drops those scheduled for
        // later, and then ends the thread; the socket is closed once that call returns.
        this.requestQueue.getLooper().quitSafely();
        this.socket.close();
    }

    @Override
    public boolean isConnected() throws IOException {
        // java.net.Socket.isConnected stays true once the socket has connected, even after close.
        return socket.isConnected();
    }

    @Override
    public void setNewConnectionSettings(TcpConnectionSettings settings) throws ClassCastException {
        this.settings = settings;
    }

    @Override
    public EConnectionType getConnectionType() {
        return this.settings.getConnectionType();
    }

    @Override
    public <T extends IRequestData> BaseRequest send(T data, ResponseListener responseListener) {
        TcpRequest request = new TcpRequest(data, responseListener, this.settings, this.socket);
        // There is no send delay here, unlike the Bluetooth connection, so the request is queued
        // at once.
        requestQueue.post(request);

        return request;
    }
}
