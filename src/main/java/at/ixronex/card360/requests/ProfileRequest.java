/*
 * Fetches the user's profile from profile through the shared ServerConnection and hands either a
 * User or an error message to a Listener. Success needs both a body status code of 200 and
 * non-null user details. A 200 reply without details therefore still ends in onProfileError with
 * whatever message the body holds. HTTP failures and transport errors pass the library's message
 * on unchanged, and each callback first logs at verbose level under the class tag.
 */
package at.ixronex.card360.requests;

import android.util.Log;

import at.ixronex.card360.api.models.ProfileResponse;
import at.ixronex.card360.models.User;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

public class ProfileRequest {

    private static final String TAG = "ProfileRequest";
    private static final String REST_PROFILE = "profile";

    public interface Listener extends ConnectionErrorListener {

        void onProfile(User user);

        void onProfileError(String errorMessage);
    }

    public static BaseRequest send(final Listener listener) {

        final HttpRequestData reqData = new HttpRequestData(REST_PROFILE);

        if (ServerConnection.getInstance() == null) {
            if (listener != null)
                listener.onConnectionError();
            return null;
        } else {
            return ServerConnection.getInstance().send(reqData, new GenericObjResponseListener<ProfileResponse>(ProfileResponse.class) {

                @Override
                public void onSuccess(int status, ProfileResponse response) {
                    // Logs the HTTP status, not the body code that the branch below uses.
                    Log.v(TAG, "[onSuccess] " + status);
                    if (response.getStatuscode() == 200 && response.getUserDetails() != null)
                        listener.onProfile(response.getUserDetails());
                    else
                        listener.onProfileError(response.getErrormessage());
                }

                @Override
                public void onFail(int status, String message) {
                    Log.v(TAG, "[onFail] " + message);
                    // The message passed here is the one the HTTP library supplied, not a body
                    // error message.
                    listener.onProfileError(message);
                }

                @Override
                public void onError(String message) {
                    Log.v(TAG, "[onError] " + message);
                    listener.onProfileError(message);
                }

            });
        }
    }

}
