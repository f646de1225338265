/*
 * Detail payload nested in app details replies, carrying ids, an optional interstitial ad, a
 * website link and a server timestamp. Boxed types let Gson leave absent keys as null.
 */
package at.ixronex.card360.api.models;

import com.google.gson.annotations.SerializedName;

public class DetailResponse {

    @SerializedName("type")
    private Integer type;

    @SerializedName("itemid")
    private Integer itemid;

    @SerializedName("itemproviderid")
    private Integer itemproviderid;

    @SerializedName("detailtype")
    private Integer detailtype;

    @SerializedName("interstitial")
    private InterstitialResponse interstitial;

    @SerializedName("websiteurl")
    private String websiteurl;

    @SerializedName("serverdate")
    private Long serverdate;

    /**
     * String.valueOf prints "null" when no interstitial was sent, so logging never throws here.
     */
    @Override
    public String toString() {
        return "Interstial: " + String.valueOf(interstitial);
    }

    public InterstitialResponse getInterstitial() {
        return interstitial;
    }

    public String getWebsiteurl() {
        return websiteurl;
    }

    public Long getServerDate() {
        return serverdate;
    }

    /**
     * Returns the same websiteurl as getWebsiteurl(); no separate events key is read.
     */
    public String getEventsLink() {
        return this.websiteurl;
    }
}
