package at.ixronex.card360.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The sponsor of a reward, with a link to its page.
 */
public class Sponsor implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("link")
    private String link;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
