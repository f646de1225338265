/*
 * Base for quests and events that adds a title, a place, and start and end dates kept as raw JSON
 * strings on top of the API item fields. The AsDate getters turn these strings into Date objects
 * through DateHelper.
 */
package at.ixronex.card360.models;

import at.ixronex.card360.helper.DateHelper;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BaseQuestAndEvent extends BaseAPIModel {

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    @SerializedName("title")
    private String title;

    @SerializedName("place")
    private String place;

    public String getStartDate() {
        return this.startDate;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public String getTitle() {
        return this.title;
    }

    public String getPlace() {
        return this.place;
    }

    /**
     * Parses again on each call and caches nothing, so sorting many items parses the same strings
     * over and over.
     */
    public Date getStartDateAsDate() {
        return DateHelper.getDateObjectFromString(getStartDate());
    }

    public Date getEndDateAsDate() {
        return DateHelper.getDateObjectFromString(getEndDate());
    }
}
