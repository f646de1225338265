/*
 * Runs the app-facing consent flow. Each start call stores the callback, the force-show flag, the
 * SSL option and the variant, then launches ConsentActivity, with repeated starts de-bounced.
 * These values are exposed through the ConsentManagerInner getters. Loads and saves go through a
 * GdprRepository, which is built from a local source and either the supplied source or a
 * web-service source. Accepting or denying consent first notifies the registered observers and
 * then persists the choice. An acceptance saved without an access id sets a flag, so that
 * updateAnonymousDeviceIdConsentWithAccessId can later resend that consent under the access id.
 */
package com.melvitra.consent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.melvitra.consent.data.Gdpr;
import com.melvitra.consent.data.GdprDataSource;
import com.melvitra.consent.data.GdprNetwork;
import com.melvitra.consent.data.GdprRepository;
import com.melvitra.consent.data.local.LocalGdprDataSourceFactory;
import com.melvitra.consent.data.remote.GdprWebserviceFactory;
import com.melvitra.support.connectivity.Connectivity;
import com.melvitra.support.connectivity.ConnectivityOverwatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class GdprConsentManager implements ConsentManager, ConsentManagerInner {

    private static final String TAG = "GdprConsentManager";

    private final Context context;
    private final Connectivity connectivity;
    private final GdprAccessIdProvider accessIdProvider;
    private final GdprUiConfiguration uiConfiguration;
    /**
     * Set by the constructor and replaced on every start call; startCheckForConsent needs it to be
     * non-null.
     */
    private ConsentManager.Callback applicationCallback;
    private boolean forceShow;
    private boolean proceedOnReceivedSslError;
    /**
     * Null means no variant; each start call overwrites it, including with null through the
     * shorter start overloads.
     */
    private String variant = null;

    /**
     * Replaced as a whole by checkPrivacySettingsAfterConsentFor; privacyChecks returns this same
     * list, not a copy.
     */
    private final List<GdprNetwork> privacyNetworks = new ArrayList<>();
    /**
     * LinkedHashSet notifies observers in the order they were added and keeps an observer that is
     * equal to an existing one only once.
     */
    private final Set<ConsentObserver> consentObservers = new LinkedHashSet<>();
    private final GdprRepository repository;
    private boolean debugMode;
    /**
     * Wall-clock milliseconds of the last start that launched the activity; 0 means none has yet,
     * which lets the first start through.
     */
    private long lastStartOfCheckForConsent = 0;
    /**
     * Set when an acceptance is saved while the access id is empty; cleared when an update under
     * an access id begins; restored if that update's load fails.
     */
    private boolean consentBeenGivenAnonymously = false;

    GdprConsentManager(final Context context,
                       GdprWebserviceSetup webserviceSetup,
                       GdprDataSource gdprDataSource,
                       GdprAccessIdProvider accessIdProvider,
                       GdprUiConfiguration uiConfiguration,
                       Callback callback) {
        this.context = context;
        this.connectivity = ConnectivityOverwatch.getOverwatch(this.context);
        this.accessIdProvider = accessIdProvider;
        this.uiConfiguration = uiConfiguration;
        applicationCallback = callback;
        // The local source always comes from the factory; webserviceSetup is only used when no
        // remote source is passed in.
        GdprDataSource localDataSource = LocalGdprDataSourceFactory.get(context, this.accessIdProvider);
        if (gdprDataSource == null) {
            gdprDataSource = GdprWebserviceFactory.get(context, webserviceSetup, this.accessIdProvider);
        }
        this.repository = new GdprRepository(connectivity, localDataSource, gdprDataSource);
    }

    @Override
    public boolean isOnline() {
        return connectivity.isConnectedOrConnecting();
    }

    @Override
    public void startCheckForConsent() {
        // A callback must already exist, either from the constructor or from an earlier start
        // call.
        if (applicationCallback == null) {
            throw new IllegalStateException("Use ConsentManager.start(callback) instead!");
        } else {
            start(context, applicationCallback);
        }
    }

    @Override
    public void start(final Context context, final Callback callback) {
        start(context, callback, false);
    }

    @Override
    public void start(final Context context, final Callback callback, final boolean forceShow) {
        start(context, forceShow, null, callback);
    }

    @Override
    public void start(final Context context,
                      final boolean forceShow,
                      final String variant,
                      final Callback callback) {
        start(context, forceShow, false, variant, callback);
    }

    @Override
    public void start(final Context context,
                      final boolean forceShow,
                      final boolean proceedOnReceivedSslError,
                      final String variant,
                      final Callback callback) {
        // These fields are assigned before the de-bounce check, so a de-bounced call still
        // replaces the stored callback, flags and variant.
        applicationCallback = callback;
        this.forceShow = forceShow;
        this.proceedOnReceivedSslError = proceedOnReceivedSslError;
        this.variant = variant;

        Log.d(TAG, "[start] from " + context + (TextUtils.isEmpty(variant) ? "" : " with variant " + variant) + " force " + forceShow);

        // ignore repeated starts within 500 ms
        if (lastStartOfCheckForConsent == 0 || (System.currentTimeMillis() - lastStartOfCheckForConsent) >= 500) {
            // Only launching starts move the timestamp. With the last launch at 10,000 ms, a call
            // at 10,400 is de-bounced (400 < 500), and a call at 10,800 launches (800 >= 500).
            lastStartOfCheckForConsent = System.currentTimeMillis();
            Intent intent = new Intent(context, ConsentActivity.class);
            context.startActivity(intent);
        } else {
            Log.v(TAG, "[startCheckForConsent] not so fast! de-bouncing...");
        }
    }

    @Override
    public ConsentManager checkPrivacySettingsAfterConsentFor(GdprNetwork... networks) {
        // Clearing first means a null or empty argument leaves no networks to check.
        privacyNetworks.clear();
        if (networks != null && networks.length > 0) {
            privacyNetworks.addAll(Arrays.asList(networks));
        }
        return this;
    }

    @Override
    public ConsentManager updatePrivacySetting(GdprNetwork... networks) {
        // A null array throws here. Each setting is keyed as name, dash, type; for example, name
        // "ads" with type "banner" is stored as "ads-banner".
        for (GdprNetwork network : networks) {
            repository.savePrivacyPolicyFor(network.getName().concat("-").concat(network.getType()), network.enabled);
        }
        return this;
    }

    @Override
    public ConsentManager setDebugMode() {
        debugMode = true;
        return this;
    }

    @Override
    public boolean updateAnonymousDeviceIdConsentWithAccessId(final ConsentManager.OnCompletionListener onCompletionListener) {
        return updateAnonymousDeviceIdConsentWithAccessId(false, onCompletionListener);
    }

    @Override
    public boolean updateAnonymousDeviceIdConsentWithAccessId(final boolean forced, final ConsentManager.OnCompletionListener onCompletionListener) {
        return updateAnonymousDeviceIdConsentWithAccessId(forced, null, onCompletionListener);
    }

    @Override
    public boolean updateAnonymousDeviceIdConsentWithAccessId(final boolean forced, final String variant, final ConsentManager.OnCompletionListener onCompletionListener) {
        // Returns true only when an asynchronous reload was started; the listener reports the
        // outcome later. Returns false with no listener call when the flag is unset and not
        // forced, or when the access id is empty.
        if (consentBeenGivenAnonymously || forced) {
            if (!TextUtils.isEmpty(accessIdProvider.accessId())) {
                Log.i(TAG, "[updateAnonymousDeviceIdConsentWithAccessId] update consent for " + accessIdProvider.accessId() + " from earlier anonymous consent!");
                final boolean wasGivenAnonymously = consentBeenGivenAnonymously;
                // The flag is cleared before the asynchronous load, so a second call made
                // meanwhile returns false instead of starting another update.
                consentBeenGivenAnonymously = false;
                loadGdprWithConsentState(variant, new GdprDataSource.LoadCallback() {
                    @Override
                    public void onGdprLoaded(Gdpr gdpr) {
                        // Marking the reloaded Gdpr as given lets saveAcceptedGdpr notify
                        // observers and store it as accepted for the current access id.
                        gdpr.setConsentGiven(true);
                        saveAcceptedGdpr(gdpr, variant, new GdprDataSource.OnCompletionListener() {
                            @Override
                            public void onComplete(boolean success) {
                                // This is reached only after a successful load. On a load error
                                // the listener is called from onGdprError.
                                onCompletionListener.onCompletion(success);
                            }
                        });
                    }

                    @Override
                    public void onGdprError(int status) {
                        Log.v(TAG, "[updateAnonymousDeviceIdConsentWithAccessId.loadGdprWithConsentState.onGdprError] " + status);
                        // A forced call that had no earlier anonymous consent leaves the flag
                        // false after an error.
                        if (wasGivenAnonymously) {
                            consentBeenGivenAnonymously = true;
                        }
                        onCompletionListener.onCompletion(false);
                    }
                });

                return true;
            } else {
                Log.e(TAG, "[updateAnonymousDeviceIdConsentWithAccessId] no accessId to use!");
            }
        } else {
            Log.w(TAG, "[updateAnonymousDeviceIdConsentWithAccessId] consentBeenGivenAnonymously: " + consentBeenGivenAnonymously + ", forced: " + forced);
        }
        return false;
    }

    @Override
    public void logUserDeletion() {
        repository.saveDeleteUserRequest();
    }

    @Override
    public void addConsentObserver(ConsentObserver observer) {
        // Null observers are ignored, so notifyObservers never has to check for null.
        if (observer != null) {
            consentObservers.add(observer);
        }
    }

    @Override public Context context() {
        return context;
    }

    @Override public List<GdprNetwork> privacyChecks() {
        return privacyNetworks;
    }

    @Override public Callback applicationCallback() {
        return applicationCallback;
    }

    @Override public boolean forceShowEnabled() {
        return forceShow;
    }

    @Override public final String variant() {
        return variant;
    }

    @Override public GdprUiConfiguration uiConfiguration() {
        return uiConfiguration;
    }

    @Override public boolean isDebugMode() {
        return debugMode;
    }

    @Override public boolean proceedOnReceivedSslError() {
        return proceedOnReceivedSslError;
    }

    @Override public void loadGdprWithConsentState(String variant, GdprDataSource.LoadCallback loadCallback) {
        repository.loadGdprWithConsentState(variant, loadCallback);
    }

    @Override public void saveGdprWithConsentState(Gdpr gdpr, String variant) {
        repository.saveGdprWithConsentState(gdpr, variant);
    }

    @Override public void saveAcceptedGdpr(final Gdpr gdpr, final String variant, final GdprDataSource.OnCompletionListener onCompletionListener) {
        // Observers are told before the debug check and before any save, so they hear about it
        // even in debug mode or if saving fails.
        notifyObservers(gdpr, variant);

        // Reads debug mode from the factory's inner manager; in that case it reports success at
        // once, without saving or setting the anonymous flag.
        if (ConsentManagerFactory.inner().isDebugMode()) {
            onCompletionListener.onComplete(true);
            return;
        }
        repository.saveAcceptedGdpr(gdpr, variant, onCompletionListener);
        // The flag depends on the access id at the time the save is issued, not on whether the
        // save succeeds.
        if (TextUtils.isEmpty(accessIdProvider.accessId())) {
            consentBeenGivenAnonymously = true;
        }
    }

    @Override
    public void saveDeniedGdpr(Gdpr gdpr, String variant) {
        // No completion listener is involved; observers are notified first, then the repository
        // marks the Gdpr as denied and stores it.
        notifyObservers(gdpr, variant);

        repository.saveDeniedGdpr(gdpr, variant);
    }

    @Override public void saveDeleteUserRequest() {
        repository.saveDeleteUserRequest();
    }

    @Override public void savePrivacyPolicyFor(String networkName, boolean consentGiven) {
        repository.savePrivacyPolicyFor(networkName, consentGiven);
    }

    private void notifyObservers(Gdpr gdpr, String variant) {
        // Each call is wrapped in its own try/catch, so an observer that throws is logged and the
        // remaining observers are still notified.
        for (ConsentObserver observer : consentObservers) {
            // A ConsentVariantObserver gets only the variant-aware callback; all other observers
            // get the single-argument one.
            if (observer instanceof ConsentVariantObserver) {
                try {
                    ((ConsentVariantObserver) observer).onConsentUpdated(gdpr.consentGiven(), variant);
                } catch (Exception e) {
                    Log.e(TAG, "[notifyObservers] observer " + observer + " messed up!", e);
                }
            } else {
                try {
                    observer.onConsentUpdated(gdpr.consentGiven());
                } catch (Exception e) {
                    Log.e(TAG, "[notifyObservers] observer " + observer + " messed up!", e);
                }
            }
        }
    }

}
