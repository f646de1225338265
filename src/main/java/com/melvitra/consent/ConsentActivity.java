/*
 * Everything goes through the inner manager fetched in onCreate: the load callback either finishes
 * at once or builds the layout, and the button handlers write the changed Gdpr back through the
 * same manager. consentGivenEarlier, taken at load, goes to each application callback so it can
 * tell a first decision from a repeated one. Every path that reports to the application callback
 * also finishes the activity, while contact leaves the screen open.
 */
package com.melvitra.consent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.melvitra.consent.data.Gdpr;
import com.melvitra.consent.data.GdprDataSource;
import com.melvitra.consent.data.GdprNetwork;

import java.util.ArrayList;
import java.util.List;

import com.melvitra.consent.R;

/**
 * The consent screen GdprConsentManager starts. It loads the stored consent first: a given consent
 * is reported as granted without showing anything, unless the start forced the screen. Otherwise
 * it shows the privacy text with accept, decline and contact. The options of the start (callback,
 * variant, ...) are read from the manager when they are used.
 */
public class ConsentActivity extends Activity {

    private ConsentManagerInner consentManager;
    private Gdpr gdpr;
    /**
     * Taken once at load, before accept or decline change gdpr, so the callbacks see the state the
     * user started from.
     */
    private boolean consentGivenEarlier;
    /**
     * One box per privacy check, each tagged with its GdprNetwork, so accept can read the choices
     * back.
     */
    private final List<CheckBox> privacyCheckBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consentManager = ConsentManagerFactory.inner();
        consentManager.loadGdprWithConsentState(consentManager.variant(), new GdprDataSource.LoadCallback() {
            @Override
            public void onGdprLoaded(Gdpr loaded) {
                gdpr = loaded;
                consentGivenEarlier = loaded.consentGiven();
                // With force show enabled the screen appears even for an existing consent; the
                // true passed here marks the consent as given earlier.
                if (consentGivenEarlier && !consentManager.forceShowEnabled()) {
                    consentManager.applicationCallback().notifyConsentGranted(gdpr.id(), true);
                    finish();
                } else {
                    showConsent();
                }
            }

            @Override
            public void onGdprError(int status) {
                // No screen is shown when loading fails; the status goes straight to the
                // application.
                consentManager.applicationCallback().notifyOnError(status);
                finish();
            }
        });
    }

    private void showConsent() {
        setContentView(R.layout.activity_consent);
        WebView privacyText = findViewById(R.id.consent_privacy_text);
        privacyText.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The manager's setting decides whether loading goes on despite a certificate
                // error or is cancelled.
                if (consentManager.proceedOnReceivedSslError()) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        });
        // The privacy text is HTML from a string resource, not a fetched page.
        privacyText.loadDataWithBaseURL(null, getString(R.string.consent_privacy_text), "text/html", "utf-8", null);

        ViewGroup privacyChecks = findViewById(R.id.consent_privacy_checks);
        for (GdprNetwork network : consentManager.privacyChecks()) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(network.getName());
            // Each box starts at the network's stored enabled value.
            checkBox.setChecked(network.enabled);
            checkBox.setTag(network);
            privacyChecks.addView(checkBox);
            privacyCheckBoxes.add(checkBox);
        }

        findViewById(R.id.consent_accept).setOnClickListener(v -> accept());
        findViewById(R.id.consent_decline).setOnClickListener(v -> decline());
        findViewById(R.id.consent_contact).setOnClickListener(v -> contact());
    }

    private void accept() {
        // set before saving: the manager tells its observers this value
        gdpr.setConsentGiven(true);
        consentManager.saveAcceptedGdpr(gdpr, consentManager.variant(), new GdprDataSource.OnCompletionListener() {
            // Set by the first onComplete of this save, so later calls return early.
            private boolean reported;

            @Override
            public void onComplete(boolean consentUpdated) {
                // The local store completes first, the consent service after it: the first answer
                // is reported.
                if (reported) {
                    return;
                }
                reported = true;
                ConsentManager.Callback callback = consentManager.applicationCallback();
                // A failed first answer closes the screen with UNKNOWN, and the privacy choices
                // are then not saved.
                if (!consentUpdated) {
                    callback.notifyOnError(GdprDataSource.ErrorStatus.UNKNOWN);
                    finish();
                    return;
                }
                callback.notifyConsentGranted(gdpr.id(), consentGivenEarlier);
                // The privacy checks follow the consent, with the user's choices.
                if (!privacyCheckBoxes.isEmpty()) {
                    List<GdprNetwork> networks = new ArrayList<>();
                    for (CheckBox checkBox : privacyCheckBoxes) {
                        GdprNetwork network = (GdprNetwork) checkBox.getTag();
                        // The network object from privacyChecks is changed in place with the
                        // user's choice.
                        network.enabled = checkBox.isChecked();
                        networks.add(network);
                    }
                    // The public manager saves the choices, and the application is then told the
                    // same list.
                    ConsentManagerFactory.get().updatePrivacySetting(networks.toArray(new GdprNetwork[0]));
                    callback.notifyPrivacyPoliciesSet(networks);
                }
                finish();
            }
        });
    }

    private void decline() {
        gdpr.setConsentGiven(false);
        // Unlike accept, the save is not awaited: the denial is reported and the screen closes at
        // once.
        consentManager.saveDeniedGdpr(gdpr, consentManager.variant());
        consentManager.applicationCallback().notifyConsentDenied(gdpr.id(), consentGivenEarlier);
        finish();
    }

    private void contact() {
        String email = consentManager.uiConfiguration().contactEmail();
        // Returning true lets the application handle contact itself; otherwise a mail chooser
        // opens with the configured address.
        if (!consentManager.applicationCallback().userRequestsContact(email)) {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)),
                    getString(R.string.consent_contact)));
        }
    }
}
