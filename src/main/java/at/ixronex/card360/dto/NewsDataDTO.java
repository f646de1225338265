/*
 * Holds one news item as read from JSON by Gson, with each field bound to its key through
 * @SerializedName. Every field is kept as a String, including flags and dates such as active, top,
 * date and lastUpdate. Any parsing into numbers, booleans or dates is left to the code that reads
 * these values.
 */
package at.ixronex.card360.dto;

import com.google.gson.annotations.SerializedName;

public class NewsDataDTO {

    @SerializedName("id")
    private String id;

    @SerializedName("lastUpdate")
    private String lastUpdate;

    @SerializedName("text")
    private String text;

    @SerializedName("image")
    private String image;

    @SerializedName("title")
    private String title;

    @SerializedName("active")
    private String active;

    @SerializedName("top")
    private String top;

    @SerializedName("url")
    private String url;

    @SerializedName("date")
    private String date;

    @SerializedName("itemid")
    private String itemid;

    @SerializedName("type")
    private String type;

    @SerializedName("itemproviderid")
    private String itemproviderid;

    @SerializedName("category")
    private String category;

    @SerializedName("detailtype")
    private String detailtype;

    /**
     * Private, so no other class can create an instance with new; instances come from reflective
     * creation such as Gson deserialization.
     */
    private NewsDataDTO() {
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only url, text, date, lastUpdate and title have setters; the other fields keep the values
     * read from JSON.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getImage() {
        return image;
    }

    public String getActive() {
        return active;
    }

    public String getTop() {
        return top;
    }

    public String getItemid() {
        return itemid;
    }

    public String getType() {
        return type;
    }

    public String getItemproviderid() {
        return itemproviderid;
    }

    public String getCategory() {
        return category;
    }

    public String getDetailtype() {
        return detailtype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
