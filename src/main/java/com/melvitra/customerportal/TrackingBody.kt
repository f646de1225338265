package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * JSON representation of a tracked campaign event via webservice.
 *
 * @param deliveryLabel message id of the campaign delivery.
 * @param deviceId unique for the app's installation.
 * @param event action of the interaction, if any.
 * @param platformId ANDROID.
 * @param status received, opened, dismissed or disabled.
 * @param timestamp time of the event.
 */
data class TrackingBody(
	@SerializedName("deliveryLabel") val deliveryLabel: String,
	@SerializedName("deviceId") val deviceId: String?,
	@SerializedName("event") val event: String?,
	@SerializedName("platformId") val platformId: String,
	@SerializedName("status") val status: String,
	@SerializedName("timestamp") val timestamp: Date
)
