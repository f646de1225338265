/*
 * Downloads the encrypted card from "card", identifying the device through a custom request header
 * that carries the given device id. With no ServerConnection instance it reports onConnectionError
 * and returns null. Unlike most requests here, a transport error goes to onConnectionError. HTTP
 * failures and non-200 body statuses are turned by getErrorMessage into a DownloadCardMessage that
 * is passed to onCardError.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.CardResponse;
import at.ixronex.card360.enums.DownloadCardMessage;
import at.ixronex.card360.models.EncryptedCardData;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

public class CardRequest {

	private static final String REST_CARD = "card";
	private static final String REQUEST_HEADER_DEVICE_ID = "melvitra-Unique-Device-Id";

	public interface Listener extends ConnectionErrorListener {
		void onCard(EncryptedCardData card);

		void onCardError(DownloadCardMessage errorMessage);
	}

	public static BaseRequest send(String deviceId, final Listener listener) {
		HttpRequestData httpRequestData = new HttpRequestData(REST_CARD);
		httpRequestData.addHeader(REQUEST_HEADER_DEVICE_ID, deviceId);


		if (ServerConnection.getInstance() == null) {
			if (listener != null) {
				listener.onConnectionError();
			}
			return null;
		}

		return ServerConnection.getInstance().send(httpRequestData, new GenericObjResponseListener<CardResponse>(CardResponse.class) {
			@Override
			public void onFail(int responseCode, String errorString) {
				// On HTTP failure the HTTP response code is mapped.
				listener.onCardError(getErrorMessage(responseCode));
			}

			@Override
			public void onError(String errorString) {
				listener.onConnectionError();
			}

			@Override
			public void onSuccess(int responseCode, CardResponse responseObj) {
				if (responseObj.getStatuscode() == 200) {
					listener.onCard(responseObj.getEncryptedData());
				} else {
					// On a parsed response the body's own status code is mapped instead, so both
					// sources share one table.
					listener.onCardError(getErrorMessage(responseObj.getStatuscode()));
				}
			}
		});
	}

	/**
	 * For example, 76 gives CARD_INACTIVE_FOR_MONTH, 405 gives CARD_DEVICEID_IS_DIFFERENT, and 409
	 * and 410 both give CARD_EXPIRED. The code 400 and any unlisted code such as 500 give GENERAL.
	 */
	private static DownloadCardMessage getErrorMessage(Integer responseCode) {
		switch (responseCode) {
			case 76:
				return DownloadCardMessage.CARD_INACTIVE_FOR_MONTH;
			case 400:
				return DownloadCardMessage.GENERAL;
			case 403:
				return DownloadCardMessage.WRONG_USER_INPUT;
			case 405:
				return DownloadCardMessage.CARD_DEVICEID_IS_DIFFERENT;
			case 409:
				return DownloadCardMessage.CARD_EXPIRED;
			case 410:
				return DownloadCardMessage.CARD_EXPIRED;
			default:
				return DownloadCardMessage.GENERAL;
		}
	}

}
