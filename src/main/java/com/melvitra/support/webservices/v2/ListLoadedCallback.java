package com.melvitra.support.webservices.v2;

import com.melvitra.support.webservices.v2.domain.Item;

import java.util.List;

public interface ListLoadedCallback<ItemInterface extends Item> extends ResponseCallback {

    /**
     * Called for success and failure alike. On failure all paging values from ListResponseCallback
     * are 0.
     */
    void onList(final List<ItemInterface> data, final ListResponseInfo responseInfo);

    /**
     * the Information for a list call
     * <p>
     * You need to implement {@link ResponseCallback.ResponseInfo#isSuccessful()}
     * right to control, if a context which is wired to a backed repo should or should not be updated
     */
    interface ListResponseInfo extends ResponseCallback.ResponseInfo {
        /**
         * Number of elements returned by the service (receivedCount)
         */
        int size();

        /**
         * In ListResponseCallback, limit() returns the same value as pageSize(), and offset() the
         * same value as pageIndex().
         */
        int limit();

        /**
         * (overallCount)
         */
        int overallSize();

        /**
         * (receivedCount)
         */
        int pageSize();

        /**
         * pages starting at 0
         */
        int pageIndex();

        int offset();

    }
}
