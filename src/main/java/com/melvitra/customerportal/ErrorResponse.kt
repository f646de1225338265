package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

/**
 * Class that represents a JSON Object which defines an error.
 *
 * @param status server error code. e.g. 401 = Unauthorized.
 * @param message error message.
 */
data class ErrorResponse(
	@SerializedName("status") val status: Int?,
	@SerializedName("message") val message: String?
)
