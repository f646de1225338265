/*
 * Turns one push-notification setting on or off with a PUT to notifications/settings. Two
 * callbacks are used: Listener gets the result, and CheckboxListener is told which checked state
 * to show. It gets the requested value on success and its opposite on any failure, so a toggled
 * box reverts. With no ServerConnection instance only onConnectionError fires, and
 * checkboxListener is not called.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.ApiResponse;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.HashMap;

public class EnableDisablePushSettingRequest {

	private static final String PARAM_VALUE = "checked";
	private static final String PARAM_SETTING_ID = "id";
	private static final String REST_ENABLE_DISABLE_SETTING = "notifications/settings";

	public interface Listener extends ConnectionErrorListener {
		void onEnableDisablePushSettingSuccess(int settingId);
		void onEnableDisablePushSettingError();
	}

	public interface CheckboxListener {
		void onProcessingRequestEnds(boolean isChecked);
	}

	/**
	 * For example, id 7 with enabled true sends checked "true" and id "7". An HTTP failure then
	 * calls onProcessingRequestEnds(false).
	 */
	public static BaseRequest send(final Listener listener, final int id, final boolean enabled, final CheckboxListener checkboxListener) {

		HashMap<String, String> pushSettingParams = new HashMap<>();
		pushSettingParams.put(PARAM_VALUE, String.valueOf(enabled));
		pushSettingParams.put(PARAM_SETTING_ID, String.valueOf(id));
		HttpRequestData httpRequestData = new HttpRequestData(pushSettingParams, REST_ENABLE_DISABLE_SETTING, EHttpRequestMethod.PUT);

		if (ServerConnection.getInstance() == null) {
			if (listener != null) {
				listener.onConnectionError();
			}
			return null;
		}

		return ServerConnection.getInstance().send(httpRequestData, new GenericObjResponseListener<ApiResponse>(ApiResponse.class) {
			@Override
			public void onFail(int responseCode, String errorString) {
				listener.onEnableDisablePushSettingError();
				checkboxListener.onProcessingRequestEnds(!enabled);
			}

			@Override
			public void onError(String errorString) {
				listener.onEnableDisablePushSettingError();
				checkboxListener.onProcessingRequestEnds(!enabled);
			}

			@Override
			public void onSuccess(int responseCode, ApiResponse responseObj) {
				// Success requires a body status of 200, and the setting id is echoed back so the
				// caller can match it.
				if (responseObj.getStatuscode() == 200) {
					listener.onEnableDisablePushSettingSuccess(id);
					checkboxListener.onProcessingRequestEnds(enabled);
				} else {
					listener.onEnableDisablePushSettingError();
					checkboxListener.onProcessingRequestEnds(!enabled);
				}
			}
		});
	}
}
