/*
 * Holds a card payload parsed from JSON. Gson builds it through the empty constructor and fills
 * the three fields from the keys named in SerializedName, and the VVVCard getters return them
 * unchanged; a missing key leaves null or 0.
 */
package at.ixronex.card360.data.source.remote;

import at.ixronex.card360.domain.VVVCard;

import com.google.gson.annotations.SerializedName;
import com.melvitra.support.webservices.models.ApiModel;

public class VVVCardModel extends ApiModel implements VVVCard {

    @SerializedName("encrypted")     private String encryptedData;
    @SerializedName("itemproviderid")     private int itemProviderId;
    @SerializedName("detailtype")    private int detailType;

    public VVVCardModel() {
    }

    @Override
    public String encryptedCard() {
        return encryptedData;
    }

    @Override
    public int itemProviderId() {
        return itemProviderId;
    }

    @Override
    public int detailType() {
        return detailType;
    }
}
