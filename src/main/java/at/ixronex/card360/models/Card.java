/*
 * Card model holding holder names, register pass, type, birthday, validity, update time, three
 * bitmaps and a status, passed between components as a Parcelable. The parcel layout is fixed:
 * five strings, three longs with Long.MIN_VALUE standing for null, an array of three bitmaps, then
 * the status int. Card(Parcel) reads back in exactly the order writeToParcel writes. Ticket type
 * and the two missing flags are not written to the parcel, so after a round trip ticketType is
 * null and both flags are false.
 */
package at.ixronex.card360.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import at.ixronex.card360.enums.CardType;

import java.util.Arrays;
import java.util.Date;

public class Card extends BaseModel implements Parcelable {

    /**
     * Not written to the parcel, so it comes back null after a round trip.
     */
    private String ticketType;
    private String cardId;
    private String name;
    private String surname;
    private String registerPass;
    private String type;
    private Date birthday;
    private Date validUntil;
    private Long updateTime;
    private Bitmap frontImage;
    private Bitmap portraitImage;
    private Bitmap logo;
    private int cardStatus;
    /**
     * Both flags start as false and are not parcelled, so an unparcelled card always reports
     * false.
     */
    private Boolean isMailMissing = false;
    private Boolean isPhoneMissing = false;

    public Card(String type, String id) {
        this.type = type;
        this.cardId = id;
    }

    public Card(Parcel in) {

        // The array sizes must equal the lengths written by writeToParcel (5 strings, 3 longs);
        // readStringArray and readLongArray throw on a length mismatch.
        String[] stringValues = new String[5];
        in.readStringArray(stringValues);

        long[] longValues = new long[3];
        in.readLongArray(longValues);

        Bitmap[] imageValues = null;
        Parcelable[] parcelables = in.readParcelableArray(Bitmap.class.getClassLoader());
        if (parcelables != null) {
            // readParcelableArray returns Parcelable[], and a direct cast to Bitmap[] would throw
            // ClassCastException, so the elements are copied into a real Bitmap[].
            imageValues = Arrays.copyOf(parcelables, parcelables.length, Bitmap[].class);
        }

        // The indexes follow the write order: cardId, name, surname, registerPass, type.
        this.cardId = stringValues[0];
        this.name = stringValues[1];
        this.surname = stringValues[2];
        this.registerPass = stringValues[3];
        this.type = stringValues[4];
        // Long.MIN_VALUE marks a missing value
        if (longValues[0] != Long.MIN_VALUE) {
            this.birthday = new Date(longValues[0]);
        }
        if (longValues[1] != Long.MIN_VALUE) {
            this.validUntil = new Date(longValues[1]);
        }
        // With no update time the writer stores Long.MIN_VALUE, so updateTime stays null here, as
        // it was before parcelling.
        if (longValues[2] != Long.MIN_VALUE) {
            this.updateTime = longValues[2];
        }
        this.frontImage = imageValues[0];
        this.portraitImage = imageValues[1];
        this.logo = imageValues[2];

        // The status is read last, matching the last write in writeToParcel.
        this.cardStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with Card(Parcel); a new parcelled field needs the same
        // position on both sides and updated array sizes.
        dest.writeStringArray(new String[]{cardId, name, surname, registerPass, type});

        // Null dates and times become Long.MIN_VALUE so they fit in a primitive long array; the
        // reader turns that value back into null.
        Long birthdayValue = Long.MIN_VALUE;
        if (birthday != null) {
            birthdayValue = birthday.getTime();
        }

        Long validUntilValue = Long.MIN_VALUE;
        if (validUntil != null) {
            validUntilValue = validUntil.getTime();
        }

        Long updateImageValue = Long.MIN_VALUE;
        if (updateTime != null) {
            updateImageValue = updateTime;
        }

        dest.writeLongArray(new long[]{birthdayValue, validUntilValue, updateImageValue});
        // Any of the three bitmaps may be null here; the reader still maps them to front, portrait
        // and logo by position.
        dest.writeParcelableArray(new Bitmap[]{this.frontImage, this.portraitImage, this.logo}, 0);

        dest.writeInt(cardStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bitmap getFrontImage() {
        return frontImage;
    }

    /**
     * A null argument is ignored, so an existing front image is never cleared this way, unlike
     * setLogo.
     */
    public void setFrontImage(Bitmap frontImage) {
        if (frontImage != null) {
            this.frontImage = frontImage;
        }
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getPortraitImage() {
        return portraitImage;
    }

    public String getTicketType() {
        return this.ticketType;
    }

    /**
     * A null argument is ignored and the current portrait is kept.
     */
    public void setPortraitImage(Bitmap portraitImage) {
        if (portraitImage != null) {
            this.portraitImage = portraitImage;
        }
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public String getType() {
        return type;
    }

    /**
     * A null type falls back to CardType.Card360's type, but the constructors assign type directly
     * and can still leave it null.
     */
    public void setType(String type) {
        if (type != null) {
            this.type = type;
        } else {
            this.type = CardType.Card360.getType();
        }
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getRegisterPass() {
        return registerPass;
    }

    public void setRegisterPass(String registerPass) {
        this.registerPass = registerPass;
    }

    /**
     * Lists only name, id, the two main bitmaps through their own toString, and type; surname,
     * dates and register pass are left out.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Card{");
        sb.append("name='").append(name).append('\'');
        sb.append(", cardId='").append(cardId).append('\'');
        sb.append(", frontImage=").append(frontImage);
        sb.append(", portraitImage=").append(portraitImage);
        sb.append(", type='").append(type).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public int getCardStatus() {
        return this.cardStatus;
    }

    public void setIsPhoneMissing(Boolean missing) {
        this.isPhoneMissing = missing;
    }

    public void setIsMailMissing(Boolean missing) {
        this.isMailMissing = missing;
    }

    public Boolean isPhoneMissing() {
        return this.isPhoneMissing;
    }

    public Boolean isMailMissing() {
        return this.isMailMissing;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public Bitmap getLogo() {
        return logo;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild cards; createFromParcel
     * delegates to Card(Parcel).
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                        @Override
                        public Card createFromParcel(Parcel in) {
                            return new Card(in);
                        }

                        @Override
                        public Card[] newArray(int size) {
                            return new Card[size];
                        }
                    };
}
