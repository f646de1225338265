/*
 * Asks the server to remove an organization from the profile by sending its id as "organizationid"
 * in a DELETE to profile/organization. With no ServerConnection instance it reports
 * onConnectionError and returns null without sending. Transport errors, HTTP failures and a
 * response whose isSuccessful check fails end in onDeleteOrganizationError. Success hands back the
 * same Organization object that was passed in.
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

public class DeleteOrganizationRequest {

	public interface Listener extends ConnectionErrorListener {
		void onDeleteOrganization(Organization deletedOrganization);

		void onDeleteOrganizationError();
	}

	public static BaseRequest send(final Listener listener, final Organization organization) {
		HashMap<String, String> addOrganizationParams = new HashMap<String, String>();
		addOrganizationParams.put("organizationid", String.valueOf(organization.getId()));
		HttpRequestData httpRequestData = new HttpRequestData(addOrganizationParams, "profile/organization", EHttpRequestMethod.DELETE);

		if (ServerConnection.getInstance() == null) {
			if (listener != null) {
				listener.onConnectionError();
			}
			return null;
		}

		return ServerConnection.getInstance().send(httpRequestData, new GenericObjResponseListener<ProfileResponse>(ProfileResponse.class) {
			@Override
			public void onFail(int responseCode, String errorString) {
				listener.onDeleteOrganizationError();
			}

			@Override
			public void onError(String errorString) {
				listener.onDeleteOrganizationError();
			}

			@Override
			public void onSuccess(int responseCode, ProfileResponse responseObj) {
				if (responseObj.isSuccessful()) {
					listener.onDeleteOrganization(organization);
				} else {
					listener.onDeleteOrganizationError();
				}
			}
		});
	}
}
