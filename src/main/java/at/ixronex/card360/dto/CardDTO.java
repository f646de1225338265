/*
 * Holds one card as read from JSON by Gson, with each field bound to its JSON key through
 * @SerializedName, so a Java field name may differ from the key it is filled from. The only
 * constructor sets the id, the holder's names and the birthday and leaves every other field at its
 * default. Apart from setCardId and setType, the class offers only getters.
 */
package at.ixronex.card360.dto;

import com.google.gson.annotations.SerializedName;

public class CardDTO {

    @SerializedName("cardId")
    private String cardId;

    @SerializedName("type")
    private String type;

    /**
     * Filled from the lowercase key cardsubtype and returned by getCardType, not by getType.
     */
    @SerializedName("cardsubtype")
    private String cardSubType;

    @SerializedName("cardImage")
    private String cardImage;

    @SerializedName("portrait")
    private String portraitImage;

    @SerializedName("cardStatus")
    private int cardStatus;

    @SerializedName("portraitImageMD5")
    private String portraitMD5;

    @SerializedName("md5")
    private String md5;

    /**
     * The JSON key lastUpdate is read here as a long, while NewsDataDTO keeps the same key as a
     * String.
     */
    @SerializedName("lastUpdate")
    private long updateTime;

    @SerializedName("logo")
    private String logo;

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("lastname")
    private String lastname;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("validUntil")
    private String validUntil;

    /**
     * Bound to the key isPhoneOrMailMissing; this field and isMaximo below have no getter in this
     * class.
     */
    @SerializedName("isPhoneOrMailMissing")
    private Boolean needsTelMailForOrder = false;

    // check if the phone number is missing
    @SerializedName("isPhoneMissing")
    private Boolean isPhoneMissing = false;

    // check if the mail is missing
    @SerializedName("isMailMissing")
    private Boolean isMailMissing = false;

    //check if the card is a maximo card
    @SerializedName("IsMaximo")
    private boolean isMaximo;

    /**
     * c'tor
     *
     * @param cardId
     * @param firstname
     * @param lastname
     * @param birthday
     */
    public CardDTO(final String cardId, final String firstname, final String lastname, final String birthday) {
        // Fields not passed to this constructor stay null, zero or false until they are set.
        super();
        this.cardId = cardId;
        this.firstname = firstname;
        this.lastname = lastname;
        this.birthday = birthday;
    }

    /**
     * Returns the subtype read from cardsubtype; the value of the type key comes from getType
     * instead.
     */
    public String getCardType() {
        return cardSubType;
    }

    public String getCardImage() {
        return cardImage;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }

    public String getMd5() {
        return md5;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getPortraitImage() {
        return portraitImage;
    }

    public String getPortraitMD5() {
        return portraitMD5;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * The field is a boxed Boolean, so a caller that unboxes the result needs it to be non-null.
     */
    public Boolean isPhoneMissing() {
        return isPhoneMissing;
    }

    public Boolean isMailMissing() {
        return isMailMissing;
    }
}
