/*
 * Holds an auth token and a numeric user id read from the auth_token and userid JSON keys.
 */
package at.ixronex.card360.models;

import com.google.gson.annotations.SerializedName;

public class UserAPICredentials{
    @SerializedName("auth_token")
    private String authToken;
    @SerializedName("userid")
    private long id;

    public long getId() {
        return id;
    }

    public String getAuthToken() {
        return authToken;
    }
}
