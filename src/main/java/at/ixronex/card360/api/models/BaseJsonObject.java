/*
 * JSON envelope with a status code, an error text and a response type number. It starts out as a
 * success, with code 200, an empty message and type RESPONSE_TYPE_BASE, unless a constructor or
 * setter changes those values. Subclasses such as the list and uaid replies add fields beside
 * these three.
 */
package at.ixronex.card360.api.models;

import com.google.gson.annotations.SerializedName;

public class BaseJsonObject {
	@SerializedName("RESPONSE_TYPE_BASE")
	public final static int RESPONSE_TYPE_BASE = 1;
	@SerializedName("RESPONSE_TYPE_LIST")
	final public static int RESPONSE_TYPE_LIST = 2;
	/**
	 * Numeric tags for the "response_type" key; only RESPONSE_TYPE_BASE is referenced in this
	 * class.
	 */
	public final static int RESPONSE_TYPE_DETAIL = 3;
	public final static int RESPONSE_TYPE_UAID = 4;
	@SerializedName("RESPONSE_TYPE_DISPATCHER")
	public final static int RESPONSE_TYPE_DISPATCHER = 5;


	@SerializedName("statuscode")
	private int statuscode = 200;
	@SerializedName("errormessage")
	private String errormessage = "";
	@SerializedName("response_type")
	protected int response_type = RESPONSE_TYPE_BASE;

	/**
	 * create a successful response<br/>
	 * always sets statuscode to 200
	 */
	public BaseJsonObject() {
		super();
		statuscode = 200;
		errormessage = "";
	}

	public int getStatuscode() {
		return statuscode;
	}

	public void setStatuscode(int statuscode) {
		this.statuscode = statuscode;
	}

	public String getErrormessage() {
		return errormessage;
	}

	public void setErrormessage(String errormessage) {
		this.errormessage = errormessage;
	}

	/**
	 * Sets response_type back to RESPONSE_TYPE_BASE, which the field initializer already chose;
	 * use the three-argument constructor for any other type.
	 */
	public BaseJsonObject(int statuscode, String errormessage) {
		super();
		this.statuscode = statuscode;
		this.errormessage = errormessage;
		response_type = RESPONSE_TYPE_BASE;
	}

	/**
	 * Takes any integer as the type without checking it against the RESPONSE_TYPE constants.
	 */
	public BaseJsonObject(int statuscode, String errormessage, int response_type) {
		super();
		this.statuscode = statuscode;
		this.errormessage = errormessage;
		this.response_type = response_type;
	}

}
