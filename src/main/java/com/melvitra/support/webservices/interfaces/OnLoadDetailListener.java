package com.melvitra.support.webservices.interfaces;

import com.melvitra.support.webservices.models.ApiModel;

/**
 * Common interface meant for Activity or extends ActivityLifecycle class, which is listening to data response for get methods
 */
public interface OnLoadDetailListener {

    /**
     * Method called when service is successful and finished data loading
     *
     * @param item returned data item
     */
    void onDataLoaded(final ApiModel item);

    /**
     * Method called when service was not successful and failed data loading
     *
     * @param statusCode    status code received as result of operation, possible types are in {@link Constants} in inner class Response Codes
     * @param errorMessage  message from back-end about status
     * @param loadException exception which occurred during the operation
     */
    void onLoadError(final int statusCode, final String errorMessage, final Throwable loadException);
}
