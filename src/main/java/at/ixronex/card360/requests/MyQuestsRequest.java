/*
 * Fetches the user's own quests from quests/mine through the shared ServerConnection and hands the
 * list to a Listener. The request is built from the path alone, so it uses HttpRequestData's
 * default method. Only a body status code of 200 delivers the list. Any other code, an HTTP
 * failure or a transport error ends in onMyQuestsError, which carries no detail.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.MyQuestsResponse;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.List;

public class MyQuestsRequest {

    private static final String REST_MY_QUESTS = "quests/mine";

    public interface Listener extends ConnectionErrorListener {

        void onMyQuests(List<Quest> myQuests);

        void onMyQuestsError();
    }

    public static BaseRequest send(final Listener listener) {

        final HttpRequestData reqData = new HttpRequestData(REST_MY_QUESTS);

        // When no connection instance exists, the call returns null and a non-null listener gets
        // onConnectionError.
        if (ServerConnection.getInstance() == null) {
            if (listener != null)
                listener.onConnectionError();
            return null;
        } else {
            return ServerConnection.getInstance().send(reqData, new GenericObjResponseListener<MyQuestsResponse>(MyQuestsResponse.class) {

                @Override
                public void onSuccess(int status, MyQuestsResponse response) {
                    // The list is passed on exactly as the response returns it; it is not checked
                    // for null here.
                    if (response.getStatuscode() == 200)
                        listener.onMyQuests(response.getMyQuests());
                    else
                        listener.onMyQuestsError();
                }

                @Override
                public void onFail(int status, String message) {
                    listener.onMyQuestsError();
                }

                @Override
                public void onError(String message) {
                    listener.onMyQuestsError();
                }

            });
        }
    }

}
