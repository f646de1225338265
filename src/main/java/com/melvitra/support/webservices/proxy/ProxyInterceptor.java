package com.melvitra.support.webservices.proxy;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Interceptor which route the actual request through a proxy.
 * <p>
 * Intended to be used for connection check to determine reasons for an connection error.
 * <p>
 * Will route the desired request to the tracking proxy to check if the resource is accessible through it.
 * <p>
 */

public final class ProxyInterceptor implements Interceptor {

    private static final String TAG = "ProxyInterceptor";

    private static final String URL_PROXY = "https://proxy-host.example/proxy/api/v1/track?";
    private final String logTag;

    public ProxyInterceptor(final String logTag) {
        this.logTag = setLogTag(logTag);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final String method = request.method();
        final RequestBody body = request.body();
        final HttpUrl url = chain.request().url();
        final Request.Builder builder = request.newBuilder();
        // The whole original URL (scheme, host, path and query) travels URL-encoded in the proxy's
        // url parameter.
        builder.url(proxyUrl(url.toString()));
        // Keeps the original method and body, so a POST reaches the proxy with its payload.
        builder.method(method, body);
        return chain.proceed(builder.build());
    }

    private String proxyUrl(final String url) throws UnsupportedEncodingException {
        // Example: logTag "app" and url "a/b?x=1" append "name=app&url=a%2Fb%3Fx%3D1".
        return URL_PROXY + "name=" + logTag + "&url=" + URLEncoder.encode(url, "UTF-8");
    }

    private String setLogTag(final String tag) {
        // A null or empty tag becomes "Unnamed-ProxyInterceptor". Other tags are URL-encoded, so
        // "my app" becomes "my+app".
        if (TextUtils.isEmpty(tag)) return "Unnamed-" + TAG;
        try {
            return URLEncoder.encode(tag, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "Unnamed-" + TAG;
        }
    }
}
