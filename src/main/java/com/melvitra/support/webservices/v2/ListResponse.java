/*
 * Read-only view of a paged list response: its items, the item count, the limit and the offset.
 */
package com.melvitra.support.webservices.v2;

import com.melvitra.support.webservices.ApiModel;

import java.util.List;

public interface ListResponse<T extends ApiModel> {
    List<T> list();

    int size();

    int limit();

    int offset();
}
