/*
 * Runs the camera screen that activates a card by scanning its QR code and turns presenter calls
 * into dialogs and navigation. The camera source posts detected barcodes to a main-looper Handler,
 * which passes them to the presenter. The preview starts once the camera permission is held or
 * granted through the permissions dispatcher and on each visible resume, and is released on pause.
 * Most dialog buttons end with readyToHandleNewQRCode so the presenter accepts the next scan.
 * Success runs through checkForAhaCard to the parent ActivationFragment, and consent checks end in
 * one of the presenter's gdprSuccess overloads or gdprDeclined.
 */
package at.ixronex.card360.activation.scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activation.ActivationFragment;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.dialog.AhaDialog;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.imageupload.ImageUploadActivity;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.orderahacard.OrderAhaCardActivity;
import at.ixronex.card360.util.BirthdayCalculator;
import at.ixronex.card360.util.DialogUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.vision.barcode.Barcode;
import com.melvitra.android.library.CameraSourcePreview;
import com.melvitra.android.library.ScannerUtils;
import com.melvitra.consent.ConsentManager;
import com.melvitra.consent.ConsentManagerFactory;
import com.melvitra.consent.data.GdprNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QRCodeActivationFragment extends Fragment implements QRCodeActivationContract.View {

    private static final String TAG = "QRActivationFragment";
    /**
     * The presenter comes from the static QRCodeActivationPresenter.get() instead of being created
     * here, so this fragment attaches itself with takeView in onResume and again in the consent
     * callbacks.
     */
    private final QRCodeActivationContract.Presenter presenter = QRCodeActivationPresenter.get();
    /**
     * Request code for ImageUploadActivity; onActivityResult reacts only to this code.
     */
    private final int IMAGE_UPLOAD_RESULT_CODE = 444;
    /**
     * Holds the camera source and preview; startPreview, releasePreview and onDestroy drive it.
     */
    private final ScannerUtils scannerUtils = new ScannerUtils();
    @BindView(R.id.preview)
    protected CameraSourcePreview preview;
    @BindView(R.id.progress)
    protected View progress;
    /**
     * Handed to the camera source in startPreview, so detections arrive on the main thread; only
     * messages whose obj is a Barcode reach the presenter, all others are just logged.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "[handleMessage] message: " + msg);
            if (msg.obj instanceof Barcode) {
                presenter.barcodeDetected((Barcode) msg.obj);
            }
        }
    };

    public static QRCodeActivationFragment newInstance() {
        return new QRCodeActivationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_activation, container, false);
        // Fills progress and preview and wires the back button through
        // QRCodeActivationFragment_ViewBinding.
        ButterKnife.bind(this, view);

        // If the permission is already held, the dispatcher calls checkCameraPermission at once
        // and the preview starts; otherwise it requests the permission, and the answer comes back
        // through onRequestPermissionsResult.
        QRCodeActivationFragmentPermissionsDispatcher.checkCameraPermissionWithPermissionCheck(this);
        return view;
    }

    /**
     * Called by the dispatcher only after it has seen the permission held or granted, so it goes
     * straight to the preview.
     */
    public void checkCameraPermission() {
        Log.v(TAG, "[checkCameraPermission] permission granted");
        startPreview();
    }

    /**
     * Without the camera permission this screen cannot scan, so the activation is left.
     */
    public void onCameraPermissionDenied() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dispatcher matches the request code and then calls checkCameraPermission or
        // onCameraPermissionDenied.
        QRCodeActivationFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "[onResume]");
        super.onResume();

        // Attached on every resume so presenter calls reach this fragment instance.
        presenter.takeView(this);

        // Without the permission the request from onCreateView answers through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The preview is started only while the user visible hint is set.
            if (getUserVisibleHint()) {
                startPreview();
            }
        }
    }

    @Override
    public void onPause() {
        Log.v(TAG, "[onPause]");
        super.onPause();

        // The camera is released while paused and started again by onResume.
        releasePreview();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "[onDestroy]");
        super.onDestroy();

        scannerUtils.stopPreview();
    }

    /**
     * Assigns the preview view, builds a camera source that posts barcodes to handler, then starts
     * it.
     */
    private void startPreview() {
        scannerUtils.setPreview(preview);
        scannerUtils.createCameraSource(getActivity(), handler);
        scannerUtils.startCameraSource(getActivity());
    }

    private void releasePreview() {
        scannerUtils.releasePreview();
    }

    @OnClick(R.id.action_back)
    protected void onClickedBack(View v) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void showLoadingView(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showActivateCardOnThisDeviceDialog(final String cardNumber) {
        // When the fragment is not attached and visible the call returns without a dialog and
        // without calling readyToHandleNewQRCode.
        if (!isAdded() || isDetached() || !isVisible() || getActivity() == null) {
            return;
        }
        // Continue asks the presenter to log in again with force; Cancel deletes the scanned card
        // and accepts new scans.
        DialogUtil.showCardOnAnotherDeviceDialog(Objects.requireNonNull(getActivity()), R.string.card_vvv_currently_tied_to_another_device, new DialogUtil.CardOnAnotherDeviceDialogListener() {
            @Override
            public void onClickedContinue() {
                presenter.retryLoginWithForce();
            }

            @Override
            public void onClickedCancel() {
                presenter.deleteCard(cardNumber);
                presenter.readyToHandleNewQRCode();
            }
        }).show(getChildFragmentManager(), "ActivateCardOnThisDevice");
    }

    @Override
    public void showImageMissingDialog(final String cardNumber) {
        if (!isAdded() || isDetached() || !isVisible() || getActivity() == null) {
            return;
        }
        // Add image leads to startImageUploadActivityForResult, which shows one more choice before
        // the upload screen opens.
        DialogUtil.showImageMissingDialog(Objects.requireNonNull(getActivity()), new DialogUtil.ImageMissingDialogListener() {
            @Override
            public void onClickedAddImage() {
                startImageUploadActivityForResult(cardNumber);
            }

            @Override
            public void onClickedCancel() {
                presenter.deleteCard(cardNumber);
                presenter.readyToHandleNewQRCode();
            }
        }).show(getChildFragmentManager(), "ImageMissingDialog");
    }

    @Override
    public void pictureUploadCancelled() {
        // Re-arm the presenter before the activation is left.
        presenter.readyToHandleNewQRCode();
        // Throws if the fragment has no activity at this point.
        Objects.requireNonNull(getActivity()).onBackPressed();
    }

    @Override
    public void showInvalidCredentialsDialog() {
        // getString needs an attached context, so this check comes before the button labels are
        // read.
        if (getContext() == null) {
            return;
        }

        String cancel = getString(R.string.cancel);
        String mail = getString(R.string.vvv_error_80_mail);
        String phone = getString(R.string.vvv_error_80_phone);
        List<String> buttons = new ArrayList<>();
        buttons.add(cancel);
        buttons.add(mail);
        buttons.add(phone);

        if (!isAdded() || isDetached() || !isVisible()) {
            return;
        }
        // Buttons are told apart by their label text: mail opens an email chooser, phone opens the
        // dialer with a number from resources, and every button, Cancel included, ends by
        // accepting new scans.
        AhaDialog.createDialog(getString(R.string.error_dialog), getString(R.string.vvv_activation_qr_credentials_invalid), buttons, false, buttonText -> {
            if (buttonText.equals(mail)) {
                Intent contactIntent = new Intent(Intent.ACTION_SENDTO)
                        .setData(Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.vvv_invalid_device_id_email)})
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vvv_invalid_device_id_subject));
                startActivity(Intent.createChooser(contactIntent, getString(R.string.consent_contact_email_chooser_title)));
            } else if (buttonText.equals(phone)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(getString(R.string.vvv_invalid_device_id_phone)));
                startActivity(intent);
            }
            presenter.readyToHandleNewQRCode();
        }).show(getChildFragmentManager(), "InvalidCredentials");
    }

    @Override
    public void showInternalErrorDialog() {
        if (getContext() == null) {
            return;
        }

        String ok = getString(android.R.string.ok);
        List<String> buttons = new ArrayList<>();
        buttons.add(ok);

        if (!isAdded() || isDetached() || !isVisible()) {
            return;
        }
        // The single OK button only lets the presenter accept the next scan.
        AhaDialog.createDialog(getString(R.string.error_dialog), getString(R.string.vvv_activation_manual_internal_error), buttons, false, buttonText -> {
            presenter.readyToHandleNewQRCode();
        }).show(getChildFragmentManager(), "InternalServerError");
    }

    @Override
    public void showNoConnectionDialog() {
        if (getContext() == null) {
            return;
        }

        String ok = getString(android.R.string.ok);
        List<String> buttons = new ArrayList<>();
        buttons.add(ok);

        if (!isAdded() || isDetached() || !isVisible()) {
            return;
        }
        // Same as the internal error dialog, with the connection error text.
        AhaDialog.createDialog(getString(R.string.error), getString(R.string.vvv_activation_connection_error), buttons, false, buttonText -> {
            presenter.readyToHandleNewQRCode();
        }).show(getChildFragmentManager(), "NoConnection");
    }

    @Override
    public void showActivationNotAllowed() {
        String okButton = getString(android.R.string.ok);
        List<String> buttons = new ArrayList<>();
        buttons.add(okButton);

        if (!isAdded() || isDetached() || !isVisible()) {
            return;
        }
        // This listener does nothing when OK is pressed.
        AhaDialog.createDialog(getString(R.string.info), getString(R.string.vvv_activation_not_allowed_error), buttons, false, buttonText -> {

        }).show(getChildFragmentManager(), "ActivationNotAllowed");
    }

    @Override
    public void showActivationFailure(Integer error, String message) {
        if (getContext() == null) {
            return;
        }

        // Error code and message are only logged; the dialog shows fixed resource texts.
        Log.v(TAG, "[showActivationFailure] error: " + error + ", message: " + message);

        String contact = getString(R.string.vvv_activation_failed_contact);
        String cancel = getString(android.R.string.cancel);
        List<String> buttons = new ArrayList<>();
        buttons.add(cancel);
        buttons.add(contact);

        if (!isAdded() || isDetached() || !isVisible()) {
            return;
        }
        // Contact opens an email chooser with the contact address and subject; both buttons then
        // accept new scans.
        AhaDialog.createDialog(getString(R.string.vvv_activation_failed_title), getString(R.string.vvv_activation_failed_message), buttons, false, buttonText -> {
            if (buttonText.equals(contact)) {
                Intent contactIntent = new Intent(Intent.ACTION_SENDTO)
                        .setData(Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.vvv_contact_email_address)})
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vvv_contact_email_subject));
                startActivity(Intent.createChooser(contactIntent, getString(R.string.send_feedback)));
            }
            presenter.readyToHandleNewQRCode();
        }).show(getChildFragmentManager(), "ActivationFailedListener");
    }

    @Override
    public void startImageUploadActivityForResult(final String cardNumber) {
        if (getContext() == null) {
            return;
        }

        String title = getString(R.string.vvv_activation_manual_image_title);
        String description = getString(R.string.vvv_activation_manual_image_description);
        String upload = getString(R.string.vvv_activation_manual_image_upload);
        String cancel = getString(R.string.vvv_activation_manual_image_later);
        List<String> buttons = new ArrayList<>();
        buttons.add(cancel);
        buttons.add(upload);

        if (!isAdded() || isDetached() || !isVisible()) {
            return;
        }
        AhaDialog.createDialog(title, description, buttons, false, new AhaDialog.AhaDialogListener() {
            @Override
            public void onBtnClicked(String buttonText) {
                if (buttonText.equals(cancel)) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else if (buttonText.equals(upload)) {
                    Intent intent = new Intent(getContext(), ImageUploadActivity.class);
                    intent.putExtra(ImageUploadActivity.CARD_NUMBER_ID, cardNumber);
                    startActivityForResult(intent, IMAGE_UPLOAD_RESULT_CODE);
                }
                // Runs for both buttons, after the screen is left or the upload started.
                presenter.readyToHandleNewQRCode();
            }
        }).show(getChildFragmentManager(), "UploadImageTag");
    }

    @Override
    public void showActivationSuccess(final Card card, final String cardNumber, final String birthday, boolean addNonAnonymously) {
        // Sent on each call, before any visibility check, so it is counted even when no dialog can
        // be shown.
        Card360Application.getInstance().sendAnalyticsEvent("Card", "add_vvv");

        // For a non-anonymous add, the force warning must be acknowledged before the aha card
        // check. If the fragment is not visible at that point, nothing else happens and the
        // activation stays open.
        if (addNonAnonymously && getContext() != null) {
            if (!isAdded() || isDetached() || !isVisible() || getContext() == null) {
                return;
            }
            DialogUtil.showOkDialog(getContext(), R.string.vvv_activation_force_warning_title, R.string.vvv_activation_force_warning_message, new AhaDialog.AhaDialogListener() {
                @Override
                public void onBtnClicked(String buttonText) {
                    // After the warning is acknowledged, the aha card check runs and scanning is
                    // accepted again.
                    checkForAhaCard(card, cardNumber, birthday);
                    presenter.readyToHandleNewQRCode();
                }
            }).show(getChildFragmentManager(), "ForceWarningDialog");
        } else {
            // An anonymous add skips the warning and checks at once.
            checkForAhaCard(card, cardNumber, birthday);
        }
    }

    // Offers to order an aha card when the user is 14 to 24 and holds only SLF cards.
    private void checkForAhaCard(Card card, String cardNumber, String birthday) {
        // Becomes true at the first cached card whose type is not SLF, compared without case.
        // Example: cards [SLF, SLF] leave it false and the order may be offered; [SLF, other] make
        // it true. An empty card list also leaves it false.
        boolean otherCardExists = false;
        List<CardId> cards = DataCache.getInstance().getSortedCards();
        for (CardId card1 : cards) {
            if (card1.type().equalsIgnoreCase(CardType.SLF.name())) {
                continue;
            }
            otherCardExists = true;
            break;
        }

        // The birthday string decides the age range; an activity is needed to build the intent.
        if (!otherCardExists && BirthdayCalculator.isUserBetween14And24(birthday) && getActivity() != null) {
            Log.v(TAG, "[checkForAhaCard] isPhoneMissing: " + card.isPhoneMissing() + ", isMailMissing: " + card.isMailMissing());
            Intent intent = new Intent(getActivity(), OrderAhaCardActivity.class);
            // Card number, birthday and which contact details the card lacks go to
            // OrderAhaCardActivity as extras under string keys.
            intent.putExtra("cardNumber", cardNumber);
            intent.putExtra("birthday", birthday);
            intent.putExtra("needsPhone", card.isPhoneMissing());
            intent.putExtra("needsMail", card.isMailMissing());
            startActivity(intent);
        }

        // The activation is reported in every case, including right after OrderAhaCardActivity
        // is started.
        if (getActivity() != null) {
            ((ActivationFragment) getParentFragment()).onActivationSuccess();
        }
    }

    @Override
    public void checkGdprForCard(Card card, boolean shouldCheck) {
        // The Card overload passes a null id, so checkGdpr reports with gdprSuccess(Card).
        checkGdpr(null, card, shouldCheck);
    }

    @Override
    public void checkGdprForCard(String cardId, boolean shouldCheck) {
        // The id overload passes a null card, so checkGdpr reports with gdprSuccess(String).
        checkGdpr(cardId, null, shouldCheck);
    }

    @Override
    public void showScanError() {
        if (getContext() == null) {
            return;
        }

        // The negative button leaves the screen; both buttons then accept new scans.
        String negative = getString(R.string.qr_code_scan_error_negative);
        String positive = getString(R.string.qr_code_scan_error_positive);
        List<String> buttons = new ArrayList<>();
        buttons.add(negative);
        buttons.add(positive);

        if (!isAdded() || isDetached() || !isVisible()) {
            return;
        }
        AhaDialog.createDialog(getString(R.string.qr_code_scan_error_title), getString(R.string.qr_code_scan_error_message), buttons, false, answer -> {
            if (answer.equals(negative) && getActivity() != null) {
                getActivity().onBackPressed();
            }
            presenter.readyToHandleNewQRCode();
        }).show(getChildFragmentManager(), "ScanError");
    }

    /**
     * Same three buttons and actions as showInvalidCredentialsDialog, but with the error 80 title
     * and activation message and another dialog tag.
     */
    @Override
    public void showCredentialsInvalidDialog() {
        if (getContext() == null) {
            return;
        }

        String cancel = getString(R.string.cancel);
        String mail = getString(R.string.vvv_error_80_mail);
        String phone = getString(R.string.vvv_error_80_phone);
        List<String> buttons = new ArrayList<>();
        buttons.add(cancel);
        buttons.add(mail);
        buttons.add(phone);

        if (!isAdded() || isDetached() || !isVisible()) {
            return;
        }
        AhaDialog.createDialog(getString(R.string.vvv_error_80_title), getString(R.string.vvv_error_80_message_activation), buttons, false, buttonText -> {
            if (buttonText.equals(mail)) {
                Intent contactIntent = new Intent(Intent.ACTION_SENDTO)
                        .setData(Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.vvv_invalid_device_id_email)})
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vvv_invalid_device_id_subject));
                startActivity(Intent.createChooser(contactIntent, getString(R.string.consent_contact_email_chooser_title)));
            } else if (buttonText.equals(phone)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(getString(R.string.vvv_invalid_device_id_phone)));
                startActivity(intent);
            }
            presenter.readyToHandleNewQRCode();
        }).show(getChildFragmentManager(), "InvalidDeviceId");
    }


    /**
     * When requestGdpr is false the presenter hears of success at once. Otherwise the consent flow
     * starts with the activation variant; a grant and an error are both reported as success, and a
     * denial goes to gdprDeclined. In every case a non-null card picks gdprSuccess(Card),
     * otherwise gdprSuccess(String).
     */
    private void checkGdpr(final String cardId, final Card card, boolean requestGdpr) {
        if (requestGdpr) {
            ConsentManager consentManager = ConsentManagerFactory.get();

            if (getContext() == null) {
                return;
            }

            consentManager.start(getContext(), requestGdpr, getString(R.string.gdpr_variant_vvv), new ConsentManager.Callback() {
                @Override
                public void notifyConsentGranted(String purposeId, boolean isLawful) {
                    // Reattaches this fragment before reporting, as onResume does.
                    presenter.takeView(QRCodeActivationFragment.this);
                    if (card != null) {
                        presenter.gdprSuccess(card);
                    } else {
                        presenter.gdprSuccess(cardId);
                    }
                }

                @Override
                public void notifyConsentDenied(String purposeId, boolean isLawful) {
                    presenter.gdprDeclined();
                }

                @Override
                public void notifyOnError(int error) {
                    // A consent error is handled exactly like a grant.
                    presenter.takeView(QRCodeActivationFragment.this);
                    if (card != null) {
                        presenter.gdprSuccess(card);
                    } else {
                        presenter.gdprSuccess(cardId);
                    }
                }

                @Override
                public boolean userRequestsContact(String email) {
                    // The body text is filled with a fixed app string, the Android release,
                    // manufacturer, product and the real screen size written as width x height,
                    // for example "1080x2340"; returning true reports that the request was handled
                    // here.
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Point contactPoint = new Point();
                    wm.getDefaultDisplay().getRealSize(contactPoint);
                    String resolution = contactPoint.x + "x" + contactPoint.y;
                    Intent intent = Intent.createChooser(
                            new Intent(Intent.ACTION_SENDTO)
                                    .setData(Uri.parse("mailto:"))
                                    .putExtra(Intent.EXTRA_EMAIL, new String[]{email})
                                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.consent_contact_email_subject))
                                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.consent_contact_email_body, "4.5", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.PRODUCT, resolution)),
                            getString(R.string.consent_contact_email_chooser_title));
                    startActivity(intent);
                    return true;
                }

                @Override
                public void notifyPrivacyPoliciesSet(List<GdprNetwork> networks) {
                }
            });
        } else {
            if (card != null) {
                presenter.gdprSuccess(card);
            } else {
                presenter.gdprSuccess(cardId);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is passed on unchanged; other request codes are left to the superclass.
        if (requestCode == IMAGE_UPLOAD_RESULT_CODE) {
            presenter.verifyCardAgain(resultCode);
        }
    }
}
