package com.melvitra.customerportal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Since

/**
 * Base class for the deserialization of the API response.
 *
 * Server responses are deserialized into subclasses of [ApiModel].
 *
 * Works with [Gson] and uses the annotations of the GSON library to define json fields and make "null" safety easier.
 *
 * @param id uuid of the API response entry.
 * @param type type of the content/object.
 * @param rawResponse response JSON.
 */
open class ApiModel(
	// non used attributes from json must have @Expose annotation to be serialized
	@Expose @SerializedName(value= "itemid", alternate = ["id"]) @Since(1.0) var id: String? = null,
	@Expose @SerializedName("type") @Since(1.0) val type: Int? = null,
	var rawResponse: String? = null
)
