/*
 * Base for JSON replies that Gson fills from the "statuscode", "errormessage" and "response_type"
 * keys; subclasses add their payload under their own keys.
 */
package at.ixronex.card360.api.models;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("statuscode")
    private int statuscode;

    @SerializedName("errormessage")
    private String errormessage;


    @SerializedName("response_type")
    private int response_type;

    public int getStatuscode() {
        return statuscode;
    }

    public String getErrormessage() {
        return errormessage;
    }

    public int getResponse_type() {
        return response_type;
    }

    /**
     * Any 2xx code counts as success, e.g. 204 passes and 300 fails; a reply without "statuscode"
     * leaves it at 0, which fails.
     */
    public boolean isSuccessful() {
       return statuscode >= 200 && statuscode < 300;
    }
}
