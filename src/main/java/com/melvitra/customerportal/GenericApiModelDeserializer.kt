package com.melvitra.customerportal

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * Boilerplate Class for the JsonDeserializer
 * of all {@link ApiModel} subclasses.
 */
abstract class GenericApiModelDeserializer<T> protected constructor(
	private val gson: Gson = Gson()
): JsonDeserializer<T> {
	/**
	 * Name as the identifier of the {@link ApiModel} type attribute.
	 *
	 * By default is 'type'.
	 */
	private var attributeType: String = "type"

	/**
	 * Allows to set a custom name for the model type attribute.
	 */
	@Suppress("unused")
	protected fun setTypeKey(typeKey: String) {
		// Applies to every later deserialize call on this instance.
		attributeType = typeKey
	}

	/**
	 * Deserializes a JSONElement into subclasses of {@link ApiModel}
	 *
	 * This method calls the methods {@see #getApiItem} and
	 * {@see #parseUnknownObject}.
	 *
	 * @return new ApiModel subclass from the given JSON. Returns null if the instantiation fails.
	 */
	override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T? {
		println("[deserialize] $typeOfT $json")
		try {
			// Arrays, primitives and JSON null all go to parseUnknownList, which always returns
			// null.
			if (json.isJsonObject) {
				val jsonObject = json.asJsonObject
				// Lookup uses attributeType, so a key set through setTypeKey fully replaces
				// "type".
				if (jsonObject.has("$attributeType")) {
					val element = jsonObject["$attributeType"]
					// A non-numeric type value throws here and ends in the catch below, giving
					// null.
					val typeOfItem = element.asInt
					// result
					return getApiItem(json, gson, typeOfItem).apply {
						// getApiItem may return a T that is not an ApiModel; only ApiModel results
						// get the raw JSON attached.
						if (this is ApiModel) {
							// reference to original json for extended use
							this.rawResponse = json.toString()
						}
					}
				} else {
					Log.w(TAG,"[deserialize] Unknown ApiModel, does not have $attributeType attribute!")
					// result
					return parseUnknownObject(jsonObject, gson)
				}
			} else { // if you are trying to deserialize a list instead of an object
				Log.e(TAG,"[deserialize] You are trying to deserialize a list instead of an object!")
				// result
				return parseUnknownList(json, gson)
			}
		} catch (ex: Exception) {
			Log.e(TAG,"[deserialize] Exception with $json", ex)
			// Any exception, including one thrown by a subclass's getApiItem, becomes null instead
			// of reaching Gson.
			return null
		}
	}

	/**
	 * Abstract method to return your {@link ApiModel} items.
	 */
	protected abstract fun getApiItem(json: JsonElement?, gson: Gson, typeOfItem: Int):T?

	/**
	 * Return json entries without a type as custom {@link ApiModel}s
	 *
	 * 		class XModelDeserializer: GenericApiModelDeserializer<ApiModel>() {
	 *
	 * 		override fun getApiItem(json: JsonElement, gson: Gson, typeOfItem: Int): ApiModel {
	 * 		    return when (typeOfItem) {
	 * 		        1 -> gson.fromJson(json, ArticleModel::class.java)
	 * 		        2 -> gson.fromJson(json, VideoModel::class.java)
	 * 		        else -> gson.fromJson(json, DefaultModel::class.java)
	 * 		    }
	 * 		}
	 *
	 * 		override fun parseUnknownObject(jsonElement: JsonElement?, gson: Gson?): ApiModel? {
	 * 		    // handling contents list response
	 * 		    // decide on request param
	 * 		    if (true == jsonElement?.asJsonObject?.has(BundleContents.responseListKey)) { // "list"
	 * 		        Log.e("BundleContents", "call gson.fromJson(jsonElement, Array<ApiModel>())" +
	 * 		                                 "to deserialize the list into an Array of ApiModels")
	 * 		        return gson?.fromJson(jsonElement, Array<ApiModel>())
	 * 		    }
	 *
	 * 		    // providing own object
	 * 		    // put here the ApiModel subclass you want to deserialize as an "Unknown" object
	 * 		    Log.e("BundleContents", "return your custom ApiModel for $jsonElement")
	 * 		    return null
	 *      } */
	protected open fun parseUnknownObject(jsonElement: JsonElement?, gson: Gson?): T? {
		Log.e(TAG,
		      "[parseUnknownObject] Implement 'parseUnknownObject' to handle unknown objects! $jsonElement")
		// handling contents in bundle response
		if(true == jsonElement?.asJsonObject?.has("list")) {
			return gson?.fromJson(jsonElement, object: TypeToken<Array<ApiModel>>(){}.type)
		}
		return null
	}

	/**
	 * Logs unstructured list entries; always returns null.
	 */
	private fun parseUnknownList(json: JsonElement, gson: Gson): T? {
		Log.e(TAG,"[parseUnknownList] Implement 'parseUnknownList' to handle unknown lists! $json")
		return null
	}

	/**
	 * Getter of the Gson instance of the GenericApiModelDeserializer.
	 */
	protected fun gson():Gson = gson

	companion object {
		private const val TAG = "GenericApiModelDeserializer"
	}
}
