/*
 * Sends a GET to account with the device id and, on request, an overwrite flag, then reports the
 * outcome to a Listener. Every reply path (success, HTTP failure or transport error) calls
 * ServerConnection.clearCredentials before the listener runs, so a listener that stores new
 * credentials does so afterwards. On success the body status code picks the callback: 200 delivers
 * the credentials, 77 and 79 have their own callbacks, and any other code is passed to
 * onLoginFail.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.LoginResponse;
import at.ixronex.card360.models.UserAPICredentials;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.HashMap;

public class LoginRequest {

    private static final String REST_LOGIN = "account";

    private static final String PARAM_DEVICE_ID = "melvitra-Unique-Device-Id";
    private static final String PARAM_OVERWRITE_DEVICE_ID = "overwrite_login";
    private static final String PARAM_USERNAME = "username";
    private static final String PARAM_PASSWORD = "password";

    public static BaseRequest send(final String deviceIdValue, final boolean overwriteLoginValue, final Listener listener) {
        HashMap<String, String> reqParameters = new HashMap<>();

        reqParameters.put(PARAM_DEVICE_ID, deviceIdValue);

        // The overwrite parameter is added only when true, so a normal login sends just the device
        // id. When present, its value is the text "true".
        if (overwriteLoginValue)
            reqParameters.put(PARAM_OVERWRITE_DEVICE_ID, String.valueOf(overwriteLoginValue));

        final HttpRequestData reqData = new HttpRequestData(reqParameters, REST_LOGIN, EHttpRequestMethod.GET);

        // With no connection instance the call returns null, and only a non-null listener is told.
        if (ServerConnection.getInstance() == null) {
            if (listener != null)
                listener.onConnectionError();
            return null;
        } else {
            return ServerConnection.getInstance().send(reqData, new GenericObjResponseListener<LoginResponse>(LoginResponse.class) {
                @Override
                public void onSuccess(int status, LoginResponse response) {
                    ServerConnection.clearCredentials();
                    if (response.getStatuscode() == 200) {
                        listener.onLogin(response.getUserAPICredentials());
                    } else if (response.getStatuscode() == 77)
                        listener.onProvisionalCardExpired();
                    else if (response.getStatuscode() == 79)
                        listener.onCardAssignedToOtherDevice();
                    else
                        listener.onLoginFail(response.getStatuscode());
                }

                @Override
                public void onFail(int status, String message) {
                    ServerConnection.clearCredentials();
                    // Here onLoginFail receives the HTTP status, whereas in onSuccess it receives
                    // the body status code, so the same callback carries codes from two sources.
                    listener.onLoginFail(status);
                }

                @Override
                public void onError(String message) {
                    ServerConnection.clearCredentials();
                    // Transport errors go to onLoginError, not to the inherited onConnectionError.
                    // This class uses onConnectionError only when no connection instance exists.
                    listener.onLoginError();
                }

            });
        }
    }

    public interface Listener extends ConnectionErrorListener {

        void onLogin(UserAPICredentials userAPICredentials);

        void onLoginFail(int statusCode);

        void onLoginError();

        void onProvisionalCardExpired();

        void onCardAssignedToOtherDevice();
    }
}
