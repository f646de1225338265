/*
 * Holds an organisation as Gson reads it, with no setters. It is Serializable, so it can travel
 * inside a Bundle.
 */
package at.ixronex.card360.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An organisation the user can join; accepted once the organisation has confirmed the user.
 */
public class Organization implements Serializable {

    /**
     * The JSON key is "itemid". The boxed Integer stays null when that key is missing.
     */
    @SerializedName("itemid")
    private Integer id;

    @SerializedName("title")
    private String title;

    @SerializedName("city")
    private String city;

    @SerializedName("logo")
    private String logo;

    /**
     * A missing "accepted" key leaves the primitive false, so the organisation counts as not
     * accepted.
     */
    @SerializedName("accepted")
    private boolean accepted;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCity() {
        return city;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
