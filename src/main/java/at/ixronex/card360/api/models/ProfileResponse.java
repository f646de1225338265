/*
 * Profile reply whose "detailresponse" object is read into a User.
 */
package at.ixronex.card360.api.models;

import at.ixronex.card360.models.User;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse extends ApiResponse {

    @SerializedName("detailresponse")
    private User userDetails;

    public User getUserDetails() {
        return this.userDetails;
    }
}
