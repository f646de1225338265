/*
 * Posts the organization's id as "organizationid" to profile/organization and reports the outcome
 * to a Listener. When ServerConnection has no instance, it calls onConnectionError (only if a
 * listener was given) and returns null without sending; otherwise it returns the BaseRequest from
 * send. Transport errors, HTTP failures and a body status other than 200 all end in
 * onAddOrganizationError. Success passes back the organization's title.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.ProfileResponse;
import at.ixronex.card360.models.Organization;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.enums.EHttpRequestMethod;
import com.lorsatra.ease_connect.requests.BaseRequest;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;

import java.util.HashMap;

public class AddOrganizationRequest {

	public interface Listener extends ConnectionErrorListener {
		void onAddOrganization(String organizationTitle);
		void onAddOrganizationError();
	}

	public static BaseRequest send(final Listener listener, final Organization organization) {
		HashMap<String, String> addOrganizationParams = new HashMap<String, String>();
		addOrganizationParams.put("organizationid", String.valueOf(organization.getId()));
		HttpRequestData httpRequestData = new HttpRequestData(addOrganizationParams, "profile/organization", EHttpRequestMethod.POST);

		if (ServerConnection.getInstance() == null) {
			if (listener != null) {
				listener.onConnectionError();
			}
			return null;
		}

		return ServerConnection.getInstance().send(httpRequestData, new GenericObjResponseListener<ProfileResponse>(ProfileResponse.class) {
			@Override
			public void onFail(int responseCode, String errorString) {
				listener.onAddOrganizationError();
			}

			@Override
			public void onError(String errorString) {
				listener.onAddOrganizationError();
			}

			@Override
			public void onSuccess(int responseCode, ProfileResponse responseObj) {
				// Success is judged by the status code parsed from the response body, not by the
				// HTTP responseCode argument.
				if (responseObj.getStatuscode() == 200) {
					listener.onAddOrganization(organization.getTitle());
				} else {
					listener.onAddOrganizationError();
				}
			}
		});
	}
}
