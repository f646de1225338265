package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

/**
 * Base class for the plain JSON API response.
 *
 * @param status int code.
 * @param message message.
 *
 * @see ApiModel
 */
data class ApiResponse(
	@SerializedName("status") val status: Int? = null,
	@SerializedName("message") val message: String? = null
)
