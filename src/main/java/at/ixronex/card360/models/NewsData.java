/*
 * Holds one news item under the JSON keys Gson maps. The constructor fills only category, title,
 * text and url and tags the model as NEWS through the inherited mBaseType. The remaining fields
 * are filled by setters and have no getters. Of all the fields, only image and the four
 * constructor values can be read back.
 */
package at.ixronex.card360.models;

import at.ixronex.card360.enums.ModelType;

import com.google.gson.annotations.SerializedName;

/**
 * A news item, read from the API or copied from a NewsDataDTO. Like the DTO, every field is text.
 */
public class NewsData extends BaseModel {

    /**
     * id stays text here, unlike Organization, whose itemid is an Integer.
     */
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

    /**
     * active and top are text, not booleans, so any check against them compares strings.
     */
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

    @SerializedName("itemproviderid")
    private String itemproviderid;

    @SerializedName("category")
    private String category;

    @SerializedName("detailtype")
    private String detailtype;

    /**
     * The DTO's "type"; the API's numeric "type" is ApiModel's.
     */
    private String newsType;

    /**
     * Only objects built through this constructor get mBaseType set to NEWS here.
     */
    public NewsData(String category, String title, String text, String url) {
        this.category = category;
        this.title = title;
        this.text = text;
        this.url = url;
        this.mBaseType = ModelType.NEWS;
    }

    public String getImage() {
        return image;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The setters let a NewsDataDTO be copied field by field after construction.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setDetailtype(String detailtype) {
        this.detailtype = detailtype;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public void setItemproviderid(String itemproviderid) {
        this.itemproviderid = itemproviderid;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }
}
