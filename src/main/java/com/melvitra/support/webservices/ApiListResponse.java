package com.melvitra.support.webservices;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.melvitra.support.webservices.v2.ListResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class representing service response from API. It extends {@link ApiResponse}.
 *
 * @param <T>
 *         any class extending {@link ApiModel}
 */
public class ApiListResponse<T extends ApiModel> extends ApiResponse implements ListResponse<T> {

    /**
     * Gson fills this from either the "listresponse" or the "list" key. It stays null when both
     * are absent, and list() then returns an empty list.
     */
    @Expose
    @SerializedName(value = "listresponse", alternate = "list")
    /** List of items provided in an array property in each json response. */
    private T[] listresponse;

    /**
     * -1 means the overall size was not reported; size() also maps null to -1.
     */
    @Expose
    @SerializedName("overallsize")
    private Integer size = -1;

    /**
     * With a Gson built for a version below 2.1, limit and offset are skipped and keep their 0
     * defaults.
     */
    @SerializedName("limit")
    @Since(2.1)
    private Integer limit = 0;

    @SerializedName("offset")
    @Since(2.1)
    private Integer offset = 0;

    @Override
    public final List<T> list() {
        // Arrays.asList gives a fixed-size view over the array, so add and remove throw.
        return listresponse == null ? Collections.<T>emptyList() : Arrays.asList(listresponse);
    }

    @Override
    public int size() {
        return size == null ? -1 : size;
    }

    @Override
    public int limit() {
        return limit == null ? 0 : limit;
    }

    @Override
    public int offset() {
        return offset == null ? 0 : offset;
    }

    @Override
    public String toString() {
        return "ApiListResponse{" +
                "type=" + type() +
                ", statuscode=" + code() +
                ", listresponse=" + list() +
                ", size=" + size +
                '}';
    }

    /* TEST METHODS */


    @SuppressWarnings("unchecked")
    void testList(List<T> list) {
        this.listresponse = (T[]) list.toArray(new ApiModel[0]); // If there is no array passed into toArray() return new instance of Object[]. Compatable with Unit-Tests
    }

    void testNullValues() {
        // Lets tests reach the null fallbacks in limit() and offset().
        this.offset = this.limit = null;
    }

    void testZeroValues() {
        this.offset = this.limit = 0;
    }
}
