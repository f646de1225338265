/*
 * Defines the store contract that GdprRepository implements and that its local and remote sources
 * satisfy: loading and saving a Gdpr per scope, recording accepted or denied consent, a
 * user-deletion request and per-network settings, with asynchronous results reported through
 * callbacks.
 */
package com.melvitra.consent.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface GdprDataSource {

    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorStatus {
        /**
         * Negative status codes passed to LoadCallback.onGdprError.
         */
        int NO_CONNECTION = -1;
        int COULD_NOT_LOAD = -2;
        int UNKNOWN = -3;
    }

    interface LoadCallback {
        void onGdprLoaded(Gdpr gdpr);
        void onGdprError(@ErrorStatus int status);
    }

    interface OnCompletionListener {
        void onComplete(boolean consentUpdated);
    }

    void loadGdprWithConsentState(String scope, LoadCallback callback);
    void saveGdprWithConsentState(Gdpr gdpr, String scope);

    void saveAcceptedGdpr(Gdpr gdpr, String scope, OnCompletionListener onCompletionListener);
    void saveDeniedGdpr(Gdpr gdpr, String scope);
    void saveDeleteUserRequest();
    void savePrivacyPolicyFor(String networkName, boolean enabled);
}
