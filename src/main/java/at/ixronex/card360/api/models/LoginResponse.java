/*
 * Login reply mapping "detailresponse" to the user's API credentials, the same shape as
 * RefreshResponse.
 */
package at.ixronex.card360.api.models;

import at.ixronex.card360.models.UserAPICredentials;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends ApiResponse {

    @SerializedName("detailresponse")
    private UserAPICredentials detailResponse;

    public UserAPICredentials getUserAPICredentials() {
        return this.detailResponse;
    }
}
