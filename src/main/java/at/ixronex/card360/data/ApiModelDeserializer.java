/*
 * Turns each ApiModel JSON element into a concrete model class chosen by its numeric category. It
 * uses the repository's Gson, which has this deserializer registered.
 */
package at.ixronex.card360.data;

import android.util.Log;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.data.source.remote.VVVCardModel;
import at.ixronex.card360.models.NewsData;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.melvitra.support.webservices.models.ApiModel;
import com.melvitra.support.webservices.utils.GenericApiModelDeserializer;

public class ApiModelDeserializer extends GenericApiModelDeserializer<ApiModel> {

    private static final String TAG = ApiModelDeserializer.class.getSimpleName();

    @Override
    protected Gson gson() {
        // The Gson is fetched through the application singleton on each call rather than held.
        return Card360Application.getInstance().data().gson();
    }

    @Override
    protected ApiModel getApiItem(JsonElement element, Gson gson, int category) {
        switch (category) {
            case 4:
                return gson.fromJson(element, VVVCardModel.class);
            case 14:
                return gson.fromJson(element, NewsData.class);
            default:
                Log.i(TAG, "[getApiItem] unknown categoryId: " + category);
                // Unknown categories are logged and read with a fresh Gson that lacks the
                // registered adapter, so the element becomes a plain ApiModel instead of
                // re-entering this deserializer.
                return new Gson().fromJson(element, ApiModel.class);
        }
    }
}
