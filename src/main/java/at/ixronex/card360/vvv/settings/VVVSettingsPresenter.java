/*
 * Carries out the settings actions: it opens web pages, a prefilled feedback email, another app or
 * an offline page through the application's navigator, and it logs the card out. Logout runs two
 * use cases in sequence, first LogoutVVVCard with the card and device ids, then DeleteVVVCard with
 * the card id, and reports progress and the outcome to the attached view. When a callback finds no
 * view attached, it records the outcome in a flag that takeView replays on the next attach.
 * setCard must be called before logout, otherwise logout does nothing.
 */
package at.ixronex.card360.vvv.settings;

import android.content.Intent;
import android.net.Uri;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.domain.vvvcard.DeleteVVVCard;
import at.ixronex.card360.domain.vvvcard.LogoutVVVCard;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.util.AppUtil;

import com.melvitra.support.connectivity.ConnectivityOverwatch;
import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

public class VVVSettingsPresenter implements VVVSettingsContract.Presenter {

    private static final String TAG = "VVVSettingsPresenter";

    /**
     * Null between dropView and takeView; every logout callback checks it before use.
     */
    private VVVSettingsContract.View view;
    private Card card;


    /**
     * Pending outcomes for a view that was detached when the result arrived; takeView clears
     * whichever one it replays.
     */
    private boolean success = false;
    private boolean failed = false;

    /**
     * Returns a fresh instance on each call, so no state is shared between fragments.
     */
    public static VVVSettingsPresenter get() { return new VVVSettingsPresenter(); }

    @Override
    public void setCard(Card card) { this.card = card; }

    @Override
    public void openContact() {

        Card360Application.getInstance().navigator().startCustomIntent(Card360Application.getInstance().getString(R.string.vvv_settings_contact_url));

    }

    @Override
    public void openFeedback() {

        // SENDTO with a bare mailto: URI restricts the chooser to mail apps. The body starts with
        // three empty lines, followed by the app name and the version, Android build, device and
        // resolution lines.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Card360Application.getInstance().getString(R.string.vvv_settings_feedback_mail)});
        intent.putExtra(Intent.EXTRA_SUBJECT, Card360Application.getInstance().getString(R.string.vvv_settings_feedback_mail_subject));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n"
                + Card360Application.getInstance().getApplicationContext().getString(Card360Application.getInstance().getApplicationInfo().labelRes)
                + "\nVersion: " + AppUtil.getAppVersion()
                + "\nAndroid: " + AppUtil.getBuildVersion()
                + "\nDevice: " + AppUtil.getDeviceName()
                + "\nResolution: " + AppUtil.getResolution());

        Card360Application.getInstance().navigator().startIntentWithChooser(intent, Card360Application.getInstance().getString(R.string.vvv_settings_feedback_chooser_text));

    }

    @Override
    public void openInfo() {

        Card360Application.getInstance().navigator().startCustomIntent(Card360Application.getInstance().getString(R.string.vvv_settings_info_url));

    }

    @Override
    public void openClevvverApp() {

        Intent intent = Card360Application.getInstance().getPackageManager().getLaunchIntentForPackage(Card360Application.getInstance().getString(R.string.vvv_settings_clevvver_package));

        // getLaunchIntentForPackage returns null when the package is not installed, so the
        // configured URL is opened in a viewer instead.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Card360Application.getInstance().getString(R.string.vvv_settings_clevvver_url)));
        }

        Card360Application.getInstance().navigator().startIntent(intent);

    }

    @Override
    public void openPrivacy() {
        // When offline, a bundled HTML page is shown by file name instead of the online URL.
        if (ConnectivityOverwatch.getOverwatch(Card360Application.getInstance()).isOffline()) {
            Card360Application.getInstance().navigator().startOfflineWebViewIntent("Datenschutzerkla\u0308rung und Nutzungsbedingungen.html");
        } else {
            Card360Application.getInstance().navigator().startCustomIntent(Card360Application.getInstance().getString(R.string.vvv_activation_privacy));
        }

    }

    @Override
    public void openImprint() {

        Card360Application.getInstance().navigator().startCustomIntent(Card360Application.getInstance().getString(R.string.vvv_settings_imprint_url));

    }

    @Override
    public void logout() {

        // Without a card there is nothing to log out, so the call returns before showing progress.
        if (this.card == null) {
            return;
        }

        // Uses the view directly, so logout must be called while a view is attached, as it is from
        // a button click.
        view.showProgress();

        LogoutVVVCard.RequestValues request = new LogoutVVVCard.RequestValues(card.getCardId(), AppUtil.getDeviceId());

        UseCaseHandler.getInstance().execute(new LogoutVVVCard(), request, new UseCase.UseCaseCallback<LogoutVVVCard.ResponseValues>() {
            @Override
            public void onSuccess(LogoutVVVCard.ResponseValues response) {

                // The card is deleted only after LogoutVVVCard succeeds; if that step fails,
                // DeleteVVVCard never runs.
                DeleteVVVCard.RequestValues request = new DeleteVVVCard.RequestValues(card.getCardId());

                UseCaseHandler.getInstance().execute(new DeleteVVVCard(), request, new UseCase.UseCaseCallback<DeleteVVVCard.ResponseValues>() {
                    @Override
                    public void onSuccess(DeleteVVVCard.ResponseValues response) {

                        if (view == null) {
                            success = true;
                            return;
                        }

                        view.hideProgress();
                        view.showLogoutSuccess();

                    }

                    @Override
                    public void onError(DeleteVVVCard.ResponseValues response) {

                        if (view == null) {
                            failed = true;
                            return;
                        }

                        view.hideProgress();
                        view.showLogoutFailed(response.errorCode, response.errorMessage);

                    }
                });

            }

            @Override
            public void onError(LogoutVVVCard.ResponseValues response) {

                if (view == null) {
                    failed = true;
                    return;
                }

                view.hideProgress();
                view.showLogoutFailed(response.errorCode, response.errorMessage);

            }
        });
    }

    @Override
    public void takeView(VVVSettingsContract.View view) {
        this.view = view;

        // Failure is checked first. The original error details are not kept, so a replayed failure
        // uses -1 and an empty message.
        if (failed) {
            failed = false;
            this.view.hideProgress();
            this.view.showLogoutFailed(-1, "");
        } else if (success) {
            success = false;
            view.hideProgress();
            view.showLogoutSuccess();
        }
    }

    @Override
    public void dropView() {
        this.view = null;
    }

}
