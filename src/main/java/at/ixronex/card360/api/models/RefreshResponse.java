package at.ixronex.card360.api.models;

import at.ixronex.card360.models.UserAPICredentials;

import com.google.gson.annotations.SerializedName;

public class RefreshResponse extends ApiResponse {

    /**
     * Same shape as LoginResponse.
     */
    @SerializedName("detailresponse")
    private UserAPICredentials detailResponse;

    public UserAPICredentials getUserAPICredentials() {
        return this.detailResponse;
    }
}
