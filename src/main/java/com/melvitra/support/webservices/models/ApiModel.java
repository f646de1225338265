package com.melvitra.support.webservices.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Class representing single item of data sent by API. Its purpose is to be extended by each model class separately.
 */
public class ApiModel implements Serializable {

    /**
     * Left null when the JSON has no "type" key.
     */
    @SerializedName("type")
    private Integer type;

    /**
     * @return {@link int} ID representing type of returned data. This data is preset by backend and must correspond with each model this SDK uses.
     */
    public int type() {
        // Unboxing a null type throws NullPointerException.
        return type;
    }
}
