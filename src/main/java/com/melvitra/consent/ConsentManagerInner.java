/*
 * Gives the consent screen the options of the current check and the consent store's load and save
 * calls. ConsentManagerFactory.inner returns the same manager that get returns, so the screen and
 * the app share one object.
 */
package com.melvitra.consent;

import android.content.Context;

import com.melvitra.consent.data.Gdpr;
import com.melvitra.consent.data.GdprDataSource;
import com.melvitra.consent.data.GdprNetwork;

import java.util.List;

/**
 * The options of the current consent check and the consent store, as ConsentActivity reads them.
 */
interface ConsentManagerInner {

    Context context();

    List<GdprNetwork> privacyChecks();

    ConsentManager.Callback applicationCallback();

    boolean forceShowEnabled();

    String variant();

    GdprUiConfiguration uiConfiguration();

    boolean isDebugMode();

    boolean proceedOnReceivedSslError();

    /**
     * The answer comes through loadCallback, not a return value, so a store may answer later on
     * another path.
     */
    void loadGdprWithConsentState(String variant, GdprDataSource.LoadCallback loadCallback);

    void saveGdprWithConsentState(Gdpr gdpr, String variant);

    void saveAcceptedGdpr(Gdpr gdpr, String variant, GdprDataSource.OnCompletionListener onCompletionListener);

    void saveDeniedGdpr(Gdpr gdpr, String variant);

    void saveDeleteUserRequest();

    void savePrivacyPolicyFor(String networkName, boolean consentGiven);
}
