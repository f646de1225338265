/*
 * Requests one page of quests with a GET to quests, sending the page index and page size as
 * parameters, and reports either the list or an error to a Listener. The error callback always
 * gets a message and a status. For a non-200 body code, the message is that code as text, so code
 * 404 gives message "404" and status 404. An HTTP failure gives the library's message with the
 * HTTP status, and a transport error gives the library's message with status 0.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.QuestsResponse;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.HashMap;
import java.util.List;

public class QuestsRequest {

	private static final String REST_QUESTS = "quests";
	private static final String PARAM_PAGING_INDEX = "pagingindex";
	private static final String PARAM_PAGING_RESULTS = "pagingresults";

	public interface Listener extends ConnectionErrorListener {

		void onQuests(List<Quest> quests);
		void onQuestsError(String errorMessage, int status);
	}
	
	public static BaseRequest send(final Listener listener, final int pagingIndex, final int pagingResults) {
        HashMap<String, String> reqParameters = new HashMap<>();
        reqParameters.put(PARAM_PAGING_INDEX, String.valueOf(pagingIndex));
        reqParameters.put(PARAM_PAGING_RESULTS, String.valueOf(pagingResults));

		HttpRequestData reqData = new HttpRequestData(reqParameters, REST_QUESTS, EHttpRequestMethod.GET);
		
		// No connection instance means a null return, and a non-null listener gets
		// onConnectionError.
		if(ServerConnection.getInstance() == null) {
			if(listener != null)
				listener.onConnectionError();
			return null;
		} else {
			return ServerConnection.getInstance().send(reqData, new GenericObjResponseListener<QuestsResponse>(QuestsResponse.class) {
	
				@Override
				public void onSuccess(int status, QuestsResponse response) {
					if(response.getStatuscode() == 200)
						listener.onQuests(response.getQuests());
					else
						listener.onQuestsError(String.valueOf(response.getStatuscode()), response.getStatuscode());
				}
	
				@Override
				public void onFail(int status, String message) {
					listener.onQuestsError(message, status);
				}
	
				@Override
				public void onError(String message) {
					// Status 0 marks a failure that has no HTTP status.
					listener.onQuestsError(message, 0);
				}
				
			});
		}
	}
	
}
