/*
 * Reply listing the user's quests from "listresponse"; it uses the same key and element type as
 * QuestsResponse.
 */
package at.ixronex.card360.api.models;

import at.ixronex.card360.models.Quest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyQuestsResponse extends ApiResponse {
    @SerializedName("listresponse")
    private List<Quest> quests;

    public List<Quest> getMyQuests() {
        return quests;
    }

}
