/*
 * Deletes one notification by sending a DELETE to a path built from its id. With no
 * ServerConnection instance it reports onConnectionError and returns null. Transport errors and
 * HTTP failures give onDeletingError. Any parsed response gives onDeleteSuccess with the
 * notification and the body status code, so the listener must judge that code itself.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.ApiResponse;
import at.ixronex.card360.models.Notification;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.Locale;

public class DeleteNotificationRequest {

	private static final String REST_MARK_READ = "notifications/%d";

	public interface Listener extends ConnectionErrorListener {
		void onDeleteSuccess(Notification notificationItem, int statuscode);

		void onDeletingError();
	}

	public static BaseRequest send(final Listener listener, final Notification notificationItem) {
		// Locale.US keeps the digits ASCII, so id 42 becomes notifications/42. The %d format needs
		// getId to return an integer type, otherwise format throws.
		String path = String.format(Locale.US, REST_MARK_READ, notificationItem.getId());
		HttpRequestData httpRequestData = new HttpRequestData(path, EHttpRequestMethod.DELETE);

		if (ServerConnection.getInstance() == null) {
			if (listener != null) {
				listener.onConnectionError();
			}
			return null;
		}

		return ServerConnection.getInstance().send(httpRequestData, new GenericObjResponseListener<ApiResponse>(ApiResponse.class) {
			@Override
			public void onFail(int responseCode, String errorString) {
				listener.onDeletingError();
			}

			@Override
			public void onError(String errorString) {
				listener.onDeletingError();
			}

			@Override
			public void onSuccess(int responseCode, ApiResponse responseObj) {
				listener.onDeleteSuccess(notificationItem, responseObj.getStatuscode());
			}
		});
	}
}
