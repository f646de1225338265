/*
 * Sends a PUT to account/logout through the shared ServerConnection and reports onLogout or
 * onLogoutError. Only a body status code of 200 counts as success, and only then is the
 * application's user id cleared, before the listener is notified. HTTP failures and transport
 * errors both map to onLogoutError.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.LogoutResponse;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

public class LogoutRequest {

	private static final String REST_LOGOUT = "account/logout";

	public interface Listener extends ConnectionErrorListener {

		void onLogout();

		void onLogoutError();
	}
	
	public static BaseRequest send(final Listener listener) {

		// The request is built from the path alone and switched to PUT afterwards.
		final HttpRequestData reqData = new HttpRequestData(REST_LOGOUT);
        reqData.setMethod(EHttpRequestMethod.PUT);
		
		if(ServerConnection.getInstance() == null) {
			if(listener != null)
				listener.onConnectionError();
			return null;
		} else {
			return ServerConnection.getInstance().send(reqData, new GenericObjResponseListener<LogoutResponse>(LogoutResponse.class) {
	
				@Override
				public void onSuccess(int status, LogoutResponse response) {
					if(response.getStatuscode() == 200) {
                        // The user id is cleared first, so a listener reacting to onLogout already
                        // sees no current user.
                        Card360Application.getInstance().updateUserId( null);
						listener.onLogout();
					} else
						listener.onLogoutError();
				}
	
				@Override
				public void onFail(int status, String message) {
					listener.onLogoutError();
				}
	
				@Override
				public void onError(String message) {
					// Transport errors are reported as a logout error rather than through
					// onConnectionError.
					listener.onLogoutError();
				}
				
			});
		}
	}
	
}
