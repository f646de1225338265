package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

/**
 * JSON representation of a registration via webservice.
 *
 * @param platformVersion version code of the app.
 * @param deviceId unique for the app's installation.
 * @param deviceType phone, watch, tablet, vr, car.
 * @param language ISO ISO_639_1 conform code of the apps language.
 * @param platform android, ios, ...
 * @param platformToken from the push notification service e.g. FCM.
 * @param attributes additional information represented by key/value String pairs.
 * @param username ID of the publisher's user GUID.
 * @param userPositionString with comma separated lat,lon for GPS location e.g. "51.43,12.97".
 */
data class RegistrationBody(
	@SerializedName("app_version") val platformVersion: String? = null,
	@SerializedName("deviceid") val deviceId: String? = null,
	@SerializedName("device_type") val deviceType: String = "phone", // phone, watch, tablet, vr, car
	@SerializedName("language") val language: String? = null,
	@SerializedName("platform") val platform: String = "android",
	@SerializedName("registration") val platformToken: String? = null,
	@SerializedName("meta") val attributes: Map<String, String> = emptyMap(),
	@SerializedName("uid") val username: String? = null,
	@SerializedName("user_position") val userPositionString: String? = null
)
