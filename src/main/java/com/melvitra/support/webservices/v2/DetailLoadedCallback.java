package com.melvitra.support.webservices.v2;

import com.melvitra.support.webservices.v2.domain.Item;

/**
 * onItem is called for success and failure alike. Use responseInfo to tell the two apart.
 */
public interface DetailLoadedCallback<ItemInterface extends Item> extends ResponseCallback {

    void onItem(final ItemInterface item, final DetailResponseInfo responseInfo);

    /**
     * the Information for a detail call
     * <p>
     * You need to implement {@link ResponseCallback.ResponseInfo#isSuccessful()}
     * right to control, if a context which is wired to a backed repo should or should not be updated
     */
    interface DetailResponseInfo extends ResponseCallback.ResponseInfo {
    }
}
