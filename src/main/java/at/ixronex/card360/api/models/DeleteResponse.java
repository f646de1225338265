/*
 * Delete reply read from the "status" and "msg" keys.
 */
package at.ixronex.card360.api.models;

import com.google.gson.annotations.SerializedName;

public class DeleteResponse extends ApiResponse {

    @SerializedName("status")
    public Integer statuscode;

    @SerializedName("msg")
    public String errormessage;

    /**
     * Reads this class's "status" value; if the key is absent it stays null and this returns
     * false.
     */
    public boolean isSuccess() {
        return statuscode != null && statuscode == 200;
    }

}
