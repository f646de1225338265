package com.lorsatra.ease_connect.connections;

import com.lorsatra.ease_connect.enums.EConnectionType;
import com.lorsatra.ease_connect.interfaces.IConnection;
import com.lorsatra.ease_connect.interfaces.IRequestData;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.HttpRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.ResponseListener;
import com.lorsatra.ease_connect.responses.StringHttpResponseListener;
import com.lorsatra.ease_connect.settings.HttpConnectionSettings;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each HTTP request as a Runnable on a fixed-size thread pool, so several requests can be in
 * flight at once. The pool size is read from the settings when the connection is built. disconnect
 * shuts the pool down, and the next send or ping rebuilds it through getExecutor with the same
 * size.
 */
public class HttpConnection extends IConnection< HttpConnectionSettings > {

    public static final String HTTP_REQ_ERROR_3G_NOT_ALLOWED = "HTTP_REQ_ERROR_3G_NOT_ALLOWED";
    public static final String HTTP_REQ_ERROR_DATA_PROCESSING = "HTTP_REQ_ERROR_DATA_PROCESSING";
    public static final String HTTP_REQ_ERROR_MALFORMED_URL = "HTTP_REQ_ERROR_MALFORMED_URL";
    public static final String HTTP_REQ_ERROR_TIMEOUT = "HTTP_REQ_ERROR_TIMEOUT";
    public static final String HTTP_REQ_ERROR_ERROR_IO = "HTTP_REQ_ERROR_ERROR_IO";
    public static final String HTTP_REQ_ERROR_DATA_PARSING = "HTTP_REQ_ERROR_DATA_PARSING";
    public static final String HTTP_REQ_ERROR_NO_LOCATION_URL_TO_REDIRECT = "HTTP_REQ_ERROR_NO_LOCATION_URL_TO_REDIRECT";
    public static final String HTTP_REQ_ERROR_NO_INTERNET_CONNECTION = "HTTP_REQ_ERROR_NO_INTERNET_CONNECTION";
    public static final String HTTP_REQ_ERROR_SENDING_DATA = "HTTP_REQ_ERROR_SENDING_DATA";

    private Executor executor;
    private HttpConnectionSettings settings;
    /**
     * Captured once from the constructor's settings, so settings swapped in later do not resize
     * the pool; newFixedThreadPool throws IllegalArgumentException for a size below 1.
     */
    private int poolSize;

    public HttpConnection(HttpConnectionSettings settings) throws NullPointerException {
        if(settings == null) {
            throw new NullPointerException();
        }
        setNewConnectionSettings(settings);
        poolSize = this.settings.getNumberOfPossibleSimultaneousRequests();
        executor = Executors.newFixedThreadPool(poolSize);
    }

    private synchronized Executor getExecutor() {
        // This method and disconnect lock the same object, so a shutdown cannot fall between the
        // check and the return. The cast holds because the field is only ever set from
        // newFixedThreadPool.
        if (((ExecutorService) executor).isShutdown()) {
            executor = Executors.newFixedThreadPool(poolSize);
        }
        return executor;
    }

    @Override
    public void setNewConnectionSettings(HttpConnectionSettings settings) throws ClassCastException {
        this.settings = settings;
    }

    @Override
    public EConnectionType getConnectionType() {
        return settings.getConnectionType();
    }

    /**
     * HTTP keeps no persistent link, since each request is self-contained. So connect does
     * nothing, disconnect only releases the pool threads, and isConnected always reports true.
     */
    @Override
    public void connect() {

    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * shutdown lets queued and running requests finish but refuses new ones on this pool;
     * getExecutor replaces the pool on the next send.
     */
    @Override
    public synchronized void disconnect() throws IOException {
        ((ExecutorService) this.executor).shutdown();
    }

    @Override
    public <T extends IRequestData> BaseRequest send(T data, ResponseListener responseListener) {
        // The cast means data must be HttpRequestData; any other IRequestData throws
        // ClassCastException here, before anything is queued.
        HttpRequest runnable = new HttpRequest((HttpRequestData) data, responseListener, this.settings);
        getExecutor().execute(runnable);
        return runnable;
    }

    public void ping(StringHttpResponseListener listener) {
        HttpRequestData data = new HttpRequestData("", "");
        // Built and run the same way as in send, from data made of two empty strings, but the
        // request object is not returned to the caller.
        HttpRequest runnable = new HttpRequest(data, listener, this.settings);
        getExecutor().execute(runnable);
    }

    public void addHeader(String key, String value) {
        // Changes the settings object this connection holds, which later requests are built from;
        // getConnectionSettings hands out that same object.
        this.settings.addHeader(key, value);
    }

    public HttpConnectionSettings getConnectionSettings() {
        return this.settings;
    }

}
