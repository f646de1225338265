/*
 * Gson model of an app details reply whose status code arrives as a string and whose payload is
 * one DetailResponse under "detailresponse".
 */
package at.ixronex.card360.api.models;

import com.google.gson.annotations.SerializedName;

public class AppDetailsResponse {
    public final static String STATUS_OK = "200";

    @SerializedName("statuscode")
    private String statuscode;

    @SerializedName("errormessage")
    private String errormessage;

    @SerializedName("response_type")
    private Integer response_type;

    @SerializedName("detailresponse")
    private DetailResponse detailresponse;

    /**
     * Success only when the code string is exactly "200"; null, "201" or " 200" all fail, unlike
     * the numeric range check in ApiResponse.
     */
    public boolean isSuccess() {
        return statuscode != null && statuscode.equals(STATUS_OK);
    }

    @Override
    public String toString() {
        return "StatusCode: " + statuscode + "; ErrorMessage: " + errormessage + "; ApiDetailResponse: " + detailresponse;
    }

    public DetailResponse getDetailresponse() {
        return detailresponse;
    }
}
