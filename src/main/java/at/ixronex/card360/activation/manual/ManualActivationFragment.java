/*
 * Shows the manual card activation form, where a card number and a birthday are entered, and
 * renders each outcome the presenter reports. The presenter comes from a static get(), is attached
 * in onResume and is detached in onPause, so presenter-driven calls reach this view only while it
 * is resumed. Input flows from onClickedLogin to presenter.login, and results come back as show
 * methods that open dialogs. Dialog buttons feed choices back to the presenter or start image
 * upload, the consent flow or the card order screen. A successful activation ends with the parent
 * ActivationFragment being notified.
 */
package at.ixronex.card360.activation.manual;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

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

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.melvitra.consent.ConsentManager;
import com.melvitra.consent.ConsentManagerFactory;
import com.melvitra.consent.data.GdprNetwork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ManualActivationFragment extends Fragment implements ManualActivationContract.View {

    private static final String TAG = "ManualActvtionFragment";

    /**
     * Obtained from a static get() rather than created here; it holds this view only between
     * takeView and dropView.
     */
    private final ManualActivationContract.Presenter presenter = ManualActivationPresenter.get();
    @BindView(R.id.container_progress)
    protected View progressContainer;

    @BindView(R.id.input_card_number)
    protected EditText cardInput;

    @BindView(R.id.input_birthday)
    protected EditText birthdayInput;

    /**
     * Kept so that a second tap on the birthday field does not open another picker while this one
     * is visible.
     */
    private MaterialDatePicker<Long> dialog;

    public static final String IMAGE_UPLOAD_RESULT = "ImageUploadResult";

    /**
     * Request code for the image upload activity; onActivityResult forwards only results carrying
     * this code to the presenter.
     */
    private final int IMAGE_UPLOAD_RESULT_CODE = 444;

    public static ManualActivationFragment newInstance() {
        return new ManualActivationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_manual, container, false);
        // Fills the annotated fields and attaches the click handlers; the fields are null until
        // this runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached here and dropped in onPause, so the presenter can reach this view only while
        // the fragment is resumed.
        presenter.takeView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.dropView();
    }

    @Override
    public void showActivationSuccess(Card card, boolean withForce) {
        // Logged for every successful activation, with or without the force warning.
        Card360Application.getInstance().sendAnalyticsEvent("Card", "add_vvv");
        // With force, the user must acknowledge the warning before continuing. If the fragment is
        // no longer visible, nothing further happens and the activation stays open.
        if (withForce && getContext() != null) {
            if (!isAdded() || isDetached() || !isVisible() || getContext() == null) {
                return;
            }
            DialogUtil.showOkDialog(getContext(), R.string.vvv_activation_force_warning_title, R.string.vvv_activation_force_warning_message,
                    new AhaDialog.AhaDialogListener() {
                        @Override
                        public void onBtnClicked(String buttonName) {
                            checkForAhaCard(card);
                        }
                    }).show(getChildFragmentManager(), "ForceWarningDialog");
        } else {
            checkForAhaCard(card);
        }
    }

    /**
     * Decides whether to offer the card order after activation, then always reports the
     * activation to the hosting ActivationFragment.
     */
    private void checkForAhaCard(Card card) {
        // An empty card list leaves hasOtherCardType false, so the order offer then depends only
        // on the age check.
        List<CardId> cardIds = DataCache.getInstance().getSortedCards();
        boolean hasOtherCardType = false;
        for (CardId cardId : cardIds) {
            // The comparison ignores case; any single card whose type is not SLF is enough to skip
            // the order offer.
            if (!cardId.type().equalsIgnoreCase(CardType.SLF.name())) {
                hasOtherCardType = true;
                break;
            }
        }
        if (getActivity() != null) {
            // The card order screen is offered only when every cached card is of type SLF and the
            // birthday text, as it stands in the field, passes the 14-to-24 check.
            if (!hasOtherCardType && BirthdayCalculator.isUserBetween14And24(birthdayInput.getText().toString())) {
                Intent intent = new Intent(getActivity(), OrderAhaCardActivity.class);
                // Only the first 11 characters of the typed card number are passed on.
                intent.putExtra("cardNumber", cardInput.getText().toString().substring(0, 11));
                intent.putExtra("birthday", birthdayInput.getText().toString());
                // Without a card object, the order screen gets no phone or mail flags.
                if (card != null) {
                    intent.putExtra("needsPhone", card.isPhoneMissing());
                    intent.putExtra("needsMail", card.isMailMissing());
                }
                startActivity(intent);
            }
            ((ActivationFragment) getParentFragment()).onActivationSuccess();
        }
    }

    @Override
    public void showActivationFailure(Integer errorCode, String message) {
        // The error code and message are only logged; the dialog shows fixed texts whatever they
        // are.
        Log.v(TAG, "[showActivationFailure] error: " + errorCode + ", message: " + message);
        String contactButton = getString(R.string.vvv_activation_failed_contact);
        String cancelButton = getString(R.string.cancel);
        List<String> buttons = new ArrayList<>();
        buttons.add(cancelButton);
        buttons.add(contactButton);
        // Like the other dialogs here, it is skipped without notice when the fragment is not added
        // and visible.
        if (isAdded() && !isDetached() && isVisible()) {
            AhaDialog.createDialog(getString(R.string.vvv_activation_failed_title),
                    getString(R.string.vvv_activation_failed_message), buttons, false, new AhaDialog.AhaDialogListener() {

                        @Override
                        public void onBtnClicked(String btnText) {
                            // Cancel is ignored; only the contact button acts, opening a mail
                            // chooser addressed to the support address from resources.
                            if (btnText.equals(contactButton)) {
                                final String emailAddresses[] = {getString(R.string.vvv_contact_email_address)};
                                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO)
                                        .setData(Uri.parse("mailto:"))
                                        .putExtra(Intent.EXTRA_EMAIL, emailAddresses)
                                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vvv_contact_email_subject));
                                Intent chooserIntent = Intent.createChooser(emailIntent, getString(R.string.send_feedback));
                                startActivity(chooserIntent);
                            }
                        }
                    }).show(getChildFragmentManager(), "ActivationFailedListener");
        }
    }

    @Override
    public void showDatePicker(Date date) {

        // Prevents stacked pickers when the birthday field is tapped again while one is showing.
        if (dialog != null && dialog.isVisible()) {
            return;
        }

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(date);

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        CalendarConstraints.Builder constraintBuilder = new CalendarConstraints.Builder();
        // The picker works in UTC milliseconds, so the local year, month and day are copied onto a
        // cleared UTC calendar. For example, local 15 March 1990 becomes 1990-03-15 00:00 UTC,
        // which the picker shows as that same day.
        Calendar utcSelection = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcSelection.clear();
        utcSelection.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));
        builder.setSelection(
                utcSelection.getTimeInMillis()
        );
        builder.setInputMode(MaterialDatePicker.INPUT_MODE_TEXT);

        // Dates after today are not selectable; the given date, the last choice, only opens the picker
        long end = System.currentTimeMillis() + 1000;
        // The bound is the current instant plus one second, taken when the picker is built.
        constraintBuilder.setEnd(end);
        constraintBuilder.setOpenAt(utcSelection.getTimeInMillis());
        builder.setCalendarConstraints(constraintBuilder.build());
        dialog = builder.build();
        // The selection arrives as UTC-midnight millis. Its day fields are copied onto the cleared
        // local calendar, so the presenter gets local midnight of the chosen day and the field
        // shows, for example, 15.03.1990.
        dialog.addOnPositiveButtonClickListener(selection -> {
            Calendar selectedUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            selectedUtc.setTimeInMillis(selection);
            // currentCal is reused here, and clearing it drops any time of day left from the
            // earlier date.
            currentCal.clear();
            currentCal.set(selectedUtc.get(Calendar.YEAR), selectedUtc.get(Calendar.MONTH), selectedUtc.get(Calendar.DAY_OF_MONTH));
            presenter.setSelectedDate(currentCal.getTime());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            birthdayInput.setText(dateFormat.format(currentCal.getTime()));
        });

        // Shown on the parent fragment manager; without a manager, the picker is built but never
        // shown.
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), dialog.getTag());
        }
    }

    @Override
    public void showLoadingView(boolean enabled) {
       // GONE rather than INVISIBLE, so the hidden progress container takes no space.
       progressContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showActivateCardOnThisDeviceDialog(String cardNumber) {
        // Continue retries the login with force, and cancel deletes the card by the number passed
        // in.
        if (isAdded() && !isDetached() && isVisible() && getActivity() != null) {
            DialogUtil.showCardOnAnotherDeviceDialog(getActivity(), R.string.card_vvv_currently_tied_to_another_device,
                    new DialogUtil.CardOnAnotherDeviceDialogListener() {
                        @Override
                        public void onClickedContinue() {
                            presenter.retryLoginWithForce();
                        }

                        @Override
                        public void onClickedCancel() {
                            presenter.deleteCard(cardNumber);
                        }
                    }).show(getChildFragmentManager(), "ActivateCardOnThisDevice");
        }

    }

    @Override
    public void showImageMissingDialog(final String cardNumber) {
        // Adding an image leads to the upload prompt, and cancel deletes the card.
        if (isAdded() && !isDetached() && isVisible() && getActivity() != null) {
            DialogUtil.showImageMissingDialog(getActivity(), new DialogUtil.ImageMissingDialogListener() {
                @Override
                public void onClickedAddImage() {
                    startImageUploadActivityForResult(cardNumber);
                }

                @Override
                public void onClickedCancel() {
                    presenter.deleteCard(cardNumber);
                }
            }).show(getChildFragmentManager(), "ImageMissingDialog");
        }
    }

    @Override
    public void showInvalidCredentialsDialog() {
        String okButton = getString(android.R.string.ok);
        List<String> buttons = new ArrayList<>();
        buttons.add(okButton);
        // The only button is OK and its listener does nothing, so the dialog is purely
        // informational.
        if (isAdded() && !isDetached() && isVisible()) {
            AhaDialog.createDialog(getString(R.string.error_dialog),
                getString(R.string.vvv_activation_manual_credentials_invalid), buttons, false, btnText -> {
            }).show(getChildFragmentManager(), "InvalidCredentials");
        }
    }

    @Override
    public void showInternalErrorDialog() {
        String okButton = getString(android.R.string.ok);
        List<String> buttons = new ArrayList<>();
        buttons.add(okButton);
        // Same one-button pattern as the invalid credentials dialog, with the internal error text.
        if (isAdded() && !isDetached() && isVisible()) {
            AhaDialog.createDialog(getString(R.string.error_dialog),
                    getString(R.string.vvv_activation_manual_internal_error), buttons, false, btnText -> {
                    }).show(getChildFragmentManager(), "InternalServerError");
        }
    }

    @Override
    public void showNoConnectionDialog() {
        String okButton = getString(android.R.string.ok);
        List<String> buttons = new ArrayList<>();
        buttons.add(okButton);
        if (isAdded() && !isDetached() && isVisible()) {
            AhaDialog.createDialog(getString(R.string.error),
                    getString(R.string.vvv_activation_connection_error), buttons, false, btnText -> {
                    }).show(getChildFragmentManager(), "NoConnection");
        }
    }

    @Override
    public void showActivationNotAllowed() {
        String okButton = getString(android.R.string.ok);
        List<String> buttons = new ArrayList<>();
        buttons.add(okButton);
        if (isAdded() && !isDetached() && isVisible()) {
            AhaDialog.createDialog(getString(R.string.info),
                    getString(R.string.vvv_activation_not_allowed_error), buttons, false, btnText -> {
                    }).show(getChildFragmentManager(), "ActivationNotAllowed");
        }
    }

    @Override
    public void pictureUploadCanceled() {
        // Leaves the screen by triggering back on the activity; nothing happens without an
        // activity.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void showCredentialsInvalidDialog() {
        String cancelButton = getString(R.string.cancel);
        String emailButton = getString(R.string.vvv_error_80_mail);
        String phoneButton = getString(R.string.vvv_error_80_phone);
        List<String> buttons = new ArrayList<>();
        // Button order is cancel, email, phone; cancel matches neither branch below and does
        // nothing.
        buttons.add(cancelButton);
        buttons.add(emailButton);
        buttons.add(phoneButton);
        if (isAdded() && !isDetached() && isVisible()) {
            AhaDialog.createDialog(getString(R.string.vvv_error_80_title),
                    getString(R.string.vvv_error_80_message_activation),
                    buttons, false, btnText -> {
                        if (btnText.equals(emailButton)) {
                            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO)
                                    .setData(Uri.parse("mailto:"))
                                    .putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.vvv_invalid_device_id_email)})
                                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vvv_invalid_device_id_subject));
                            startActivity(Intent.createChooser(emailIntent, getString(R.string.consent_contact_email_chooser_title)));
                        } else if (btnText.equals(phoneButton)) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            // The resource string is parsed as the complete URI handed to the
                            // dialer.
                            callIntent.setData(Uri.parse(getString(R.string.vvv_invalid_device_id_phone)));
                            startActivity(callIntent);
                        }

                    }).show(getChildFragmentManager(), "InvalidDeviceId");
        }
    }

    @Override
    public void startImageUploadActivityForResult(final String cardNumber) {
        String title = getString(R.string.vvv_activation_manual_image_title);
        String message = getString(R.string.vvv_activation_manual_image_description);
        String upload = getString(R.string.vvv_activation_manual_image_upload);
        String later = getString(R.string.vvv_activation_manual_image_later);
        List<String> buttonTitles = new ArrayList<>();
        // The list order is later first, then upload.
        buttonTitles.add(later);
        buttonTitles.add(upload);

        if (isAdded() && !isDetached() && isVisible()) {
            // This prompt is shown on getFragmentManager(), unlike the other dialogs, which use
            // the child manager.
            AhaDialog.createDialog(title, message, buttonTitles, false, new AhaDialog.AhaDialogListener() {
                @Override
                public void onBtnClicked(String btnText) {
                    if (btnText.equals(upload)) {
                        // The result returns through onActivityResult with
                        // IMAGE_UPLOAD_RESULT_CODE.
                        Intent intent = new Intent(getContext(), ImageUploadActivity.class);
                        intent.putExtra(ImageUploadActivity.CARD_NUMBER_ID, cardNumber);
                        startActivityForResult(intent, IMAGE_UPLOAD_RESULT_CODE);
                    } else if (btnText.equals(later)) {
                        // Choosing later does not give up yet; it opens a second dialog asking the
                        // user to confirm.
                        showImageUploadCancelDialog(cardNumber);
                    }
                }
            }).show(getFragmentManager(), "UploadImageTag");
        }
    }

    /**
     * Second chance after later: upload starts the same activity as before, while declining
     * deletes the card and leaves the screen.
     */
    private void showImageUploadCancelDialog(String cardNumber) {
        String title = getString(R.string.card_vvv_image_upload_cancel_title);
        String message = getString(R.string.card_vvv_image_upload_cancel_description);
        String upload = getString(R.string.card_vvv_image_upload_cancel_positiv);
        String later = getString(R.string.card_vvv_image_upload_cancel_negative);
        List<String> buttonTitles = new ArrayList<>();
        buttonTitles.add(later);
        buttonTitles.add(upload);

        if (isAdded() && !isDetached() && isVisible()) {
            AhaDialog.createDialog(title, message, buttonTitles, false, new AhaDialog.AhaDialogListener() {
                @Override
                public void onBtnClicked(String btnText) {
                    if (btnText.equals(upload)) {
                        Intent intent = new Intent(getContext(), ImageUploadActivity.class);
                        intent.putExtra(ImageUploadActivity.CARD_NUMBER_ID, cardNumber);
                        startActivityForResult(intent, IMAGE_UPLOAD_RESULT_CODE);
                    } else if (btnText.equals(later)) {
                        // Deletion is requested first, then the screen is left through back.
                        presenter.deleteCard(cardNumber);
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }
            }).show(getChildFragmentManager(), "CancelUploadImageTag");
        }
    }

    @Override
    public void checkGdprForCard(Card card, boolean apiActive) {
        // Each overload passes exactly one of card and number and sets the other to null.
        checkGdpr(null, card, apiActive);
    }

    @Override
    public void checkGdprForCard(String cardNumber, boolean apiActive) {
        checkGdpr(cardNumber, null, apiActive);
    }

    private void checkGdpr(String cardNumber, Card card, boolean apiActive) {
        // With the consent API inactive, success is reported at once without any consent screen.
        // In both paths the card takes precedence over the number when both could be used.
        if (apiActive) {
            ConsentManagerFactory.get().start(getContext(), apiActive, getString(R.string.gdpr_variant_vvv),
                    new ConsentManager.Callback() {
                        @Override
                        public void notifyConsentGranted(String s, boolean b) {
                            // Re-attaches this view before reporting, since the presenter holds it
                            // only between onResume and onPause.
                            presenter.takeView(ManualActivationFragment.this);
                            if (card != null) {
                                presenter.gdprSuccess(card);
                            } else {
                                presenter.gdprSuccess(cardNumber);
                            }
                        }

                        @Override
                        public void notifyConsentDenied(String s, boolean b) {
                            // A denial is reported without re-attaching the view.
                            presenter.gdprDeclined();
                        }

                        @Override
                        public void notifyOnError(int i) {
                            // A consent error continues exactly like a grant.
                            presenter.takeView(ManualActivationFragment.this);
                            if (card != null) {
                                presenter.gdprSuccess(card);
                            } else {
                                presenter.gdprSuccess(cardNumber);
                            }
                        }

                        @Override
                        public boolean userRequestsContact(String email) {
                            // Builds a support mail whose body carries a fixed version string, the
                            // Android release, the manufacturer, the product and the real screen
                            // size, for example 1080x2340. It returns true after starting the
                            // chooser.
                            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                            Point size = new Point();
                            wm.getDefaultDisplay().getRealSize(size);
                            String bildschirmGroesse = size.x + "x" + size.y;
                            Intent intent= Intent.createChooser(
                                    new Intent(Intent.ACTION_SENDTO)
                                            .setData(Uri.parse("mailto:"))
                                            .putExtra(Intent.EXTRA_EMAIL, new String[]{email})
                                            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.consent_contact_email_subject))
                                            .putExtra(Intent.EXTRA_TEXT, getString(R.string.consent_contact_email_body,
                                                    "4.5", Build.VERSION.RELEASE,
                                                    Build.MANUFACTURER, Build.PRODUCT,
                                                    bildschirmGroesse)),
                                    getString(R.string.consent_contact_email_chooser_title)
                            );
                            startActivity(intent);
                            return true;
                        }

                        @Override
                        public void notifyPrivacyPoliciesSet(java.util.List<GdprNetwork> list) {

                        }
                    });
        } else {
            if (card != null) {
                presenter.gdprSuccess(card);
            } else {
                presenter.gdprSuccess(cardNumber);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image upload request is forwarded; the raw result code goes to the presenter
        // unchanged.
        if (requestCode == IMAGE_UPLOAD_RESULT_CODE) {
            presenter.verifyCardAgain(resultCode);
        }
    }

    // region UI EVENTS

    @OnClick(R.id.input_birthday)
    protected void onClickedBirthday(View v) {
        presenter.openDatePicker();
    }

    @OnClick(R.id.action_login)
    protected void onClickedLogin(View v) {

        // Validation order: an empty card number marks that field and stops, and only then is the
        // birthday checked.
        if (TextUtils.isEmpty(cardInput.getText().toString())) {
            cardInput.setError(getString(R.string.vvv_activation_manual_card_input_error));
            return;
        }

        if (TextUtils.isEmpty(birthdayInput.getText().toString())) {
            // An empty birthday shows a platform alert instead of a field error, and only while
            // the fragment is visible.
            if (isAdded() && !isDetached() && isVisible() && getContext() != null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                alertDialogBuilder.setTitle(getString(R.string.vvv_activation_manual_birthday_input_error));
                alertDialogBuilder.setMessage(getString(R.string.vvv_activation_manual_birthday_input_error_message));
                alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), null);
                alertDialogBuilder.show();
            }

            return;
        }

        // Both values go to the presenter as raw text, with no trimming or format check here.
        presenter.login(cardInput.getText().toString(), birthdayInput.getText().toString());
    }

    @OnClick(R.id.action_back)
    protected void onClickedBack(View v) {

        if (getActivity() != null) {
            // Back is delegated to the activity; without one, the tap is ignored.
            getActivity().onBackPressed();
        }
    }

    // endregion

}
