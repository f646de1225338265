/*
 * Quest item that adds points, type, status, nested event quests, organization, age limits, a
 * detail link and an image URL to the shared date and title fields. It maps its type to a color
 * resource, gets the start month and active state from the date strings, and sorts by start date.
 */
package at.ixronex.card360.models;

import at.ixronex.card360.R;
import at.ixronex.card360.helper.DateHelper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Quest extends BaseQuestAndEvent implements Comparable<Quest>, Serializable {

    // Quest types
    public final static int TYPE_GO_AND_MAKE = 1;
    /**
     * These values match the ints in "type_quest"; getColorForType switches on them.
     */
    public final static int TYPE_CONTINUOUS = 2;
    public final static int TYPE_ONLINE = 3;

    // Quest status
    public final static int STATUS_OPEN = 1;
    /**
     * Compare with getStatus, which holds the "status_quest" value.
     */
    public final static int STATUS_CLOSED = 2;

    @SerializedName("nr_points")
    private int nrPoints;

    @SerializedName("type_quest")
    private int questType;

    @SerializedName("status_quest")
    private int status;

    /**
     * Nested quests of the same class; Gson fills them recursively from the "event_quests" array.
     */
    @SerializedName("event_quests")
    private List<Quest> eventQuests;

    @SerializedName("special_event")
    private boolean specialEvent;

    @SerializedName("agerestriction")
    private int ageRestriction;

    @SerializedName("organization")
    private Organization organization;

    @SerializedName("detaillink")
    private String detailLink;

    /**
     * Both age bounds are primitive ints, so keys missing from the JSON read as 0.
     */
    @SerializedName("age_from")
    private int ageFrom;

    @SerializedName("age_to")
    private int ageTo;

    @SerializedName("imageurl")
    private String imageUrl;

    public int getNrPoints() {
        return nrPoints;
    }

    public int getQuestType() {
        return questType;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSpecialEvent() {
        return specialEvent;
    }

    public Organization getOrganization() {
        return organization;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public int getAgeRestriction() {
        return ageRestriction;
    }

    /**
     * Returns a color resource id, not a color value; for example questType 2 gives
     * R.color.yellow_for_quest, and any other value, such as 0 from a missing key, gives
     * gray_transparent.
     */
    public int getColorForType() {
        switch (questType) {
            case TYPE_GO_AND_MAKE:
                return R.color.orange_for_quest;
            case TYPE_CONTINUOUS:
                return R.color.yellow_for_quest;
            case TYPE_ONLINE:
                return R.color.green_for_quest;
            default:
                return R.color.gray_transparent;
        }
    }

    /**
     * Calendar.MONTH counts from zero, so a quest starting in March returns 2.
     */
    public int getStartMonth() {
        Date date = DateHelper.getDateObjectFromString(getStartDate());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }

    /**
     * The quest stays active until its end date is earlier than the current instant, time of day
     * included; an end equal to now still counts as active.
     */
    public boolean isActive() {
        return DateHelper.getDateObjectFromString(getEndDate()).compareTo(Calendar.getInstance().getTime()) >= 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<Quest> getEventQuests() {
        return eventQuests;
    }

    /**
     * The natural order is ascending start date, so sorting a list puts the earliest quest first;
     * each comparison parses both date strings again.
     */
    @Override
    public int compareTo(Quest otherQuest) {
        return getStartDateAsDate().compareTo(otherQuest.getStartDateAsDate());
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }
}
