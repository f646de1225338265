/*
 * Reply mapping the "listresponse" array to Organization objects; the getter returns null, not an
 * empty list, when the key is missing.
 */
package at.ixronex.card360.api.models;

import at.ixronex.card360.models.Organization;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrganizationsResponse extends ApiResponse {

    @SerializedName("listresponse")
    private List<Organization> organizations;


    public List<Organization> getOrganizations() {
        return organizations;
    }
}
