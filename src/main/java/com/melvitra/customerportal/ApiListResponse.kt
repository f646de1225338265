package com.melvitra.customerportal

import com.google.gson.annotations.SerializedName

/**
 * The json response for a list that includes paging attributes.
 *
 * @param T class of the list items.
 */
data class ApiListResponse<T>(
	@SerializedName("list") val list: ArrayList<T>,
	@SerializedName("overallsize") val overallSize: Int,
	@SerializedName("offset") val offset: Int,
	@SerializedName("limit") val limit: Int)
