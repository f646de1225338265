package com.lorsatra.ease_connect.interfaces;

import com.lorsatra.ease_connect.enums.EConnectionType;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.responses.ResponseListener;

import java.io.IOException;

/**
 * Base of every connection. Despite its name it is a class: the connections extend it with their
 * own settings type. send queues one request and returns its handle, which can cancel it.
 */
public abstract class IConnection< S extends IConnectionSettings > {

    public abstract void connect() throws IOException;

    public abstract void disconnect() throws IOException;

    public abstract boolean isConnected() throws IOException;

    public abstract void setNewConnectionSettings(S settings) throws ClassCastException;

    public abstract EConnectionType getConnectionType();

    public abstract <T extends IRequestData> BaseRequest send(T data, ResponseListener responseListener);
}
