package com.lorsatra.ease_connect.interfaces;

import com.lorsatra.ease_connect.enums.EConnectionType;
import com.lorsatra.ease_connect.responses.GeneralResponseListener;

/**
 * Settings every connection type shares: a timeout in milliseconds, an optional connection-wide
 * listener, and the type that selects the connection class.
 */
public interface IConnectionSettings
{

    int getTimeout();

    void setTimeout(int timeout);

    GeneralResponseListener getGeneralResponseListener();

    void setGeneralResponseListener(GeneralResponseListener generalRequestListener);

    EConnectionType getConnectionType();

}
