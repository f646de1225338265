package com.melvitra.support.webservices;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.io.Serializable;

/**
 * Class representing single item of data sent by API. Its purpose is to be extended by each model class separately.
 */
public class ApiModel implements Serializable {

    /**
     * Read from "itemid" or, if that is missing, from "id".
     */
    @Expose
    @SerializedName(value = "itemid", alternate = "id")
    @Since(1)
    private String id;

    @SerializedName("type")
    @Expose
    @Since(1)
    private Integer type;

    /**
     * Set by GenericApiModelDeserializer to this item's JSON text after parsing.
     */
    private String rawResponse;

    public ApiModel() {
    }

    public ApiModel(String id) {
        if (!TextUtils.isEmpty(this.id)) {
            throw new IllegalStateException("Model already initialized with id " + id);
        }

        this.id = id;
    }

    /**
     * @return {@link String} representing id of the item in API
     */
    public final String id() {
        return id;
    }

    /**
     * @return {@link int} ID representing type of returned data. This data is preset by back-end and must correspond with each model this SDK uses.
     */
    public final int type() {
        // Unboxes the field, so an item whose JSON had no type makes this throw
        // NullPointerException.
        return type;
    }

    /**
     * Package-private so that only code in this package, such as the deserializer, sets it.
     */
    void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    @Override
    public String toString() {
        return "ApiModel{" +
                "type=" + type +
                ", id/itemId='" + id + '\'' +
                ", rawResponse='" + rawResponse + '\'' +
                '}';
    }
}
