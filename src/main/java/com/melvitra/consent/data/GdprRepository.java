/*
 * Combines a local and a remote GdprDataSource behind one interface. A load returns the local copy
 * only when one exists and the device is offline. Otherwise it fetches from the remote source and
 * caches the result locally before passing it on. Each write goes to the local source and then to
 * the remote one, and each attempt is wrapped so that an exception in one is logged without
 * stopping the other.
 */
package com.melvitra.consent.data;

import android.util.Log;

import com.melvitra.support.connectivity.Connectivity;

public final class GdprRepository implements GdprDataSource {

    private static final String TAG = "GdprRepository";

    private final Connectivity connectivity;
    private final GdprDataSource local;
    private final GdprDataSource remote;

    public GdprRepository(Connectivity connectivity, GdprDataSource local, GdprDataSource remote) {
        this.connectivity = connectivity;
        this.local = local;
        this.remote = remote;
    }

    @Override public void loadGdprWithConsentState(final String variant, final LoadCallback loadCallback) {
        local.loadGdprWithConsentState(variant, new LoadCallback() {
            @Override public void onGdprLoaded(Gdpr gdpr) {
                // When online, a cached copy is not returned: the remote result, or the remote
                // error, reaches the caller.
                if (gdpr != null) {
                    if (connectivity.isOffline()) {
                        loadCallback.onGdprLoaded(gdpr);
                    } else {
                        updateLocal(true);
                    }
                } else {
                    updateLocal(true);
                }
            }

            // A local error falls through to a remote load, so the caller only sees errors raised
            // by the remote source.
            @Override public void onGdprError(int status) {
                updateLocal(true);
            }

            // loads from remote and caches the result locally
            void updateLocal(final boolean notifyCallback) {
                remote.loadGdprWithConsentState(variant, new LoadCallback() {
                    @Override public void onGdprLoaded(Gdpr gdpr) {
                        // The remote result is cached before the caller is notified, so an offline
                        // load afterwards can return it.
                        local.saveGdprWithConsentState(gdpr, variant);
                        if (notifyCallback) {
                            loadCallback.onGdprLoaded(gdpr);
                        }
                    }

                    @Override public void onGdprError(int status) {
                        if (notifyCallback) {
                            loadCallback.onGdprError(status);
                        }
                    }
                });
            }
        });
    }

    @Override public void saveGdprWithConsentState(Gdpr gdpr, String variant) {
        local.saveGdprWithConsentState(gdpr, variant);
    }

    @Override public void saveAcceptedGdpr(Gdpr gdpr, String variant, OnCompletionListener onCompletionListener) {
        // Forcing the given state means both sources store an accepted Gdpr, whatever the caller
        // passed in.
        gdpr.setConsentGiven(true);
        try {
            // The same listener is handed to both the local and the remote save.
            local.saveAcceptedGdpr(gdpr, variant, onCompletionListener);
        } catch (Exception e) {
            Log.w(TAG, "[saveAcceptedGdpr] local ", e);
        }
        try {
            remote.saveAcceptedGdpr(gdpr, variant, onCompletionListener);
        } catch (Exception e) {
            Log.w(TAG, "[saveAcceptedGdpr] remote ", e);
        }
    }

    @Override public void saveDeniedGdpr(Gdpr gdpr, String variant) {
        // Forcing the state means both sources store a denied Gdpr.
        gdpr.setConsentGiven(false);
        try {
            local.saveDeniedGdpr(gdpr, variant);
        } catch (Exception e) {
            Log.w(TAG, "[saveDeniedGdpr] local ", e);
        }
        try {
            remote.saveDeniedGdpr(gdpr, variant);
        } catch (Exception e) {
            Log.w(TAG, "[saveDeniedGdpr] remote ", e);
        }
    }

    @Override
    public void saveDeleteUserRequest() {
        try {
            // The local delete request runs first; if it throws, the remote request is still
            // attempted.
            local.saveDeleteUserRequest();
        } catch (Exception e) {
            Log.w(TAG, "[saveDeleteUserRequest] local ", e);
        }
        try {
            remote.saveDeleteUserRequest();
        } catch (Exception e) {
            Log.w(TAG, "[saveDeleteUserRequest] remote ", e);
        }
    }

    @Override public void savePrivacyPolicyFor(String networkName, boolean enabled) {
        try {
            local.savePrivacyPolicyFor(networkName, enabled);
        } catch (Exception e) {
            Log.w(TAG, "[savePrivacyPolicyFor] local ", e);
        }
        try {
            remote.savePrivacyPolicyFor(networkName, enabled);
        } catch (Exception e) {
            Log.w(TAG, "[savePrivacyPolicyFor] remote ", e);
        }
    }

}
