/*
 * Serializable API item for one notification: title, description, date, read flag, link, avatar,
 * sender name, sender organization and preview text, filled by Gson. The date is kept as a raw
 * string and never parsed here. The read flag is a primitive that only setWasRead changes, and
 * only to true.
 */
package at.ixronex.card360.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notification extends BaseAPIModel implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("date")
    private String date;

    /**
     * Primitive boolean, so a JSON response without "is_read" gives an unread notification.
     */
    @SerializedName("is_read")
    private boolean wasRead;

    @SerializedName("link")
    private String link;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("name_sender")
    private String senderName;

    @SerializedName("organization_sender")
    private String senderOrganization;

    @SerializedName("previewtext")
    private String previewText;

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean wasRead() {
        return this.wasRead;
    }

    /**
     * One-way: it only sets the flag to true and changes just this object; no method resets it.
     */
    public void setWasRead() {
        this.wasRead = true;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLink() {
        return link;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderOrganization() {
        return senderOrganization;
    }

    public String getPreviewText() {
        return previewText;
    }
}
