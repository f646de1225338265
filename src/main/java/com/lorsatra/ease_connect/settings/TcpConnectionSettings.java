/*
 * Holds TCP connection parameters: a resolved address, a port, a timeout and an optional general
 * listener, with getConnectionType fixed to TCP. There is no constructor, so port and timeout
 * start at 0, and address and listener stay null until their setters run.
 */
package com.lorsatra.ease_connect.settings;

import com.lorsatra.ease_connect.enums.EConnectionType;
import com.lorsatra.ease_connect.interfaces.IConnectionSettings;
import com.lorsatra.ease_connect.responses.GeneralResponseListener;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TcpConnectionSettings implements IConnectionSettings
{


    private int port;
    private InetAddress address;
    private int timeout;
    private GeneralResponseListener generalRequestListener;


    public void setPort(int port)
    {
        this.port = port;
    }


    public int getPort()
    {
        return port;
    }


    /**
     * Resolves the name at once through InetAddress.getByName, which may block on a DNS lookup; on
     * UnknownHostException the previous address is kept.
     */
    public void setAddress(String hostname) throws UnknownHostException
    {
        this.address = InetAddress.getByName(hostname);
    }


    public InetAddress getAddress()
    {
        return address;
    }


    @Override
    public GeneralResponseListener getGeneralResponseListener()
    {
        return generalRequestListener;
    }


    @Override
    public void setGeneralResponseListener(GeneralResponseListener generalRequestListener)
    {
        this.generalRequestListener = generalRequestListener;
    }


    @Override
    public EConnectionType getConnectionType()
    {
        return EConnectionType.TCP;
    }


    @Override
    public int getTimeout()
    {
        return timeout;
    }


    @Override
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }


}
