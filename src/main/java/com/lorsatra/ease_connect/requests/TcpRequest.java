package com.lorsatra.ease_connect.requests;

import com.lorsatra.ease_connect.interfaces.IRequestData;
import com.lorsatra.ease_connect.responses.ResponseListener;
import com.lorsatra.ease_connect.settings.TcpConnectionSettings;

import java.io.IOException;
import java.net.Socket;

/**
 * Writes the data to the connection's socket and hands the peer's answer to the listener. The
 * answer is waited for up to the settings' timeout (0 waits without limit); a failure or a timeout
 * goes to onError with the exception's text.
 */
public class TcpRequest extends BaseRequest {

    private final IRequestData data;
    private final TcpConnectionSettings settings;
    private final Socket socket;

    public TcpRequest(IRequestData data, ResponseListener listener, TcpConnectionSettings settings, Socket socket) {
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
            socket.setSoTimeout(settings.getTimeout());
            answer = readAnswer(socket.getInputStream());
        } catch (IOException e) {
            notifyError(e.toString());
            return;
        }
        handleAnswer(answer);
    }
}
