/*
 * Renews the user's API token with a blocking refresh request and stores the new credentials.
 * Being offline is reported as success without any request; a missing response gives an error with
 * code -1, and a response without credentials gives an error carrying its status code. The static
 * isRefreshing flag is raised for the run and lowered after the callback has been invoked on each
 * path.
 */
package at.ixronex.card360.domain;

import android.util.Log;

import at.ixronex.card360.api.models.RefreshResponse;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.util.NetworkHelper;
import at.ixronex.card360.util.ServerConnection;

import com.melvitra.support.domain.UseCase;

public class RefreshToken extends UseCase<RefreshToken.RequestValues, RefreshToken.ResponseValues> {
    private static final String TAG = "RefreshToken";
    /**
     * Shared across instances; still true while the success or error callbacks run, since it is
     * lowered only after them.
     */
    public static boolean isRefreshing = false;

    public static String REFRESH_FAIL = "refresh fail";
    public static String REFRESH_SUCCESS = "refresh success";

    public static String RESPONSE_CODE = "refreshResponseCode";

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        isRefreshing = true;
        ResponseValues responseValues = new ResponseValues();
        Log.v(TAG, "[onRefresh] start");


        if (!NetworkHelper.isOnline(Card360Application.getInstance())) {
            Log.v(TAG, "[onRefresh] offline");
            // Success with responseCode left at 0, although no token was renewed.
            getUseCaseCallback().onSuccess(responseValues);
            isRefreshing = false;
            return;
        }

        // Blocks the calling thread until the server answers.
        RefreshResponse response = Card360Application.getInstance().refreshTokenRequest().refreshTokenSync();

        if (response == null) {
            Log.v(TAG, "[onRefresh] failed");
            responseValues.responseCode = -1;
            getUseCaseCallback().onError(responseValues);
        } else {
            if (response.getUserAPICredentials() == null) {
                Log.v(TAG, "[onRefresh] failed");
                responseValues.responseCode = response.getStatuscode();
                getUseCaseCallback().onError(responseValues);
            } else {
                Log.v(TAG, "[onRefresh] success");
                // The new auth token and user id replace the stored ones before callers are told
                // of success.
                ServerConnection.setToken(Card360Application.getInstance(), response.getUserAPICredentials().getAuthToken(), response.getUserAPICredentials().getId(), false);
                getUseCaseCallback().onSuccess(responseValues);
            }
        }
        isRefreshing = false;
    }

    /**
     * No request values for this use case
     */
    public static final class RequestValues implements UseCase.RequestValues {

    }

    /**
     * Data class containing response data.
     */
    public static final class ResponseValues implements UseCase.ResponseValues {
        /**
         * -1 when no response arrived, the server status code when credentials were missing,
         * otherwise 0.
         */
        public int responseCode;
    }
}
