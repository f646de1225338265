/*
 * QR code scan reply that carries the scanned quest under "detailresponse".
 */
package at.ixronex.card360.api.models;

import at.ixronex.card360.models.Quest;

import com.google.gson.annotations.SerializedName;

public class QRCodeResponse extends ApiResponse {

    /**
     * Codes to test against getStatuscode(), e.g. 422 when the user already takes part in the
     * quest.
     */
    public final transient static int STATUS_OK = 200;

    public final transient static int ERROR_USER_TAKES_PART_IN_THE_QUEST = 422;

    public final transient static int ERROR_EXPIRED_TOKEN = 401;

    @SerializedName("detailresponse")
    private Quest quest;

    public Quest getQuest() {
        return quest;
    }
}
