/*
 * Holds HTTP connection parameters: a base URL, default headers, timeouts, a count of simultaneous
 * requests, a temporary file directory, three boolean switches and an optional general listener.
 * getConnectionType always returns HTTP. The interface's timeout accessors map onto the connection
 * timeout, while the read timeout is kept separately. Values are stored as given, without
 * validation.
 */
package com.lorsatra.ease_connect.settings;

import com.lorsatra.ease_connect.enums.EConnectionType;
import com.lorsatra.ease_connect.interfaces.IConnectionSettings;
import com.lorsatra.ease_connect.responses.GeneralResponseListener;

import java.io.File;
import java.util.HashMap;

public class HttpConnectionSettings implements IConnectionSettings
{


    /**
     * Defaults to 10000 in the constructor and is exposed through getTimeout and setTimeout.
     */
    private int connectionTimeout;
    /**
     * Defaults to 5000 and is only reachable through getReadTimeout and setReadTimeout.
     */
    private int readTimeout;
    private String mainUrl;
    private HashMap<String, String> headers;
    private int numberOfPossibleSimultaneousRequests = 3;
    /**
     * Null until setTempFileStoragePath is called, because the constructor does not set it.
     */
    private File tempFileStoragePath;
    /**
     * These three switches start false and change only through their setters.
     */
    private boolean handlingSelfSignedCerts = false;
    private boolean wifiOnly = false;
    private boolean ignoreNoInternetConnection = false;
    /**
     * Null until it is set; this object only stores it.
     */
    private GeneralResponseListener generalRequestListener;


    public HttpConnectionSettings(String url)
    {
        connectionTimeout = 10000;
        readTimeout = 5000;
        headers = new HashMap<String, String>();
        numberOfPossibleSimultaneousRequests = 3;

        // The URL goes through the setter, so the constructor and later changes share one path;
        // null or malformed strings are kept as they are.
        setMainUrl(url);
    }


    @Override
    public int getTimeout()
    {
        return connectionTimeout;
    }


    @Override
    public void setTimeout(int connectionTimeout)
    {
        this.connectionTimeout = connectionTimeout;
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
        return EConnectionType.HTTP;
    }


    public int getReadTimeout()
    {
        return readTimeout;
    }


    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }


    public String getMainUrl()
    {
        return mainUrl;
    }


    public void setMainUrl(String mainUrl)
    {
        this.mainUrl = mainUrl;
    }


    /**
     * Returns the live map, so edits made through the returned reference change these settings.
     */
    public HashMap<String, String> getHeaders()
    {
        return headers;
    }


    /**
     * Adding a key that is already present replaces its value.
     */
    public void addHeader(String key, String value)
    {
        headers.put(key, value);
    }


    /**
     * @return number of possible asynchronous requests
     */
    public int getNumberOfPossibleSimultaneousRequests()
    {
        return numberOfPossibleSimultaneousRequests;
    }


    /**
     * @param numberOfPossibleSimultaneousRequests or number of possible asynchronous requests
     */
    public void setNumberOfPossibleSimultaneousRequests(int numberOfPossibleSimultaneousRequests)
    {
        this.numberOfPossibleSimultaneousRequests = numberOfPossibleSimultaneousRequests;
    }


    public File getTempFileStoragePath()
    {
        return tempFileStoragePath;
    }


    public void setTempFileStoragePath(File tempFileStoragePath)
    {
        this.tempFileStoragePath = tempFileStoragePath;
    }


    public boolean isHandlingSelfSignedCerts()
    {
        return handlingSelfSignedCerts;
    }


    public void setHandlingSelfSignedCerts(boolean handlingSelfSignedCerts)
    {
        this.handlingSelfSignedCerts = handlingSelfSignedCerts;
    }


    public boolean isWifiOnly()
    {
        return wifiOnly;
    }


    public void setWifiOnly(boolean wifiOnly)
    {
        this.wifiOnly = wifiOnly;
    }


    public boolean isIgnoreNoInternetConnection()
    {
        return ignoreNoInternetConnection;
    }


    public void setIgnoreNoInternetConnection(boolean ignoreNoInternetConnection)
    {
        this.ignoreNoInternetConnection = ignoreNoInternetConnection;
    }


}
