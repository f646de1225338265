package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

/**
 * Class that represents a JSON Object that defines how to (un)subscribe channels
 *
 * @param channel name.
 * @param enabled subscribe or unsubscribe.
 */
data class ChannelBody(
	@SerializedName("channel") val channel: String,
	@SerializedName("enabled")val enabled: Boolean
)
