package com.melvitra.support.webservices.interfaces;

import com.melvitra.support.webservices.ApiResponse;

/**
 * onFailure statusCode takes values from Constants.ResponseCode, which mixes HTTP-style codes
 * (200, 500) with application codes such as 10 or 80.
 */
public interface OnInteractionListener {

    /**
     * Method called when service is successful and finished data loading
     *
     * @param response response from backend
     */
    void onSuccess(final ApiResponse response);

    /**
     * Method called when service was not successful and failed data loading
     *
     * @param statusCode    status code received as result of operation, possible types are in {@link Constants} in inner class Response Codes
     * @param errorMessage  message from back-end about status
     * @param loadException exception which occurred during the operation
     */
    void onFailure(final int statusCode, final String errorMessage, final Throwable loadException);
}
