package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * A notification event, kept by the NotificationTracker until it is sent to the customer portal.
 *
 * @param id message id (payload key msgid).
 * @param status one of the Tracking.Status strings.
 * @param action action of the interaction, if any.
 */
data class TrackingEvent(
	@SerializedName("id") val id: String,
	@SerializedName("status") val status: String,
	@SerializedName("action") val action: String?
) {
	/**
	 * Time the event happened.
	 */
	@SerializedName("timestamp") val timestamp: Date = Date()
}
