package com.melvitra.support.webservices.interceptors;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor which provides choose of from which version of backend you want to get response.
 * <p>
 * It will use the Accept-Version HTTP header, and its respective value.
 * <p>
 * Accept-Version values: 1 / 2 / ...
 */
public final class ApiAcceptVersionInterceptor implements Interceptor {

    private final String acceptVersion;

    /**
     * acceptVersion must not be null, because OkHttp rejects null header values when the header is
     * added.
     */
    public ApiAcceptVersionInterceptor(String acceptVersion) {

        this.acceptVersion = acceptVersion;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();
        final Headers headers = addVersionHeaders(request.headers());
        return chain.proceed(request.newBuilder().headers(headers).build());
    }


    private Headers addVersionHeaders(final Headers originalHeaders) {
        final Headers.Builder builder = originalHeaders.newBuilder();
        // add rather than set: an Accept-Version header already on the request stays, and a second
        // one is appended.
        builder.add("Accept-Version", acceptVersion);
        return builder.build();
    }
}
