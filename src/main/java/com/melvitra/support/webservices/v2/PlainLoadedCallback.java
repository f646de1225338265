package com.melvitra.support.webservices.v2;

public interface PlainLoadedCallback extends ResponseCallback {

    /**
     * The only entry point for both outcomes. No payload is passed beyond the status info.
     */
    void onLoaded(final PlainResponseInfo responseInfo);

    /**
     * the Information for a plain call
     * <p>
     * You need to implement {@link ResponseCallback.ResponseInfo#isSuccessful()}
     * right to control, if a context which is wired to a backed repo should or should not be updated
     */
    interface PlainResponseInfo extends ResponseCallback.ResponseInfo {
    }
}
