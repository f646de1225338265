/*
 * Gson holder for the JSON "encrypted" string, returned unchanged by its getter.
 */
package at.ixronex.card360.models;

import com.google.gson.annotations.SerializedName;

public class EncryptedCardData {

    @SerializedName("encrypted")
    private String encryptedData;

    public String getEncryptedData() {
        return encryptedData;
    }
}
