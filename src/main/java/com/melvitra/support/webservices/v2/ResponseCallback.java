package com.melvitra.support.webservices.v2;

/**
 * Base of the listeners that the v2 response callbacks report to.
 */
public interface ResponseCallback {

    /**
     * The outcome of a call: its HTTP code, the code in its body and the message.
     */
    interface ResponseInfo {
        int httpStatusCode();

        int melvitraStatusCode();

        String errorMessage();

        boolean isSuccessful();

        boolean failed();
    }
}
