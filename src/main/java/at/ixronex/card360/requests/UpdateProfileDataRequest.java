/*
 * Saves one edited profile field by choosing the JSON key from the EditText's view id and sending
 * its text with a PUT to "profile/entireprofile". The same EditText is handed back in either
 * callback, so one listener can serve several fields. When ServerConnection has no instance, it
 * calls onConnectionError and returns null without sending.
 */
package at.ixronex.card360.requests;

import android.widget.EditText;

import at.ixronex.card360.R;
import at.ixronex.card360.api.models.ApiResponse;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileDataRequest {

    private static final String REST_UPDATE_PROFILE							= "profile/entireprofile";

    private static final String JSON_FIELD_EMAIL                            = "email";
    private static final String JSON_FIELD_PHONE                            = "phone";
    private static final String JSON_FIELD_ADDRESS                          = "address";
    private static final String JSON_FIELD_STREET                           = "street";

    /**
     * Both callbacks receive the exact EditText that was given to send.
     */
    public interface Listener extends ConnectionErrorListener {

        void onUpdateProfileDataSuccess(EditText editText);
        void onUpdateProfileDataError(EditText editText);
    }

    public static BaseRequest send(final Listener listener, final EditText editText ){

        JSONObject postData = new JSONObject();

        try {
            // Only these four view ids map to a key; any other id leaves postData as {} and that
            // empty object is still sent. For example, et_user_phone containing "123" sends
            // {"phone":"123"}.
            switch (editText.getId()){
                case R.id.et_user_address:
                    // The text is sent as typed, with no trimming, so an empty field sends "".
                    postData.put(JSON_FIELD_ADDRESS,editText.getText().toString());
                    break;
                case R.id.et_user_street:
                    postData.put(JSON_FIELD_STREET,editText.getText().toString());
                    break;
                case R.id.et_user_email:
                    postData.put(JSON_FIELD_EMAIL,editText.getText().toString());
                    break;
                case R.id.et_user_phone:
                    postData.put(JSON_FIELD_PHONE,editText.getText().toString());
                    break;

            }
        } catch (JSONException e) {
            // On a JSONException the body is left without the field, and the PUT still goes out.
            e.printStackTrace();
        }

        HttpRequestData requestData = new HttpRequestData(postData,REST_UPDATE_PROFILE, EHttpRequestMethod.PUT);


        if ( ServerConnection.getInstance() == null ) {
            if (listener != null ) {
                listener.onConnectionError();
            }
            return null;
        }

        return ServerConnection.getInstance().send(requestData, new GenericObjResponseListener<ApiResponse>(ApiResponse.class) {

            @Override
            public void onSuccess(int statusCode, final ApiResponse response) {

                // The outcome is decided by the statuscode inside the body, not by the HTTP
                // status.
                if ( response.getStatuscode() == 200) {
                    listener.onUpdateProfileDataSuccess(editText);
                }
                else {
                    listener.onUpdateProfileDataError(editText);
                }
            }

            @Override
            public void onFail(int statusCode, final String errorString) {
                // Transport failures and errors reuse the same error callback as a non-200 body.
                listener.onUpdateProfileDataError(editText);
            }

            @Override
            public void onError(String errorString) {
                listener.onUpdateProfileDataError(editText);
            }
        });
    }
}
