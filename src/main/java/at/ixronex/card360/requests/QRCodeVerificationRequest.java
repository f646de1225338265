/*
 * Submits a scanned QR code with a POST to quests/qrcode and reports either the matching Quest or
 * a display-ready error message to a Listener. Messages come from three sources: the server's own
 * message for body code 400, localized strings chosen by getErrorMessage for 401 and 422, and a
 * localized no-internet string for transport errors. Any other code keeps the server or library
 * message unchanged. The application instance supplies the string resources, so it must exist when
 * a reply arrives.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.QRCodeResponse;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.enums.QRCodeVerificationMessage;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.util.ServerConnection;

import android.net.Uri;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

public class QRCodeVerificationRequest {

    private static final String REST_QR_CODE = "quests/qrcode?qrcode=";

    public interface Listener extends ConnectionErrorListener {

        void onQRCodeVerified(Quest quest);

        void onQRVerificationError(String errorMessage);
    }

    public static BaseRequest send(final Listener listener, final String qrCode) {

        // The code is percent-encoded and appended to the path; for example, "ABC" gives
        // quests/qrcode?qrcode=ABC.
        final HttpRequestData reqData = new HttpRequestData(REST_QR_CODE.concat(Uri.encode(qrCode)), EHttpRequestMethod.POST);

        if (ServerConnection.getInstance() == null) {
            if (listener != null)
                listener.onConnectionError();
            return null;
        } else {
            return ServerConnection.getInstance().send(reqData, new GenericObjResponseListener<QRCodeResponse>(QRCodeResponse.class) {

                @Override
                public void onSuccess(int status, QRCodeResponse response) {
                    // Code 400 skips getErrorMessage, so the server's message is shown as is. Body
                    // codes 401 and 422 get the same localized text as the matching HTTP failures.
                    if (response.getStatuscode() == 200)
                        listener.onQRCodeVerified(response.getQuest());
                    else if (response.getStatuscode() == 400)
                        listener.onQRVerificationError(response.getErrormessage());
                    else
                        listener.onQRVerificationError(getErrorMessage(response.getStatuscode(), response.getErrormessage()));
                }

                @Override
                public void onFail(int status, String message) {
                    listener.onQRVerificationError(getErrorMessage(status, message));
                }

                @Override
                public void onError(String message) {
                    // Every transport error, whatever its message, shows the same no-internet
                    // text.
                    listener.onQRVerificationError(Card360Application.getInstance().getString(QRCodeVerificationMessage.NO_INTERNET.getError()));
                }
            });
        }
    }

    /**
     * Maps known status codes to a localized message; other codes keep the given message.
     */
    private static String getErrorMessage(Integer statusCode, String errorMessage) {
        // statusCode is an Integer, so switching on null would throw a NullPointerException; both
        // callers pass auto-boxed ints. For example, 422 with message "x" returns the
        // participation string, while 500 returns "x" unchanged.
        switch (statusCode) {
            case 401:
                errorMessage = Card360Application.getInstance().getString(QRCodeVerificationMessage.EXPIRED.getError());
                break;
            case 422:
                errorMessage = Card360Application.getInstance().getString(QRCodeVerificationMessage.USER_TAKES_PART_IN_THE_QUEST.getError());
                break;
        }
        return errorMessage;
    }
}
