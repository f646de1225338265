/*
 * Serializable API item describing a category by name, description, point count and color string.
 * Points is a primitive int, so a missing "nr_points" reads as 0, and the color stays an unparsed
 * string.
 */
package at.ixronex.card360.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExperienceCategory extends BaseAPIModel implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("nr_points")
    private int points;

    @SerializedName("color")
    private String color;

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public String getDescription() {
        return description;
    }

    public String getColor() {
        return color;
    }
}
