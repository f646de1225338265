/*
 * Marks one notification as read with a PUT to a path that embeds its id, and reports the outcome
 * to a Listener. A body status code of 200 yields onMarkedReadSuccess with the same id that was
 * passed in, so a caller can match each reply to its request. Every other outcome, including HTTP
 * failures and transport errors, yields onMarkingReadError.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.ApiResponse;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.Locale;

public class MarkNotificationReadRequest {

	private static final String REST_MARK_READ = "notifications/mark_read/%d";
	
	public interface Listener extends ConnectionErrorListener {

		void onMarkedReadSuccess(int notificationId);
		void onMarkingReadError();
	}

	public static BaseRequest send(final Listener listener, final int notificationId) {

		// Locale.US keeps %d in ASCII digits whatever the device locale. For example, id 42 gives
		// notifications/mark_read/42, and a negative id keeps its minus sign.
		String restCall = String.format(Locale.US, REST_MARK_READ, notificationId);

		final HttpRequestData reqData = new HttpRequestData(restCall, EHttpRequestMethod.PUT);
		
		if(ServerConnection.getInstance() == null) {
			if(listener != null)
				listener.onConnectionError();
			return null;
		} else {
			return ServerConnection.getInstance().send(reqData, new GenericObjResponseListener<ApiResponse>(ApiResponse.class) {
	
				@Override
				public void onSuccess(int status, ApiResponse response) {
					if(response.getStatuscode() == 200)
						listener.onMarkedReadSuccess(notificationId);
					else
						listener.onMarkingReadError();
				}
	
				@Override
				public void onFail(int status, String message) {
					listener.onMarkingReadError();
				}
	
				@Override
				public void onError(String message) {
					listener.onMarkingReadError();
				}
				
			});
		}
	}
	
}
