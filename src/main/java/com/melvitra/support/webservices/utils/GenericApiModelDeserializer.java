package com.melvitra.support.webservices.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * This is a slightly generic implementation of a {@link com.google.gson.JsonDeserializer} for our API models.
 *
 * @param <T> the type of item we support for deserialization
 *
 * @see com.melvitra.support.webservices.ApiModel
 */
public abstract class GenericApiModelDeserializer<T> implements JsonDeserializer<T> {

    private static final String TAG = GenericApiModelDeserializer.class.getSimpleName();

    /**
     * Key used to figure out which ContentType we can deserialize.
     */
    private static final String ATTRIBUTE_TYPE = "type";

    /**
     * Gson instance used to build a detail model elements if needed.
     */
    private final Gson gson;

    /**
     * Default constructor creating a new {@link com.google.gson.Gson} instance internally.
     */
    protected GenericApiModelDeserializer() {
        // Plain Gson with no custom adapters, so any nested models that getApiItem parses with
        // gson() use Gson's default mapping only.
        this(new Gson());
    }

    /**
     * Constructor with a given Gson instance.
     *
     * @param gson the gson instance we use for further parsing of the {@link com.google.gson.JsonElement}
     */
    protected GenericApiModelDeserializer(final Gson gson) {
        this.gson = gson;
    }

    /**
     * Implements the default method of {@link com.google.gson.JsonDeserializer} and handles it in regards to the
     * specific implementation of model models ({@link com.melvitra.support.webservices.ApiModel}) providing
     * a content type within each object.
     * <p>
     * This method is parsing the given json element and simply extracts the content type via {@link #ATTRIBUTE_TYPE}.
     * Based on that information it calls {@link #getApiItem(JsonElement, Gson, int)} which is your local responsibility
     * to construct. Each of your models can be packed within their very own {@link com.google.gson.JsonDeserializer}
     * implementation of this or it is used on a stack.
     * <p>
     * Just be aware of them to be robust against errors when constructing.
     *
     * @param jsonElement       the json element to parse
     * @param type              the type of object to parse (don't be confused within a base model and real object models)
     * @param jsonDeserializationContext handed by the gson api, not used at the moment
     *
     * @return either an item or null, depending on its returned by {@link #getApiItem(JsonElement, Gson, int)}
     */
    @Override
    public T deserialize(final JsonElement jsonElement,
                         final Type type,
                         final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        try {
            // Throws IllegalStateException for arrays, primitives and JSON null. The catch below
            // turns that into a null result.
            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject.has(ATTRIBUTE_TYPE)) {
                // A missing or non-numeric value such as "abc" throws here and also ends in null.
                // Gson does parse a numeric string like "3" to 3.
                final int contentType = jsonObject.get(ATTRIBUTE_TYPE).getAsInt();
                // The whole element is passed on, still including its "type" attribute, so
                // subclasses see the original object.
                return getApiItem(jsonElement, gson(), contentType);
            } else {
                Log.e(TAG, "[deserialize] Unknown ApiModel, does not have type attribute!");
            }
        } catch (Exception e) {
            // Every exception is swallowed here, including any thrown by getApiItem.
            // JsonParseException therefore never reaches Gson, and the caller only sees null.
            Log.e(TAG, "[deserialize] Exception.", e);
        }
        // Reached both when the type attribute is absent and after any exception.
        return null;
    }

    /**
     * Returns a gson instance to allow subclasses to use it to construct the model.
     *
     * @return the instance of gson
     */
    protected Gson gson() {
        return gson;
    }

    /**
     * This function must be implemented local to construct the JsonDeserializer.
     *
     * @param element         the element to read from using {@link #deserialize(JsonElement, Type, JsonDeserializationContext)}
     * @param gson            the gson to utilize for further processing
     * @param contentTypeType the content type used by the API
     *
     * @return the specific implemented return type, can be null to signal errors.
     */
    protected abstract T getApiItem(final JsonElement element, final Gson gson, final int contentTypeType);
}
