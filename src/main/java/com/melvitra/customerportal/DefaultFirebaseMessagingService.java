/*
 * Bridges Firebase to the portal by forwarding received messages and tokens to the callback from
 * CustomerPortalBuilder.internal(). The callback is looked up on every call, so the builder must
 * be configured first; otherwise internal() throws, and the exception is logged. register fetches
 * the current instance id token asynchronously and passes on the caller's update flag. unregister
 * reports a null token, which the callback treats as unregistration.
 */
package com.melvitra.customerportal;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Firebase instance providing a simple {@link CloudMessagingApi}.
 */
public final class DefaultFirebaseMessagingService extends FirebaseMessagingService
        implements CloudMessagingApi<RemoteMessage> {

    private static final String TAG = "FirebaseMessagingSrv";

    @NonNull
    private Callback<RemoteMessage> callback() {
        // Throws IllegalStateException when the portal is not configured; each caller catches and
        // logs it.
        return CustomerPortalBuilder.internal().callback();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            callback().onMessageReceived(remoteMessage);
        } catch (Exception e) {
            Log.w(TAG, "[onMessageReceived]", e);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.v(TAG, "[onNewToken] from Firebase " + token);
        try {
            // Firebase token refreshes are always forwarded as updates, so an existing
            // registration is updated rather than created again.
            callback().onNewToken(token, true);
        } catch (Exception e) {
            Log.w(TAG, "[onNewToken]", e);
        }
    }

    @Override
    public void register(final boolean update) {
        try {
            // The token arrives later on a success listener, and a failure is only logged, so no
            // state changes when fetching fails.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(instanceIdResult -> {
                        try {
                            callback().onNewToken(instanceIdResult.getToken(), update);
                        } catch (Exception e) {
                            Log.e(TAG, "[register] FirebaseInstanceId.getInstanceId success exception.", e);
                        }
                    })
                    .addOnFailureListener(e -> Log.e(TAG, "[register] FirebaseInstanceId.getInstanceId failure.", e));
        } catch (Exception e) {
            Log.e(TAG, "[register] FirebaseInstanceId.getInstanceId execution exception.", e);
        }
    }

    @Override
    public void unregister() {
        try {
            // A null token is what makes the callback unregister at the backend.
            callback().onNewToken(null, false);
        } catch (Exception e) {
            Log.e(TAG, "[unregister]", e);
        }
    }
}
