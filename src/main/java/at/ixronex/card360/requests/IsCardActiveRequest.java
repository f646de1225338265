/*
 * Builds a GET to card/active with the stored last-update value as a query parameter and the
 * stored device id as a header, sends it through the shared ServerConnection, and turns the parsed
 * reply into a Listener callback. The body status code chooses the callback, not the HTTP status
 * passed to onSuccess. An HTTP failure is reported as a card error, while a transport error is
 * reported as a connection error, so callers can tell a server answer from a lost connection. A
 * 426 body code also sets a shared preference flag before the listener runs.
 */
package at.ixronex.card360.requests;

import android.util.Log;

import at.ixronex.card360.api.models.IsCardActiveResponse;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.ServerDate;
import at.ixronex.card360.util.AppPreferences;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.HashMap;

/**
 * Asks the server whether the stored card is still active. Each response ends in exactly one
 * listener callback.
 */
public class IsCardActiveRequest {

    private static final String REST_CARD_ACTIVE = "card/active";
    private static final String PARAM_LAST_UPDATE = "lastupdate";

    private static final String REQUEST_HEADER_DEVICE_ID = "melvitra-Unique-Device-Id";
    private static final String REQUEST_HEADER_ACCESS_ID = "melvitra-Access-Id";
    private static final String REQUEST_HEADER_ACCESS_TOKEN = "melvitra-Access-Token";

    public interface Listener extends ConnectionErrorListener {

        void onActiveCardSuccess(ServerDate serverDate);

        void onActiveCardError();

        void onCardExpired();

        void onCardUpdate();

        void onCardAssignedToOtherDevice();

        void onProvisionalCardExpired();
    }

    public static BaseRequest send(final Listener listener) {
        HashMap<String, String> reqParameters = new HashMap<>();

        Log.i("SHARED_VALUES", String.valueOf(SharedPreferencesHelper.getDeviceId()));

        reqParameters.put(PARAM_LAST_UPDATE, String.valueOf(SharedPreferencesHelper.getLastUpdate()));

        final HttpRequestData reqData = new HttpRequestData(reqParameters, REST_CARD_ACTIVE, EHttpRequestMethod.GET);
        reqData.addHeader(REQUEST_HEADER_DEVICE_ID, String.valueOf(SharedPreferencesHelper.getDeviceId()));

        // Without a connection instance nothing is sent: a non-null listener gets
        // onConnectionError and the caller receives null instead of a request handle.
        if (ServerConnection.getInstance() == null) {
            if (listener != null)
                listener.onConnectionError();
            return null;
        } else {
            return ServerConnection.getInstance().send(reqData, new GenericObjResponseListener<IsCardActiveResponse>(IsCardActiveResponse.class) {
                @Override
                public void onSuccess(int status, IsCardActiveResponse response) {
                    // For example, a body code of 76 reaches onCardExpired, while a code such as
                    // 500 falls through to onActiveCardError. Codes 77 and 79 have their own
                    // callbacks.
                    if (response.getStatuscode() == 200)
                        listener.onActiveCardSuccess(response.getServerDate());
                    else if (response.getStatuscode() == 77)
                        listener.onProvisionalCardExpired();
                    else if (response.getStatuscode() == 79)
                        listener.onCardAssignedToOtherDevice();
                    else if (response.getStatuscode() == 76)
                        listener.onCardExpired();
                    else if (response.getStatuscode() == 426) {
                        // card data changed, the avatar has to be reloaded
                        AppPreferences.getInstance().setBoolean("should_update_user_avatar", true);
                        // The flag is set before the callback, so a listener that reacts to the
                        // update already sees it.
                        listener.onCardUpdate();
                    } else {
                        listener.onActiveCardError();
                    }
                }

                @Override
                public void onFail(int status, String message) {
                    // A non-success HTTP status counts as an answer from the server and maps to
                    // the generic card error, not to a connection error.
                    listener.onActiveCardError();
                }

                @Override
                public void onError(String message) {
                    // Only transport-level errors become connection errors in this class.
                    listener.onConnectionError();
                }

            });
        }
    }

}
