/*
 * Fetches the user's rewards from rewards/mine through the shared ServerConnection, using a
 * path-only request with HttpRequestData's default method. A body status code of 200 hands the
 * parsed list to onMyRewards. Every other code, HTTP failure or transport error ends in
 * onMyRewardsError, and a missing connection instance ends in onConnectionError with a null
 * return.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.MyRewardsResponse;
import at.ixronex.card360.models.Reward;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.List;

public class MyRewardsRequest {

	private static final String REST_MY_REWARDS = "rewards/mine";

    public interface Listener extends ConnectionErrorListener {

        void onMyRewards(List<Reward> myRewards);

        void onMyRewardsError();
    }
	
	public static BaseRequest send(final Listener listener) {

		final HttpRequestData reqData = new HttpRequestData(REST_MY_REWARDS);
		
		if(ServerConnection.getInstance() == null) {
			if(listener != null)
				listener.onConnectionError();
			return null;
		} else {
			return ServerConnection.getInstance().send(reqData, new GenericObjResponseListener<MyRewardsResponse>(MyRewardsResponse.class) {
	
				@Override
				public void onSuccess(int status, MyRewardsResponse response) {
					// The body status code decides the branch, not the HTTP status passed in as
					// status.
					if(response.getStatuscode() == 200)
						listener.onMyRewards(response.getMyRewards());
					else
						listener.onMyRewardsError();
				}
	
				@Override
				public void onFail(int status, String message) {
					listener.onMyRewardsError();
				}
	
				@Override
				public void onError(String message) {
					listener.onMyRewardsError();
				}
				
			});
		}
	}
	
}
