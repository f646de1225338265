package com.melvitra.consent.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvitra.consent.GdprAccessIdProvider;
import com.melvitra.consent.data.Gdpr;
import com.melvitra.consent.data.GdprDataSource;

/**
 * Keeps each consent as JSON, keyed by the signed-in user's access id (or the device while nobody
 * is signed in) and the variant.
 */
final class SharedPreferencesGdprDataSource implements GdprDataSource {

    private static final String PREFERENCES = "gdpr_consent";

    private final SharedPreferences sharedPreferences;
    private final GdprAccessIdProvider accessIdProvider;
    private final Gson gson = new Gson();

    SharedPreferencesGdprDataSource(Context context, GdprAccessIdProvider accessIdProvider) {
        this.sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.accessIdProvider = accessIdProvider;
    }

    /**
     * "gdpr:access:42:" for user 42 without a variant, "gdpr:device:vvv" for nobody signed in and
     * variant vvv.
     */
    private String ownerKey() {
        String accessId = accessIdProvider.accessId();
        return TextUtils.isEmpty(accessId) ? "gdpr:device:" : "gdpr:access:" + accessId + ":";
    }

    private String key(String scope) {
        return ownerKey() + (scope == null ? "" : scope);
    }

    @Override public void loadGdprWithConsentState(String scope, LoadCallback callback) {
        // Nothing stored yet loads as null.
        String json = sharedPreferences.getString(key(scope), null);
        callback.onGdprLoaded(json == null ? null : gson.fromJson(json, Gdpr.class));
    }

    @Override public void saveGdprWithConsentState(Gdpr gdpr, String scope) {
        sharedPreferences.edit().putString(key(scope), gson.toJson(gdpr)).apply();
    }

    @Override public void saveAcceptedGdpr(Gdpr gdpr, String scope, OnCompletionListener onCompletionListener) {
        saveGdprWithConsentState(gdpr, scope);
        onCompletionListener.onComplete(true);
    }

    @Override public void saveDeniedGdpr(Gdpr gdpr, String scope) {
        saveGdprWithConsentState(gdpr, scope);
    }

    @Override public void saveDeleteUserRequest() {
        // Drops every variant of the current owner's consent.
        String owner = ownerKey();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String key : sharedPreferences.getAll().keySet()) {
            if (key.startsWith(owner)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    @Override public void savePrivacyPolicyFor(String networkName, boolean enabled) {
        sharedPreferences.edit().putBoolean("privacy:" + networkName, enabled).apply();
    }
}
