/*
 * Card activity reply whose "detailresponse" object becomes a ServerDate, or null if the key is
 * missing.
 */
package at.ixronex.card360.api.models;

import at.ixronex.card360.models.ServerDate;

import com.google.gson.annotations.SerializedName;

public class IsCardActiveResponse extends ApiResponse {

    @SerializedName("detailresponse")
    private ServerDate serverDate;

    public ServerDate getServerDate() {
        return this.serverDate;
    }
}
