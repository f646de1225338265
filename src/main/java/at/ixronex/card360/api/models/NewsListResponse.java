/*
 * News list reply that keeps each entry as a raw JsonObject, leaving field parsing to the caller.
 */
package at.ixronex.card360.api.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsListResponse extends BaseJsonObject {

	/**
	 * Stays -1 when the JSON lacks "overallsize", which tells it apart from a real zero.
	 */
	@SerializedName("overallsize")
	public int overallsize = -1;

	@SerializedName("listresponse")
	public List<JsonObject> listresponse;

	/**
	 * A null list prints as size 0.
	 */
	@Override
	public String toString() {
		return "BaseJsonListResponse [overallsize=" + overallsize + ", listresponse.size=" + (listresponse == null ? "0" : listresponse.size()) + "]";
	}

}
