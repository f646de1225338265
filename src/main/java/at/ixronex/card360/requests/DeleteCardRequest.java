/*
 * Sends a DELETE to card/delete. On a body status of 200 it clears the application's stored user
 * id before reporting onCardDeleted. With no ServerConnection instance it reports
 * onConnectionError and returns null. Transport errors, HTTP failures and any other body status
 * end in onCardDeletingError.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.ApiResponse;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

public class DeleteCardRequest {

	private static final String REST_CARD_DELETE = "card/delete";

	public interface Listener extends ConnectionErrorListener {
		void onCardDeleted();

		void onCardDeletingError();
	}

	public static BaseRequest send(final Listener listener) {

		HttpRequestData httpRequestData = new HttpRequestData(REST_CARD_DELETE);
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
				listener.onCardDeletingError();
			}

			@Override
			public void onError(String errorString) {
				listener.onCardDeletingError();
			}

			@Override
			public void onSuccess(int responseCode, ApiResponse responseObj) {
				if (responseObj.getStatuscode() == 200) {
					// The user id is cleared before the listener runs, so onCardDeleted already
					// sees the cleared state.
					Card360Application.getInstance().updateUserId(null);
                    listener.onCardDeleted();
				} else {
					listener.onCardDeletingError();
				}
			}
		});
	}
}
