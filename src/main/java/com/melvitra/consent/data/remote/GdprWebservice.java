/*
 * Stores consent over HTTP with Retrofit: each GdprDataSource method enqueues one request to the
 * consent service, sending the device id from setup and the access id when present. A load reports
 * a Gdpr or an ErrorStatus to the LoadCallback. The three save methods share save, which sends
 * only the consent flag and the variant. Deletion and privacy calls only log failures.
 */
package com.melvitra.consent.data.remote;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.melvitra.consent.GdprAccessIdProvider;
import com.melvitra.consent.GdprWebserviceSetup;
import com.melvitra.consent.data.Gdpr;
import com.melvitra.consent.data.GdprDataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Every call names the device and, once known, the access id; the service keeps the consent
 * under the access id, else under the device id. Results arrive on the main thread.
 */
final class GdprWebservice implements GdprDataSource {

    private static final String TAG = "GdprWebservice";

    interface Api {

        @GET("consent/gdpr")
        Call<Gdpr> load(@Query("device") String deviceId, @Query("access") String accessId,
                        @Query("variant") String variant);

        @PUT("consent/gdpr")
        Call<Gdpr> save(@Query("device") String deviceId, @Query("access") String accessId,
                        @Query("variant") String variant, @Query("given") boolean consentGiven);

        @PUT("consent/privacy")
        Call<Void> savePrivacy(@Query("device") String deviceId, @Query("access") String accessId,
                               @Query("network") String network, @Query("enabled") boolean enabled);

        @POST("consent/deletion")
        Call<Void> deleteUser(@Query("device") String deviceId, @Query("access") String accessId);
    }

    private final GdprWebserviceSetup setup;
    private final GdprAccessIdProvider accessIdProvider;
    private final Api api;

    GdprWebservice(GdprWebserviceSetup setup, GdprAccessIdProvider accessIdProvider) {
        this.setup = setup;
        this.accessIdProvider = accessIdProvider;
        // Retrofit posts every callback through this Handler, so LoadCallback and
        // OnCompletionListener run on the main thread.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        // Retrofit's builder rejects a base url whose path does not end with "/", so setup.baseUrl
        // must follow that rule or construction throws.
        this.api = new Retrofit.Builder()
                .baseUrl(setup.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(Api.class);
    }

    /**
     * An empty access id is left out of the request.
     */
    private String accessId() {
        String accessId = accessIdProvider.accessId();
        // Retrofit skips a @Query whose value is null, so mapping empty to null drops the access
        // parameter entirely rather than sending it blank.
        return TextUtils.isEmpty(accessId) ? null : accessId;
    }

    @Override public void loadGdprWithConsentState(String scope, final LoadCallback callback) {
        api.load(setup.deviceId(), accessId(), scope).enqueue(new Callback<Gdpr>() {
            @Override public void onResponse(Call<Gdpr> call, Response<Gdpr> response) {
                // An HTTP error status maps to COULD_NOT_LOAD and a 2xx without a body (e.g. 204)
                // maps to UNKNOWN. Only a parsed body reaches onGdprLoaded, so here, unlike the
                // local store, the callback is never given null.
                if (!response.isSuccessful()) {
                    callback.onGdprError(ErrorStatus.COULD_NOT_LOAD);
                } else if (response.body() == null) {
                    callback.onGdprError(ErrorStatus.UNKNOWN);
                } else {
                    callback.onGdprLoaded(response.body());
                }
            }

            @Override public void onFailure(Call<Gdpr> call, Throwable t) {
                Log.w(TAG, "[loadGdprWithConsentState] " + t);
                // Retrofit also calls onFailure for errors while building the request or
                // converting the body, and those are reported as NO_CONNECTION too.
                callback.onGdprError(ErrorStatus.NO_CONNECTION);
            }
        });
    }

    @Override public void saveGdprWithConsentState(Gdpr gdpr, String scope) {
        save(gdpr, scope, null);
    }

    @Override public void saveAcceptedGdpr(Gdpr gdpr, String scope, OnCompletionListener onCompletionListener) {
        save(gdpr, scope, onCompletionListener);
    }

    @Override public void saveDeniedGdpr(Gdpr gdpr, String scope) {
        save(gdpr, scope, null);
    }

    private void save(Gdpr gdpr, String scope, final OnCompletionListener onCompletionListener) {
        // Only consentGiven is sent, not the Gdpr's id; the service picks the owner from the
        // device and access parameters, and the answer's body is ignored.
        api.save(setup.deviceId(), accessId(), scope, gdpr.consentGiven()).enqueue(new Callback<Gdpr>() {
            @Override public void onResponse(Call<Gdpr> call, Response<Gdpr> response) {
                if (onCompletionListener != null) {
                    // Any non-2xx status counts as failure; with a null listener, as for plain and
                    // denied saves, the outcome is dropped.
                    onCompletionListener.onComplete(response.isSuccessful());
                }
            }

            @Override public void onFailure(Call<Gdpr> call, Throwable t) {
                Log.w(TAG, "[save] " + t);
                if (onCompletionListener != null) {
                    onCompletionListener.onComplete(false);
                }
            }
        });
    }

    @Override public void saveDeleteUserRequest() {
        // The caller gets no outcome; a failed deletion shows only in the log.
        api.deleteUser(setup.deviceId(), accessId()).enqueue(new LoggingCallback("saveDeleteUserRequest"));
    }

    @Override public void savePrivacyPolicyFor(String networkName, boolean enabled) {
        api.savePrivacy(setup.deviceId(), accessId(), networkName, enabled).enqueue(new LoggingCallback("savePrivacyPolicyFor"));
    }

    /**
     * For calls whose answer nobody waits for.
     */
    private static final class LoggingCallback implements Callback<Void> {

        /**
         * Method name used as the log prefix; inside the callbacks the Call parameter has the same
         * name, hence this.call.
         */
        private final String call;

        LoggingCallback(String call) {
            this.call = call;
        }

        @Override public void onResponse(Call<Void> call, Response<Void> response) {
            if (!response.isSuccessful()) {
                // Only non-2xx answers are logged; a successful answer is silent.
                Log.w(TAG, "[" + this.call + "] HTTP " + response.code());
            }
        }

        @Override public void onFailure(Call<Void> call, Throwable t) {
            Log.w(TAG, "[" + this.call + "] " + t);
        }
    }
}
