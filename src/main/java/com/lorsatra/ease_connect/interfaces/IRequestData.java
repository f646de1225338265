package com.lorsatra.ease_connect.interfaces;

import com.lorsatra.ease_connect.responses.ResponseListener;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Payload of one request; it writes itself to the connection's output stream.
 */
public interface IRequestData {

    void loadRequestData(OutputStream outputStream, ResponseListener listener) throws IOException;

    boolean isAnyDataPresent();
}
