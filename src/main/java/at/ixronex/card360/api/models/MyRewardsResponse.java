/*
 * Reply listing the user's rewards from "listresponse"; it uses the same key and element type as
 * RewardsResponse.
 */
package at.ixronex.card360.api.models;

import at.ixronex.card360.models.Reward;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyRewardsResponse extends ApiResponse {
    @SerializedName("listresponse")
    private List<Reward> rewards;

    public List<Reward> getMyRewards() {
        return rewards;
    }

}
