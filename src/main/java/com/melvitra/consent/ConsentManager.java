package com.melvitra.consent;

import android.content.Context;

import com.melvitra.consent.data.GdprNetwork;

import java.util.List;

/**
 * Checks the user's GDPR consent. Get the configured instance from {@link ConsentManagerFactory#get()}.
 * <p>
 * A start shows the consent screen when no consent is stored for the variant, or when forced; a
 * stored consent is reported as granted without the screen. Every start reports through the given
 * {@link Callback}.
 */
public interface ConsentManager {

    /**
     * Result of a consent check.
     */
    interface Callback {

        /**
         * @param consentId           the id the consent is kept under (the access id, else the device id).
         * @param consentGivenEarlier true when the consent had been given before this check.
         */
        void notifyConsentGranted(String consentId, boolean consentGivenEarlier);

        void notifyConsentDenied(String consentId, boolean consentGivenEarlier);

        /**
         * The networks passed to {@link #checkPrivacySettingsAfterConsentFor}, with the user's choice in
         * {@link GdprNetwork#enabled}.
         */
        void notifyPrivacyPoliciesSet(List<GdprNetwork> networks);

        /**
         * @param errorCode one of GdprDataSource.ErrorStatus.
         */
        void notifyOnError(int errorCode);

        /**
         * The user asks to contact the privacy officer.
         *
         * @param email the address to write to.
         * @return true when handled; otherwise the consent screen opens a mail chooser itself.
         */
        boolean userRequestsContact(String email);
    }

    interface OnCompletionListener {
        void onCompletion(boolean success);
    }

    interface ConsentObserver {
        void onConsentUpdated(boolean granted);
    }

    /**
     * Also hears the variant the consent was given or denied for.
     */
    interface ConsentVariantObserver extends ConsentObserver {
        void onConsentUpdated(boolean granted, String variant);
    }

    boolean isOnline();

    void startCheckForConsent();

    void start(Context context, Callback callback);

    void start(Context context, Callback callback, boolean forceShow);

    void start(Context context, boolean forceShow, String variant, Callback callback);

    void start(Context context, boolean forceShow, boolean proceedOnReceivedSslError, String variant, Callback callback);

    /**
     * The consent screen asks for these networks' settings along with the consent.
     */
    ConsentManager checkPrivacySettingsAfterConsentFor(GdprNetwork... networks);

    ConsentManager updatePrivacySetting(GdprNetwork... networks);

    /**
     * Consent changes are reported as saved without being stored.
     */
    ConsentManager setDebugMode();

    /**
     * Stores a consent given without an access id (before login) again for the access id.
     *
     * @return true when the update started.
     */
    boolean updateAnonymousDeviceIdConsentWithAccessId(OnCompletionListener onCompletionListener);

    boolean updateAnonymousDeviceIdConsentWithAccessId(boolean forced, OnCompletionListener onCompletionListener);

    boolean updateAnonymousDeviceIdConsentWithAccessId(boolean forced, String variant, OnCompletionListener onCompletionListener);

    void logUserDeletion();

    void addConsentObserver(ConsentObserver observer);
}
