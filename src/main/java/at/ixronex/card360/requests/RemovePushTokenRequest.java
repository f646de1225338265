/*
 * Asks the push server to remove this device's push token by posting JSON with the device,
 * platform and client ids, and reports the outcome through Listener. If no push connection exists,
 * it reports a connection error and returns null instead of a request handle. Success requires a
 * body statuscode of 200; every other outcome ends in onRemovePushTokenError.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.ApiResponse;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RemovePushTokenRequest {

    /**
     * The operation is selected by the request query parameter on a shared servlet path.
     */
    private static final String REST_REMOVE_PUSH_TOKEN							= "interactionservlet?request=200";

    private static final String JSON_FIELD_DEVICE_ID							= "deviceid";
    private static final String JSON_FIELD_PLATFORM_ID							= "platformid";
    private static final int PLATFORM_ANDROID									= 3;
    private static final String JSON_FIELD_CLIENT_ID							= "clientid";


    public interface Listener extends ConnectionErrorListener {

        void onRemovePushTokenSuccess();
        void onRemovePushTokenError();
    }

    public static BaseRequest send(final Listener listener, final String deviceId, final int platformId , final String clientId ){

        JSONObject postData = new JSONObject();

        try {
            postData.put(JSON_FIELD_DEVICE_ID,deviceId);
            postData.put(JSON_FIELD_PLATFORM_ID,PLATFORM_ANDROID);
            postData.put(JSON_FIELD_CLIENT_ID,8002);

        } catch (JSONException e) {
            // If a put fails, that field is simply absent and the request is still sent with the
            // rest.
            e.printStackTrace();
        }

        HttpRequestData requestData = new HttpRequestData(postData,REST_REMOVE_PUSH_TOKEN);


        // A missing push connection is reported through onConnectionError rather than
        // onRemovePushTokenError, so callers must handle a null return.
        if ( ServerConnection.getPushConnectionInstance() == null ) {
            if (listener != null ) {
                listener.onConnectionError();
            }
            return null;
        }

        return ServerConnection.getPushConnectionInstance().send(requestData, new GenericObjResponseListener<ApiResponse>(ApiResponse.class) {

            @Override
            public void onSuccess(int statusCode, final ApiResponse response) {

                // The HTTP-level success callback alone does not count; the body's own statuscode
                // decides.
                if ( response.getStatuscode() == 200) {
                    listener.onRemovePushTokenSuccess();
                }
                else {
                    listener.onRemovePushTokenError();
                }
            }

            @Override
            public void onFail(int statusCode, final String errorString) {
                // Server failures and errors without a status both collapse into the same
                // callback, so the listener cannot tell them apart.
                listener.onRemovePushTokenError();
            }

            @Override
            public void onError(String errorString) {
                listener.onRemovePushTokenError();
            }
        });
    }
}
