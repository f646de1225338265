/*
 * Card reply that reads an "errorCode" string and the encrypted card payload from
 * "detailresponse", on top of the common status fields. The int constants are codes to compare
 * with getStatuscode(); because they are static they are not part of the JSON. The two nested
 * annotations have source retention, so they only group constants for readers and are not kept at
 * runtime.
 */
package at.ixronex.card360.api.models;

import at.ixronex.card360.models.EncryptedCardData;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CardResponse extends ApiResponse {

	// 200 Successful
	public final static transient int STATUS_OK = 200;

	// Card Update necessary
	public final static transient int ERR_CARD_UPDATE_NEEDED = 426;

	/**
	 * Conflict code, distinct from ERR_CARD_UPDATE_NEEDED (426).
	 */
	public final static transient int ERR_CARD_UPDATE = 409;

	// bad request
	public final static transient int ERR_CARD_GENERAL = 400;

	// card wasn't activated during month
	public final static transient int ERR_CARD_INACTIVE_FOR_MONTH = 76;

	/**
	 * Below the 2xx range, so a reply carrying 102 fails isSuccessful().
	 */
	public final static transient int ERR_CARD_ACTIVATION_NOT_ALLOWED = 102;

	public final static transient int ERR_CARD_DEVICEID = 405;

	// card is not active or expired
	public final static transient int ERR_CARD_INACTIVE_OR_EXPIRED = 410;

	// card credentials invalid
	public final static transient int ERR_CARD_CREDENTIALS_INVALID = 403;

	// server error
	public final static transient int ERR_CARD_INTERNAL_SERVER_ERROR = 500;

	@SuppressWarnings("unused")
	public final static int ERR_CARD_INACTIVE_UNVALID_DEVICE_ID = 75;

	/**
	 * Held as a plain string; the CardType annotation points to "maximo" and "domino", but Gson
	 * accepts any text here.
	 */
	@CardType
	@SerializedName("errorCode")
	private String errorCode;

	/**
	 * Shares the "detailresponse" key with other replies; here Gson maps that object into
	 * EncryptedCardData.
	 */
	@SerializedName("detailresponse")
	private EncryptedCardData encryptedData;

	public boolean isSuccess() {
		return true;
	}

	public boolean isCardInActiveOrExpired() {
		return false;
	}

	public boolean isUpdateNecessary() {
		return false;
	}

	public EncryptedCardData getEncryptedData() {
		return encryptedData;
	}


	/**
	 * Card states numbered 1 to 4 as plain int constants; nothing in this class reads them.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CardStatus {
		int STATUS_OK = 1;
		int STATUS_PENDING = 2;
		int STATUS_PHOTO_MISSING = 3;
		// payment pending
		int STATUS_PAYMENT_PENDING = 4;
	}

	@SuppressWarnings("unused")
	@Retention(RetentionPolicy.SOURCE)
	public @interface CardType {
		String TYPE_MAXIMO = "maximo";
		String TYPE_DOMINO = "domino";
	}

}
