/*
 * Redeems one reward with a PUT to a path that embeds the reward id, and reports success or
 * failure to a Listener. Only a body status code of 200 counts as redeemed. Non-200 codes, HTTP
 * failures and transport errors all reach the same callback without a code or message. A missing
 * connection instance gives a null return and onConnectionError.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.ApiResponse;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.Locale;

public class RedeemRewardRequest {

	private static final String REST_REDEEM_REWARD = "rewards/redeem/%d";

    public interface Listener extends ConnectionErrorListener {

        void onRewardRedeemed();

        void onRedeemRewardError();
    }

	public static BaseRequest send(final Listener listener, final int rewardId) {

		// Locale.US formats %d with ASCII digits, so reward 7 gives rewards/redeem/7.
		String restCall = String.format(Locale.US, REST_REDEEM_REWARD, rewardId);

		final HttpRequestData reqData = new HttpRequestData(restCall);
        // The path-only constructor is used, and PUT is set afterwards.
        reqData.setMethod(EHttpRequestMethod.PUT);
		
		if(ServerConnection.getInstance() == null) {
			if(listener != null)
				listener.onConnectionError();
			return null;
		} else {
			return ServerConnection.getInstance().send(reqData, new GenericObjResponseListener<ApiResponse>(ApiResponse.class) {
	
				@Override
				public void onSuccess(int status, ApiResponse response) {
					if(response.getStatuscode() == 200)
						listener.onRewardRedeemed();
					else
						listener.onRedeemRewardError();
				}
	
				@Override
				public void onFail(int status, String message) {
					listener.onRedeemRewardError();
				}
	
				@Override
				public void onError(String message) {
					listener.onRedeemRewardError();
				}
				
			});
		}
	}
	
}
