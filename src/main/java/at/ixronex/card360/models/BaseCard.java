/*
 * Holds a card id, a name and a front bitmap, all set once by the constructor and exposed by no
 * getters; it declares Parcelable with content flags 0.
 */
package at.ixronex.card360.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BaseCard implements Parcelable {

    private Bitmap frontImage;

    private String name;
    private String cardId;

    public BaseCard(String cardId, String name, Bitmap frontImage) {
        this.cardId = cardId;
        this.name = name;
        this.frontImage = frontImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
