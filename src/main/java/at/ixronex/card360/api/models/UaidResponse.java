/*
 * Reply carrying a numeric uaid and a token string beside the base status fields.
 */
package at.ixronex.card360.api.models;

import com.google.gson.annotations.SerializedName;

public class UaidResponse extends BaseJsonObject {

	@SerializedName("uaid")
	public long uaid;
	
	@SerializedName("token")
	public String token;
}
