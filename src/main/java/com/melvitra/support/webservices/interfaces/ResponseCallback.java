package com.melvitra.support.webservices.interfaces;

/**
 * T is the parsed response type. hasMore tells the caller whether items remain beyond this
 * response, so it can decide to request the next page.
 */
public interface ResponseCallback<T> {
    /**
     * Method called when service is successful and response data are available
     *
     * @param response response object with parsed data from back-end
     * @param hasMore  are there any additional item to be returned from response object
     */
    void onSuccess(T response, boolean hasMore);

    /**
     * Method called when service was not successful and response data are not available
     *
     * @param statusCode   status code received as result of operation, possible types are in {@link Constants} in inner class Response Codes
     * @param errorMessage message from back-end or API service about status
     * @param throwable    exception occurred during the callback operation
     */
    void onFailure(final int statusCode, final String errorMessage, final Throwable throwable);
}
