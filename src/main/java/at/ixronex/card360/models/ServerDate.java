/*
 * Carries the server date as Gson reads it from the serverdate key, kept as an unparsed string.
 */
package at.ixronex.card360.models;

import com.google.gson.annotations.SerializedName;

public class ServerDate {

    @SerializedName("serverdate")
    private String date;

    public String getDate() {
        return date;
    }
}
