package at.ixronex.card360.constants;

import java.nio.charset.StandardCharsets;

public class Constants {

    /** Marks an entry of the sorted card ids that stands for the news teaser, not for a card. */
    public static final String ORDER_KEY_NEWS = "news";

    /** Salt of the PBKDF2 key with which the server encrypts the card payloads. */
    public static final byte[] CRYPTO_SALT = "card360-payload-salt".getBytes(StandardCharsets.UTF_8);
}
