/*
 * Describes one HTTP request on top of RequestData's body handling: a target service name, a
 * method, headers and a redirect flag. Constructors that take a body default to POST, and those
 * without one default to GET. The HashMap forms turn the map into a URL-encoded query, placed
 * either after the service name or in the body. The body itself is held and written by
 * RequestData, so this class only chooses what goes in and leaves streaming and progress to
 * loadRequestData.
 */
package com.lorsatra.ease_connect.requests.data;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.model.MultipartData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequestData extends RequestData {

    private String webServiceName = "";
    private EHttpRequestMethod method = EHttpRequestMethod.GET;
    private HashMap<String, String> headers = new HashMap<>();
    private boolean isHandlingRedirects;

    /**
     * The multipart parts are sent as one stream, so the length used for progress comes from
     * available() in RequestData(InputStream).
     */
    public HttpRequestData(MultipartData data, String serviceName) {
        super(data.getInputStream());

        setWebServiceName(serviceName);
        setMethod(EHttpRequestMethod.POST);
    }

    public HttpRequestData(File data, String serviceName) throws FileNotFoundException {
        super(data);

        setWebServiceName(serviceName);
        setMethod(EHttpRequestMethod.POST);
    }

    public HttpRequestData(InputStream inputStream, String serviceName) {
        super(inputStream);

        setWebServiceName(serviceName);
        setMethod(EHttpRequestMethod.POST);
    }

    /**
     * There is no body here: the implicit RequestData() leaves an empty array, so loadRequestData
     * writes nothing.
     */
    public HttpRequestData(String serviceName) {
        setWebServiceName(serviceName);
        setMethod(EHttpRequestMethod.GET);
    }

    public HttpRequestData(String serviceName, EHttpRequestMethod method) {
        setWebServiceName(serviceName);
        setMethod(method);
    }

    public HttpRequestData(String data, String serviceName) {
        super(data);

        setWebServiceName(serviceName);
        setMethod(EHttpRequestMethod.POST);
    }

    /**
     * The query goes into the body when usePostMethod is true, and after "?" in the service name
     * otherwise. An empty map changes neither, leaving the empty body from RequestData(). Example:
     * {q=a b} with "svc" and false gives "svc?q=a+b".
     */
    public HttpRequestData(HashMap<String, String> queryData, String serviceName, EHttpRequestMethod method, boolean usePostMethod) {
        String serviceNameQuery = serviceName;
        if (!queryData.isEmpty()) {
            if (usePostMethod) {
                setData(getQueryString(queryData));
            } else {
                serviceNameQuery = String.format("%s?%s", serviceName, getQueryString(queryData));
            }
        }

        setWebServiceName(serviceNameQuery);
        setMethod(method);
    }

    public HttpRequestData(JSONArray data, String serviceName) {
        super(data);

        setWebServiceName(serviceName);
        setMethod(EHttpRequestMethod.POST);
    }

    public HttpRequestData(JSONArray data, String serviceName, EHttpRequestMethod method) {
        super(data);

        setWebServiceName(serviceName);
        setMethod(method);
    }

    public HttpRequestData(JSONObject data, String serviceName) {
        super(data);

        setWebServiceName(serviceName);
        setMethod(EHttpRequestMethod.POST);
    }

    public HttpRequestData(JSONObject data, String serviceName, EHttpRequestMethod method) {
        super(data);

        setWebServiceName(serviceName);
        setMethod(method);
    }

    public HttpRequestData(byte[] data, String serviceName) {
        super(data);

        setWebServiceName(serviceName);
        setMethod(EHttpRequestMethod.POST);
    }

    /**
     * Returns the live map, so changes made through it alter this request's headers; addHeader
     * replaces any value already stored under the same key.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public String getWebServiceName() {
        return webServiceName;
    }

    /**
     * Same as the four-argument form with GET and usePostMethod false, so the map always ends up
     * in the URL.
     */
    public HttpRequestData(HashMap<String, String> data, String serviceName) {
        this(data, serviceName, EHttpRequestMethod.GET, false);
    }

    /**
     * Uses the given method but still puts the map in the URL, even for POST.
     */
    public HttpRequestData(HashMap<String, String> data, String serviceName, EHttpRequestMethod method) {
        this(data, serviceName, method, false);
    }

    /**
     * Null is ignored and the previous value is kept, so a constructor given a null service name
     * leaves "" in place.
     */
    public void setWebServiceName(String webServiceName) {
        if (webServiceName != null) {
            this.webServiceName = webServiceName;
        }
    }

    public EHttpRequestMethod getRequestMethod() {
        return method;
    }

    /**
     * Null is ignored here too, so a null method leaves GET in place.
     */
    public void setMethod(EHttpRequestMethod method) {
        if (method != null) {
            this.method = method;
        }
    }

    /**
     * Joins URL-encoded key=value pairs with "&". The flag is set on the first key, so only later
     * keys get a separator. Pairs follow HashMap iteration order, not the order they were put in,
     * so {a=1, b=x&y} may give "a=1&b=x%26y" or "b=x%26y&a=1".
     */
    private String getQueryString(HashMap<String, String> queryData) {
        String queryString = "";

        boolean isFirst = false;
        for (String key : queryData.keySet()) {
            if (!isFirst) {
                isFirst = true;
            } else {
                queryString += "&";
            }

            try {
                queryString += String.format("%s=%s", URLEncoder.encode(key, "utf-8"), URLEncoder.encode(queryData.get(key), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return queryString;
    }

    public boolean isHandlingRedirects() {
        return isHandlingRedirects;
    }

    public void setHandlingRedirects(boolean handlingRedirects) {
        isHandlingRedirects = handlingRedirects;
    }
}
