/*
 * Requests the user's experience categories from profile/experiences using a request built from
 * the path alone. With no ServerConnection instance it reports onConnectionError and returns null.
 * Transport errors and HTTP failures give onExperiencesError.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.ExperiencesResponse;
import at.ixronex.card360.models.ExperienceCategory;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.List;

public class ExperiencesRequest {

	private static final String REST_USER_EXPERIENCES = "profile/experiences";

	public interface Listener extends ConnectionErrorListener {
		void onUserExperiences(List<ExperienceCategory> categories);

		void onExperiencesError();
	}

	public static BaseRequest send(final Listener listener) {
		HttpRequestData httpRequestData = new HttpRequestData(REST_USER_EXPERIENCES);

		if (ServerConnection.getInstance() == null) {
			if (listener != null) {
				listener.onConnectionError();
			}
			return null;
		}

		return ServerConnection.getInstance().send(httpRequestData, new GenericObjResponseListener<ExperiencesResponse>(ExperiencesResponse.class) {
			@Override
			public void onFail(int responseCode, String errorString) {
				listener.onExperiencesError();
			}

			@Override
			public void onError(String errorString) {
				listener.onExperiencesError();
			}

			@Override
			public void onSuccess(int responseCode, ExperiencesResponse responseObj) {
				// Any parsed response counts as success: its categories are passed on without
				// checking the body status code.
				listener.onUserExperiences(responseObj.getCategories());
			}
		});
	}
}
