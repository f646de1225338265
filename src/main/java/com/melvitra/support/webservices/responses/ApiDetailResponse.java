package com.melvitra.support.webservices.responses;

import com.google.gson.annotations.SerializedName;
import com.melvitra.support.webservices.models.ApiModel;

public class ApiDetailResponse extends CustomApiResponse {

    /**
     * Declared as the base ApiModel, so plain Gson builds only that class and drops subclass
     * fields.
     */
    @SerializedName("detailresponse")
    public ApiModel detail;

    @SerializedName("overallsize")
    public Integer size;

    @Override
    public String toString() {
        return "ApiDetailResponse{" +
                "detail=" + detail +
                ", size=" + size +
                '}';
    }
}
