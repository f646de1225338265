package com.melvitra.support.webservices;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Gson deserializer that picks the model class from an integer type attribute in each JSON object.
 * Every failure path logs and yields null, so callers must expect null instead of an exception.
 */
public abstract class GenericApiModelDeserializer<T> implements JsonDeserializer<T> {

    private static final String TAG = "GenericApiModelDeserializer";

    private final Gson gson;

    /**
     * Defaults to "type"; setTypeKey must run before deserialization starts, because deserialize
     * reads this key on every call.
     */
    private String attributeType = "type";

    protected GenericApiModelDeserializer(Gson gson) {
        super();
        this.gson = gson;
    }

    protected GenericApiModelDeserializer() {
        // A plain Gson has no adapters registered. A Gson passed in that has this deserializer
        // registered for T would call deserialize again if getApiItem parses T with it.
        this(new Gson());
    }

    protected void setTypeKey(String key) {
        this.attributeType = key;
    }

    @Override
    public T deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        try {
            final JsonElement element = json;
            if (element.isJsonObject()) {
                final JsonObject object = element.getAsJsonObject();
                if (object.has(attributeType)) {
                    // A non-numeric type value makes getAsInt throw; the catch below turns that
                    // into a null result.
                    final int apiType = object.get(attributeType).getAsInt();

                    T apiItem = getApiItem(element, gson, apiType);

                    // Only models from this package get their raw JSON text attached; other result
                    // types are returned as built.
                    if (apiItem instanceof ApiModel) {
                        ((ApiModel) apiItem).setRawResponse(element.toString());
                    }

                    return apiItem;
                } else {
                    Log.w(TAG, "[deserialize] Unknown ApiModel, does not have " + attributeType + " attribute!");
                    return parseUnknownObject(object, gson);
                }
            } else {
                Log.e(TAG, "[deserialize] You are trying to deserialize a list instead of an object!");
                // Arrays and primitive JSON values both reach this branch, not only lists.
                return parseUnknownList(element, gson);
            }
        } catch (Exception e) {
            // Exceptions thrown by getApiItem are also swallowed here, so a broken subclass shows
            // up only in the log.
            Log.e(TAG, "[deserialize] Exception with " + json, e);
        }

        return null;
    }

    /**
     * Returns an instance of the deserialized ApiModel object fitting the given apiType parameter.
     *
     * @param json    JSON element which is about to be deserialized into an ApiModel object
     * @param gson    instance of {@link Gson} needed to deserialize the JSON element into an ApiModel object
     * @param apiType the type of API content will be used to determine data model in which the json should be deserialized to
     * @return an ApiModel object deserialized from its JSON representation
     */
    protected abstract T getApiItem(JsonElement json, Gson gson, int apiType);

    /**
     * Returns a fallback object if API specific deserialization is not possible like an json object data model does not exist.
     *
     * @param json JSON element which is about to be deserialized into an ApiModel object
     * @param gson instance of {@link Gson} needed to deserialize the JSON element into an ApiModel object
     * @return fallback object representing the json element
     */
    protected T parseUnknownObject(JsonElement json, Gson gson) {
        // Default fallback returns null; subclasses override it to build an object for items
        // without the type attribute.
        Log.e(TAG, "[parseUnknownObject] Implement 'parseUnknownObject' to handle unknown objects!");
        return null;
    }

    /**
     * Returns a fallback object if API specific deserialization is not possible like an json array data model does not exist.
     *
     * @param json JSON element which is about to be deserialized into an ApiModel object
     * @param gson instance of {@link Gson} needed to deserialize the JSON element into an ApiModel object
     * @return fallback object representing the json element
     */
    private T parseUnknownList(JsonElement json, Gson gson) {
        // Returns null for every element that is not a JSON object.
        Log.e(TAG, "[parseUnknownList] Implement 'parseUnknownList' to handle unknown lists!");
        return null;
    }

    protected Gson gson() {
        return gson;
    }
}
