package com.melvitra.support.webservices;

import com.google.gson.annotations.SerializedName;

/**
 * @param <S> the type of the detail. Gson builds the declared type only, so a base model type
 *            keeps its subclass fields only through a deserializer registered for it.
 */
public class ApiDetailResponse<S> extends ApiResponse {

    @SerializedName("detailresponse")
    public S detail;

    @SerializedName("overallsize")
    public Integer size;

    public S detail() {
        return detail;
    }

    @Override
    public String toString() {
        return "ApiDetailResponse{" +
                "detail=" + detail +
                ", size=" + size +
                '}';
    }
}
