/*
 * Names the two card types by their string keys and converts between a key, a numeric code string
 * and a QR code tag.
 */
package at.ixronex.card360.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public enum CardType {

    Card360("card360"),
    SLF("slf");

    @Retention(RetentionPolicy.SOURCE)
    public @interface Types {
        final int AHA_CARD = 1;
        final int VVV_CARD = 2;

    }

    private String key;

    CardType(String key) {
        this.key = key;
    }

    /**
     * translates the parsed card type to an internal type.
     *
     * @param cardType
     * @return
     */
    public static String toInternal(String cardType) {

        // A null or unknown code yields an empty string, so "2" gives "slf" and "3" gives "".
        if (cardType == null) {
            return "";
        }

        switch (cardType) {
            case "1":
                return Card360.getType();

            case "2":
                return SLF.getType();
        }

        return "";
    }

    /**
     * The reverse of toInternal; cardType must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    public static String toExternal(String cardType) {

        switch (cardType) {
            case "card360":
                return "1";

            case "slf":
                return "2";
        }

        return "";
    }

    /**
     * Maps "card360" to "360" and "slf" to itself; other keys give "", and null throws as in
     * toExternal.
     */
    public static String toQRCode(String cardType) {

        switch (cardType) {
            case "card360":
                return "360";

            case "slf":
                return "slf";
        }

        return "";
    }

    public String getType() {
        return key;
    }
}
