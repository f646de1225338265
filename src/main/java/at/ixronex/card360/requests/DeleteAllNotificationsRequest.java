/*
 * Sends a DELETE to notifications/all to remove every notification. With no ServerConnection
 * instance it reports onConnectionError and returns null without sending. Transport errors and
 * HTTP failures both end in onDeletingNotificationsError. A parsed response counts as success only
 * when its isSuccessful check passes.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.ApiResponse;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

public class DeleteAllNotificationsRequest {

	private static final String REST_ALL_NOTIFICATIONS_DELETE = "notifications/all";

	public interface Listener extends ConnectionErrorListener {
		void onDeleteNotificationsSuccess();

		void onDeletingNotificationsError();
	}

	public static BaseRequest send(final Listener listener) {
		HttpRequestData httpRequestData = new HttpRequestData(REST_ALL_NOTIFICATIONS_DELETE);
		httpRequestData.setMethod(EHttpRequestMethod.DELETE);

		if (ServerConnection.getInstance() == null) {
			if (listener != null) {
				listener.onConnectionError();
			}
			return null;
		}

		return ServerConnection.getInstance().send(httpRequestData, new GenericObjResponseListener<ApiResponse>(ApiResponse.class) {
			@Override
			public void onFail(int responseCode, String errorString) {
				listener.onDeletingNotificationsError();
			}

			@Override
			public void onError(String errorString) {
				listener.onDeletingNotificationsError();
			}

			@Override
			public void onSuccess(int responseCode, ApiResponse responseObj) {
				// The outcome rests on the response's isSuccessful result rather than on comparing
				// the status code with 200, as some sibling requests do.
				if (responseObj.isSuccessful()) {
					listener.onDeleteNotificationsSuccess();
				} else {
					listener.onDeletingNotificationsError();
				}
			}
		});
	}

}
