package com.melvitra.support.webservices;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing service response from API. It saves information about the returned data such as status code, type of response and other from the server side.
 * <p>
 * Each call of web service will hold this shared data.
 * <p>
 * This class shall be extended by each type of response.
 */
public class ApiResponse {

    @SerializedName("statuscode")
    private Integer statuscode;

    /**
     * Requires statuscode in the JSON, since unboxing a missing value throws NullPointerException.
     * Only 200 counts as success.
     */
    public boolean success() {
        return statuscode.intValue() == Constants.ResponseCode.OK;
    }

    @SerializedName("errormessage")
    public String errormessage;

    @SerializedName("response_type")
    public Integer type;


    /**
     * Throws NullPointerException, like success(), when statuscode was absent.
     */
    public int code() {
        return statuscode;
    }

    public String message() {
        return errormessage;
    }

    public Integer type() {
        return type;
    }
}
