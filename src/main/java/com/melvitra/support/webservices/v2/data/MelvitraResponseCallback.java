package com.melvitra.support.webservices.v2.data;

import com.melvitra.support.webservices.Constants;

/**
 * Base of the v2 response callbacks. With useMelvitraStatusCode a call succeeds only when the code
 * in its body counts as success, not just its HTTP code.
 */
public abstract class MelvitraResponseCallback {

    private final boolean useMelvitraStatusCode;

    protected MelvitraResponseCallback(boolean useMelvitraStatusCode) {
        this.useMelvitraStatusCode = useMelvitraStatusCode;
    }

    protected boolean useMelvitraStatusCode() {
        return useMelvitraStatusCode;
    }

    /**
     * Only {@link Constants.ResponseCode#OK} counts as success.
     */
    protected boolean consideredSuccessfulResponseCode(int responseCode) {
        return responseCode == Constants.ResponseCode.OK;
    }
}
