package com.lorsatra.ease_connect.requests;

import com.google.gson.JsonParseException;
import com.lorsatra.ease_connect.EaseConnect;
import com.lorsatra.ease_connect.connections.HttpConnection;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.FileResponseListener;
import com.lorsatra.ease_connect.responses.HttpResponseListener;
import com.lorsatra.ease_connect.responses.ResponseListener;
import com.lorsatra.ease_connect.settings.HttpConnectionSettings;
import com.lorsatra.ease_connect.utils.C;
import com.lorsatra.ease_connect.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;

/**
 * One HTTP exchange against the settings' main URL followed by the request's service name. A 2xx
 * status goes to onSuccess, any other status to onFail with the error body; everything that keeps
 * a status from arriving or a body from being read goes to onError with one of the
 * HttpConnection.HTTP_REQ_ERROR_* strings.
 */
public class HttpRequest extends BaseRequest {

    private final HttpRequestData data;
    private final HttpConnectionSettings settings;
    private volatile HttpURLConnection connection;

    public HttpRequest(HttpRequestData data, ResponseListener listener, HttpConnectionSettings settings) {
        super(listener, settings);
        this.data = data;
        this.settings = settings;
    }

    /**
     * Also drops the open connection, which ends a read or write that is waiting on the server.
     */
    @Override
    public void cancel() {
        super.cancel();
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        if (!settings.isIgnoreNoInternetConnection() && !EaseConnect.isOnline()) {
            notifyError(HttpConnection.HTTP_REQ_ERROR_NO_INTERNET_CONNECTION);
            return;
        }
        if (settings.isWifiOnly() && !EaseConnect.isOnWifi()) {
            notifyError(HttpConnection.HTTP_REQ_ERROR_3G_NOT_ALLOWED);
            return;
        }

        URL url;
        try {
            url = new URL(settings.getMainUrl() + data.getWebServiceName());
        } catch (MalformedURLException e) {
            notifyError(HttpConnection.HTTP_REQ_ERROR_MALFORMED_URL);
            return;
        }
        Log.d(C.COMM_LOG_TAG, String.format("req(%s): %s", data.getRequestMethod(), url));

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            connection = urlConnection;
            exchange(urlConnection);
        } catch (IOException e) {
            notifyError(errorFor(e, HttpConnection.HTTP_REQ_ERROR_ERROR_IO));
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private void exchange(HttpURLConnection urlConnection) throws IOException {
        urlConnection.setConnectTimeout(settings.getTimeout());
        urlConnection.setReadTimeout(settings.getReadTimeout());
        urlConnection.setInstanceFollowRedirects(data.isHandlingRedirects());
        urlConnection.setRequestMethod(data.getRequestMethod().name());
        // The request's own headers come last, so they win over the settings' headers.
        for (Map.Entry<String, String> header : settings.getHeaders().entrySet()) {
            urlConnection.setRequestProperty(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : data.getHeaders().entrySet()) {
            urlConnection.setRequestProperty(header.getKey(), header.getValue());
        }
        boolean hasBody = data.isAnyDataPresent();
        urlConnection.setDoOutput(hasBody);
        urlConnection.connect();

        if (hasBody) {
            try (OutputStream outputStream = urlConnection.getOutputStream()) {
                data.loadRequestData(outputStream, listener);
            } catch (IOException e) {
                notifyError(errorFor(e, HttpConnection.HTTP_REQ_ERROR_SENDING_DATA));
                return;
            }
        }
        if (isCancelled()) {
            return;
        }

        int statusCode = urlConnection.getResponseCode();
        // A redirect is followed when the request asks for it; one that names no target is an error.
        if (statusCode / 100 == 3 && data.isHandlingRedirects() && urlConnection.getHeaderField("Location") == null) {
            notifyError(HttpConnection.HTTP_REQ_ERROR_NO_LOCATION_URL_TO_REDIRECT);
            return;
        }
        if (listener instanceof HttpResponseListener) {
            ((HttpResponseListener) listener).onHeadersReceived(urlConnection.getHeaderFields());
        }

        boolean success = statusCode >= 200 && statusCode < 300;
        int dataSize = urlConnection.getContentLength();
        InputStream inputStream = success ? urlConnection.getInputStream() : urlConnection.getErrorStream();
        Object result;
        try {
            if (!success) {
                result = listener.processDataOnFail(inputStream, dataSize);
            } else if (listener instanceof FileResponseListener) {
                result = ((FileResponseListener) listener).processData(inputStream, dataSize, settings.getTempFileStoragePath());
            } else {
                result = listener.processData(inputStream, dataSize);
            }
        } catch (IOException e) {
            notifyError(errorFor(e, HttpConnection.HTTP_REQ_ERROR_DATA_PROCESSING));
            return;
        } catch (JSONException | JsonParseException e) {
            notifyError(HttpConnection.HTTP_REQ_ERROR_DATA_PARSING);
            return;
        }
        // A stream result is read by the listener during the callback; the stream closes with the
        // connection afterwards.
        if (success) {
            notifySuccess(statusCode, result);
        } else {
            notifyFail(statusCode, result);
        }
    }

    private static String errorFor(IOException e, String error) {
        return e instanceof SocketTimeoutException ? HttpConnection.HTTP_REQ_ERROR_TIMEOUT : error;
    }
}
