/*
 * Fetches one page of rewards with a GET to "rewards", sending the paging index and page size as
 * string parameters. It hands the resulting list or an error to Listener. When ServerConnection
 * has no instance, it calls onConnectionError and returns null without sending anything.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.RewardsResponse;
import at.ixronex.card360.models.Reward;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.HashMap;
import java.util.List;

public class RewardsRequest {


    private static final String REST_REWARDS							= "rewards";
    private static final String PARAM_PAGING_INDEX								    = "pagingindex";
    private static final String PARAM_PAGING_RESULTS								= "pagingresults";



    public interface Listener extends ConnectionErrorListener {

        void onRewards(List<Reward> rewards);
        void onRewardsError(String msg,int statuscode);
    }

    public static BaseRequest send(final Listener listener,int pagingIndex, int pagingResults ){

        HashMap<String, String> params = new HashMap<>();
        // Numbers are sent as text: pagingIndex 2 and pagingResults 20 become pagingindex="2" and
        // pagingresults="20".
        params.put(PARAM_PAGING_INDEX,String.valueOf(pagingIndex));
        params.put(PARAM_PAGING_RESULTS,String.valueOf(pagingResults));

        HttpRequestData requestData = new HttpRequestData(params, REST_REWARDS, EHttpRequestMethod.GET);


        if ( ServerConnection.getInstance() == null ) {
            if (listener != null ) {
                listener.onConnectionError();
            }
            return null;
        }

        return ServerConnection.getInstance().send(requestData, new GenericObjResponseListener<RewardsResponse>(RewardsResponse.class) {

            @Override
            public void onSuccess(int statusCode, final RewardsResponse response) {

                // A successful transport still needs a body statuscode of 200 before the list is
                // delivered.
                if ( response.getStatuscode() == 200) {
                    listener.onRewards(response.getRewards());
                }
                else {
                    // The message is just the code as text, so a body statuscode of 404 produces
                    // onRewardsError("404", 404).
                    listener.onRewardsError(String.valueOf(response.getStatuscode()), response.getStatuscode());
                }
            }

            @Override
            public void onFail(int statusCode, final String errorString) {
                // Passes through the server's error text and its HTTP status.
                listener.onRewardsError(errorString, statusCode);
            }

            @Override
            public void onError(String errorString) {
                // 0 stands in for the status when the failure carries no status code.
                listener.onRewardsError(errorString,0);
            }
        });
    }
}
