/*
 * Loads the list of organizations without the ServerConnection instance. It builds its own
 * connection settings for ServerConnection.API_URL, adds a header asking for JSON, and sends
 * through EaseConnect directly. Because of that it has no null-instance branch, and its Listener
 * does not extend ConnectionErrorListener. The method is void, so the caller gets no request
 * handle, and it declares IOException for the caller to handle.
 */
package at.ixronex.card360.requests;

import at.ixronex.card360.api.models.OrganizationsResponse;
import at.ixronex.card360.models.Organization;
import at.ixronex.card360.util.ServerConnection;

import com.lorsatra.ease_connect.EaseConnect;
import com.lorsatra.ease_connect.requests.data.HttpRequestData;
import com.lorsatra.ease_connect.responses.GenericObjResponseListener;
import com.lorsatra.ease_connect.settings.HttpConnectionSettings;

import java.io.IOException;
import java.util.List;

public class OrganizationsRequest {

    private static final String REST_ORGANIZATIONS = "organizations";
    private static final String REST_HEADER_ACCEPT = "accept";

    public interface Listener {

        void onOrganizations(List<Organization> organizations);

        void onOrganizationsError();
    }

    public static void send(final Listener listener) throws IOException {

        HttpRequestData reqData = new HttpRequestData(REST_ORGANIZATIONS);

        HttpConnectionSettings conSettings = new HttpConnectionSettings(ServerConnection.API_URL);
        // The header name is the lower-case accept; HTTP header names are case-insensitive.
        conSettings.addHeader(REST_HEADER_ACCEPT, "application/json");

        EaseConnect.send(conSettings, reqData, new GenericObjResponseListener<OrganizationsResponse>(OrganizationsResponse.class) {

            @Override
            public void onSuccess(int status, OrganizationsResponse response) {
                // A 200 code with a null list still counts as an error, so onOrganizations never
                // receives null.
                if (response.getStatuscode() == 200 && response.getOrganizations() != null)
                    listener.onOrganizations(response.getOrganizations());
                else
                    listener.onOrganizationsError();
            }

            @Override
            public void onFail(int status, String message) {
                listener.onOrganizationsError();
            }

            @Override
            public void onError(String message) {
                // Transport errors reach the same error callback as HTTP failures and bad body
                // codes.
                listener.onOrganizationsError();
            }

        });
    }

}
