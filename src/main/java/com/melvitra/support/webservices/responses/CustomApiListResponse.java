/*
 * Gson-mapped list response that keeps its items in a List of any element type, alongside the
 * overall size and the status fields from ApiResponse.
 */
package com.melvitra.support.webservices.responses;

import com.google.gson.annotations.SerializedName;
import com.melvitra.support.webservices.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class CustomApiListResponse<T> extends ApiResponse {

    @SerializedName("listresponse")
    public List<T> listresponse = new ArrayList<>();

    @SerializedName("overallsize")
    public Integer size;

    /**
     * Returns the stored list itself, not a copy, and a fresh empty list when the field is null.
     */
    public final List<T> list() {
        return listresponse == null ? new ArrayList<>() : listresponse;
    }

    @Override
    public String toString() {
        return "ApiListResponse{" +
                "type=" + type +
                ", statuscode=" + code() +
                ", listresponse=" + list() +
                ", size=" + size +
                '}';
    }
}
