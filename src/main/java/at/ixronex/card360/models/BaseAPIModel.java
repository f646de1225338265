/*
 * Base for API items that Gson fills from JSON: item id, provider id, type and detail type. The
 * fields are boxed Integers, so any key missing from the JSON leaves its getter returning null.
 */
package at.ixronex.card360.models;

import com.google.gson.annotations.SerializedName;

public class BaseAPIModel {

    /**
     * The JSON key "itemid" maps to the field id.
     */
    @SerializedName("itemid")
    private Integer id;

    @SerializedName("itemproviderid")
    private Integer itemproviderid;

    @SerializedName("type")
    private Integer type;

    @SerializedName("detailtype")
    private Integer detailtype;

    public Integer getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public Integer getItemproviderid() {
        return itemproviderid;
    }

    public Integer getDetailtype() {
        return detailtype;
    }
}
