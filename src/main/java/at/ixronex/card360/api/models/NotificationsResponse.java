/*
 * Reply whose "listresponse" array becomes Notification objects; the getter returns null, not an
 * empty list, when the key is absent.
 */
package at.ixronex.card360.api.models;

import at.ixronex.card360.models.Notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationsResponse extends ApiResponse {
    @SerializedName("listresponse")
    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }
}
