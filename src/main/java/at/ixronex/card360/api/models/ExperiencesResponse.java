/*
 * List reply mapping the "listresponse" array to experience categories; the list is null when the
 * key is absent.
 */
package at.ixronex.card360.api.models;

import at.ixronex.card360.models.ExperienceCategory;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExperiencesResponse extends ApiResponse {

    @SerializedName("listresponse")
    private List<ExperienceCategory> categories;


    public List<ExperienceCategory> getCategories() {
        return categories;
    }
}
