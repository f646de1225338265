/*
 * Refreshes the user's API token with a PUT to the account/refresh endpoint, either asynchronously
 * through a Listener or synchronously with the parsed body as the return value. The constructor
 * builds the OkHttp client and the Gson instance first, then binds a Retrofit proxy to the given
 * base URL. Both refresh paths read the current user id and token from ServerConnection and the
 * device id from AppUtil. Only the asynchronous path writes the new token back into
 * ServerConnection.
 */
package at.ixronex.card360.requests;

import android.util.Log;

import at.ixronex.card360.api.models.RefreshResponse;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.models.UserAPICredentials;
import at.ixronex.card360.util.AppUtil;
import at.ixronex.card360.util.ServerConnection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public class RefreshTokenRequest {
    private static final String TAG = "RefreshTokenRequest";
    private static final String REST_REFRESH_TOKEN = "account/refresh";
    /**
     * The access id and token are sent as HTTP headers, while the device id is sent as a query
     * parameter (see RefreshTokenApi).
     */
    private static final String PARAM_NAME_ACCESS_ID = "melvitra-Access-Id";
    private static final String PARAM_NAME_TOKEN_ID = "melvitra-Access-Token";
    private static final String PARAM_NAME_DEVICE_ID = "melvitra-Unique-Device-Id";

    private final OkHttpClient okHttpClient;
    private final Gson gson;

    /**
     * Assigned once by setupEndpoint during construction and reused for every refresh call.
     */
    private RefreshTokenApi tokenApi;

    /**
     * Receives the result of a token refresh.
     */
    public interface Listener {
        /**
         * By the time this is called, the new token has already been stored through
         * ServerConnection.setToken.
         */
        void onRefreshSuccess(UserAPICredentials userApiCredentials);

        /**
         * Carries the body's statuscode when a body was parsed, otherwise the HTTP code, or -1
         * when no response arrived at all.
         */
        void onRefreshError(final int status);
    }



    private interface RefreshTokenApi {
        @PUT(REST_REFRESH_TOKEN)
        Call<RefreshResponse> refreshToken(@Header(PARAM_NAME_ACCESS_ID) final long userId, @Header(PARAM_NAME_TOKEN_ID) final String accessToken, @Query(PARAM_NAME_DEVICE_ID) final String deviceId);
    }

    public RefreshTokenRequest(final String baseUrl){

        okHttpClient = configureOkHttpClient();
        gson = configureGson();
        // This must run after the two assignments above, because setupEndpoint passes both gson
        // and okHttpClient to Retrofit; called earlier, it would hand over nulls.
        setupEndpoint(baseUrl);
    }


    private Gson configureGson() {
        GsonBuilder builder = new GsonBuilder();
        // Because final fields are excluded, response model fields must be non-final to be filled
        // from JSON.
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        return builder.create();
    }

    private OkHttpClient configureOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request line and the response status with its size, not headers or
        // bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(interceptor);

        return builder.build();
    }

    private void setupEndpoint(final String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        tokenApi = retrofit.create(RefreshTokenApi.class);
    }

    public void refreshToken( final Listener listener) {

        tokenApi.refreshToken( ServerConnection.getUserId(),  ServerConnection.getToken(), AppUtil.getDeviceId()).enqueue(new Callback<RefreshResponse>() {
            @Override
            public void onResponse(Call<RefreshResponse> call, Response<RefreshResponse> response) {
                Log.v(TAG,"[onRefreshToken] onSuccess");
                // An HTTP 2xx is not enough on its own; the body's statuscode must also be 200.
                // For example, HTTP 200 with a body statuscode of 401 goes to onRefreshError(401).
                if (response.isSuccessful() && response.body() != null && response.body().getStatuscode() == 200) {
                    ServerConnection.setToken(Card360Application.getInstance(),
                            response.body().getUserAPICredentials().getAuthToken(),
                            response.body().getUserAPICredentials().getId(),
                            false);
                    listener.onRefreshSuccess(response.body().getUserAPICredentials());
                } else {
                    // With no parsed body, for example HTTP 500, Retrofit leaves body() null and
                    // the listener receives 500.
                    listener.onRefreshError(response.body() != null ? response.body().getStatuscode() : response.code());
                }
            }

            @Override
            public void onFailure(Call<RefreshResponse> call, Throwable t) {
                // -1 marks transport failures such as timeouts or an unreachable host.
                listener.onRefreshError(-1);
            }
        });
    }

    public RefreshResponse refreshTokenSync(){

        try {
            Log.v(TAG,"[refreshTokenSync]");
            // execute() blocks the calling thread, so this method must not run on the Android main
            // thread. Unlike refreshToken, it does not store the new token, so the caller must
            // handle that. For a non-2xx reply Retrofit returns a null body.
            Response<RefreshResponse> response = tokenApi.refreshToken( ServerConnection.getUserId(),  ServerConnection.getToken(), AppUtil.getDeviceId()).execute();
            Log.v(TAG,"[refreshTokenSync] request finished");
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure also yields null, so callers cannot tell it apart from a non-2xx
            // reply.
            return null;
        }
    }
}
