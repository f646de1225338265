/*
 * Requests one page of notifications with a GET to notifications, passing the page index and page
 * size as parameters, and reports either a list or an integer error code to a Listener. The error
 * callback receives three kinds of value: the body status code when the server answers with a
 * non-200 code, the HTTP status on failure, and 0 or -1 for transport errors. Callers can
 * therefore branch on the code alone, with 0 meaning no internet.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.NotificationsResponse;
import at.ixronex.card360.models.Notification;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.HashMap;
import java.util.List;

public class NotificationsRequest {

	private static final String REST_NOTIFICATIONS = "notifications";
    private static final String PARAM_PAGING_INDEX = "pagingindex";
    private static final String PARAM_PAGING_RESULTS = "pagingresults";

    public interface Listener extends ConnectionErrorListener {

        void onNotifications(List<Notification> notifications);

        void onNotificationsRequestError(int errorCode);
    }
	
	/**
	 * Both paging values are sent as decimal text. For example, index 2 with 20 results gives
	 * pagingindex=2 and pagingresults=20.
	 */
	public static BaseRequest send(final Listener listener, final int pagingIndex, final int pagingResults) {

        HashMap<String, String> reqParameters = new HashMap<>();
        reqParameters.put(PARAM_PAGING_INDEX, String.valueOf(pagingIndex));
        reqParameters.put(PARAM_PAGING_RESULTS, String.valueOf(pagingResults));

		final HttpRequestData reqData = new HttpRequestData(reqParameters, REST_NOTIFICATIONS, EHttpRequestMethod.GET);
		
		// With no connection instance nothing is sent, and the call returns null after notifying a
		// non-null listener.
		if(ServerConnection.getInstance() == null) {
			if(listener != null)
				listener.onConnectionError();
			return null;
		} else {
			return ServerConnection.getInstance().send(reqData, new GenericObjResponseListener<NotificationsResponse>(NotificationsResponse.class) {
	
				@Override
				public void onSuccess(int status, NotificationsResponse response) {
					if(response.getStatuscode() == 200)
						listener.onNotifications(response.getNotifications());
					else
						listener.onNotificationsRequestError(response.getStatuscode());
				}
	
				@Override
				public void onFail(int status, String message) {
                    // Here the HTTP status is passed on, so its value can overlap with body codes
                    // reported from onSuccess.
                    listener.onNotificationsRequestError(status);
				}
	
				@Override
				public void onError(String message) {

					// Only the no-internet message is mapped, to code 0. Any other message gets -1,
					// a failure with no status.
					if(message.equals("HTTP_REQ_ERROR_NO_INTERNET_CONNECTION"))
                        listener.onNotificationsRequestError(0);
					else
						listener.onNotificationsRequestError(-1);
				}
				
			});
		}
	}
	
}
