/*
 * Interstitial ad entry inside DetailResponse; Gson parses the ids and types too, but only the
 * image URL has a getter.
 */
package at.ixronex.card360.api.models;

import com.google.gson.annotations.SerializedName;

public class InterstitialResponse {

    @SerializedName("itemid")
    private Integer itemid;

    @SerializedName("itemproviderid")
    private Integer itemproviderid;

    @SerializedName("imageurl")
    private String imageurl;

    @SerializedName("adtype")
    private Integer adtype;

    @SerializedName("type")
    private Integer type;

    @SerializedName("detailtype")
    private Integer detailtype;

    /**
     * Prints only the image URL, which is what DetailResponse.toString shows.
     */
    @Override
    public String toString() {
        return "ImageUrl: " + imageurl;
    }

    public String getImageurl() {
        return imageurl;
    }
}
