package com.melvitra.consent;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * <p>Configuration entry point. Holds the one consent manager.</p>
 * <pre>
 * ConsentManagerFactory.with(context, webserviceSetup, accessIdProvider, uiConfiguration);
 * ...
 * ConsentManagerFactory.get().start(activity, callback);
 * </pre>
 */
public final class ConsentManagerFactory {

    private static GdprConsentManager instance;

    private ConsentManagerFactory() {
    }

    /**
     * Builds the consent manager, with the consent service as its remote store. Call it from
     * Application.onCreate; a further call replaces the manager.
     *
     * @param context          the context; its application context is kept.
     * @param webserviceSetup  where the consent service is.
     * @param accessIdProvider the signed-in user's id, if any.
     * @param uiConfiguration  what the consent screen shows.
     * @return the configured {@link ConsentManager}.
     */
    @NonNull
    public static ConsentManager with(@NonNull Context context,
                                      @NonNull GdprWebserviceSetup webserviceSetup,
                                      @NonNull GdprAccessIdProvider accessIdProvider,
                                      @NonNull GdprUiConfiguration uiConfiguration) {
        instance = new GdprConsentManager(context.getApplicationContext(), webserviceSetup, null,
                accessIdProvider, uiConfiguration, null);
        return instance;
    }

    /**
     * Use <code>with</code> first to configure the manager.
     *
     * @return The manager instance.
     */
    @NonNull
    public static ConsentManager get() {
        return manager();
    }

    /**
     * The same manager, as the consent screen reads it.
     */
    @NonNull
    static ConsentManagerInner inner() {
        return manager();
    }

    private static GdprConsentManager manager() {
        if (instance == null) {
            throw new IllegalStateException("Configure instance before use!");
        }
        return instance;
    }
}
