/*
 * Drives manual activation of a card from a card number and a birthday, and reports each outcome
 * to an attachable view. A login sends the first eleven digits to GetVVVCard. A found card goes to
 * the view's GDPR check, and the view answers through gdprSuccess or gdprDeclined. After consent,
 * a card either goes to image upload, whose result comes back through verifyCardAgain, or to
 * verifyVVVCard, which stores it locally and asks IsVVVCardActive. Callbacks can finish while no
 * view is attached, so they set flags (hideProgress, showActivationNotAllowed, resultCode) that
 * takeView replays. The remembered card, number, birthday and force flag carry state between these
 * steps.
 */
package at.ixronex.card360.activation.manual;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.domain.vvvcard.DeleteVVVCard;
import at.ixronex.card360.domain.vvvcard.GetVVVCard;
import at.ixronex.card360.domain.vvvcard.IsVVVCardActive;
import at.ixronex.card360.domain.vvvcard.LogoutVVVCard;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.factory.DataFactory;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.util.AppUtil;
import at.ixronex.card360.util.VVVUtil;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

import java.util.Date;

public class ManualActivationPresenter implements ManualActivationContract.Presenter {

    private static final String TAG = "ManualActvtionPresenter";
    private ManualActivationContract.View view;
    /**
     * Starts at the current time and is only read by openDatePicker; login takes its date as a
     * string, not from this field.
     */
    private Date selectedDate = new Date();
    /**
     * Starts at 2, which is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so takeView replays
     * nothing until a cancel is stored; takeView resets it to 2 after replaying.
     */
    private int resultCode = 2; // also holds the error code of a failed GetVVVCard call
    /**
     * Card awaiting an image upload or being verified; verifyCardAgain and logout read it, so it
     * must be set before the upload result arrives.
     */
    private Card card;
    /**
     * Sent as the force flag of GetVVVCard and later handed to showActivationSuccess, so a success
     * reports whether the forced retry produced it.
     */
    private boolean force = false;
    /**
     * Remembered from the last login so retries and reloadCard can resend it without user input.
     */
    private String birthday;
    /**
     * Remembered even when validation fails, so retries reuse it and gdprDeclined deletes by it.
     */
    private String cardNumber;
    /**
     * True until a card is first handed to the view's GDPR check, then false; gdprDeclined sets it
     * back so the next attempt forces the check again.
     */
    private boolean forceGdprShow = true;
    /**
     * Set when a callback finishes with no view attached; takeView then hides the loading view
     * once and clears it.
     */
    private boolean hideProgress = false;
    /**
     * Set only by reloadCard's error path for code 102 when no view is attached; takeView shows
     * the dialog once and clears it.
     */
    private boolean showActivationNotAllowed = false;


    /**
     * Each call builds a fresh presenter, so no state is shared between instances.
     */
    public static ManualActivationPresenter get() {
        return new ManualActivationPresenter();
    }

    @Override
    public void openDatePicker() {
        if (view == null) return;

        view.showDatePicker(selectedDate);
    }

    @Override
    public void setSelectedDate(Date date) {
        this.selectedDate = date;
    }

    @Override
    public void login(String card, String date) {
        // Stored before any check, so a later retry uses these values even if this attempt is
        // rejected.
        this.cardNumber = card;
        this.birthday = date;

        // If either value is empty nothing happens at all: no dialog and no loading view.
        if (!TextUtils.isEmpty(card) && !TextUtils.isEmpty(date)) {
            // first 11 chars need to be numbers
            if (!onlyNumbersFirstElevenChars(card)) {
                view.showInvalidCredentialsDialog();
                return;
            }
            force = false;

            // Only the first eleven characters are sent; for "12345678901AB" the request carries
            // "12345678901". Login passes false as the last flag, both retries pass true.
            getVVVCard(new GetVVVCard.RequestValues(
                    card.substring(0,11),
                    date,
                    AppUtil.getDeviceId(),
                    force,
                    false
            ));
        }
    }

    @Override
    public void retryLogin() {
        // Same as login but reads the remembered number and birthday and sets the last request
        // flag to true.
        if (!TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(birthday)) {
            // first 11 chars need to be numbers
            if (!onlyNumbersFirstElevenChars(cardNumber)) {
                view.showInvalidCredentialsDialog();
                return;
            }
            force = false;

            getVVVCard(new GetVVVCard.RequestValues(
                    cardNumber.substring(0,11),
                    birthday,
                    AppUtil.getDeviceId(),
                    force,
                    true
            ));
        }
    }

    @Override
    public void retryLoginWithForce() {
        if (!TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(birthday)) {
            // first 11 chars need to be numbers
            if (!onlyNumbersFirstElevenChars(cardNumber)) {
                view.showInvalidCredentialsDialog();
                return;
            }
            // The only path that sets force to true, so later success callbacks report a forced
            // activation.
            force = true;

            getVVVCard(new GetVVVCard.RequestValues(
                    cardNumber.substring(0,11),
                    birthday,
                    AppUtil.getDeviceId(),
                    force,
                    true
            ));
        }
    }

    @Override
    public void verifyCardAgain(int resultCode) {
        // RESULT_OK rebuilds the SLF card id from the remembered card and verifies it again, so
        // card must be non-null here.
        if(resultCode == Activity.RESULT_OK) {
            // card has been successfully uploaded
            CardId cardId = CardId.get(CardType.SLF.getType(), card.getCardId());
            verifyVVVCard(card, cardId);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // cancel uploading picture
            if ( view == null ) {
                // With no view the cancel is kept in resultCode, and the delete and logout wait
                // until takeView calls this method again.
                this.resultCode = resultCode;
                return;
            }
            // delete card
            deleteCard(card.getCardId());
            // do logout
            logout();
        }
    }


    private void logout() {
        // Without a remembered card there is nothing to log out and the view is not told.
        if (card == null) return;

        LogoutVVVCard.RequestValues requestValues =
                new LogoutVVVCard.RequestValues(
                        card.getCardId(),
                        AppUtil.getDeviceId());

        // Both callbacks tell the view the same thing, so the cancel is reported whatever the
        // logout outcome.
        UseCaseHandler.getInstance().execute(new LogoutVVVCard(), requestValues,
                new UseCase.UseCaseCallback<LogoutVVVCard.ResponseValues>() {
                    @Override
                    public void onSuccess(LogoutVVVCard.ResponseValues response) {
                        if (view == null) return;

                        view.pictureUploadCanceled();
                    }

                    @Override
                    public void onError(LogoutVVVCard.ResponseValues response) {
                        if (view == null) return;

                        view.pictureUploadCanceled();
                    }
                });
    }


    @Override
    public void takeView(ManualActivationContract.View view) {
        // The view is stored before the replays below, because they call into it.
        this.view = view;
        // Replays a picture-upload cancel that arrived while no view was attached, once: the card
        // is deleted and logged out, and the view hears of it when the logout is answered.
        if ( resultCode == Activity.RESULT_CANCELED ) {
            resultCode = 2;
            verifyCardAgain(Activity.RESULT_CANCELED);
        }

        // Hides a loading view that a callback could not hide while detached.
        if ( hideProgress ) {
            this.view.showLoadingView(false);
            hideProgress = false;
        }

        if ( showActivationNotAllowed ) {
            this.view.showActivationNotAllowed();
            showActivationNotAllowed = false;
        }
    }

    @Override
    public void dropView() {
        // Pending callbacks keep running after this and record their outcome in the flags for the
        // next takeView.
        this.view = null;
    }

    // ==============================================
    // private methods
    // ==============================================

    private void getVVVCard(GetVVVCard.RequestValues requestValues) {

        // On success the loading view is not hidden here; the card goes straight to the view's
        // GDPR check.
        if ( view != null ) view.showLoadingView(true);

        UseCaseHandler.getInstance().execute(new GetVVVCard(), requestValues,
                new UseCase.UseCaseCallback<GetVVVCard.ResponseValues>() {
                    @Override
                    public void onSuccess(GetVVVCard.ResponseValues response) {
                        Log.i("GetVVVCard", "SUCCESS!!!");

                        if ( view == null ) {
                            hideProgress = true;
                            return;
                        }

                        // The card object from the response is passed, and only the first check of
                        // a session is forced.
                        view.checkGdprForCard(response.card, forceGdprShow);
                        forceGdprShow = false;
                    }

                    @Override
                    public void onError(final GetVVVCard.ResponseValues response) {
                        Log.i("GetVVVCard", "Fail!!!!! "
                                + response.errorMessage + ", code: " + response.errorCode);
                        // inform the user about the error

                        if ( view == null ) {
                            hideProgress = true;
                            // Other error outcomes are not replayed for a detached view; only the
                            // loading view is hidden on reattach.
                            resultCode = response.errorCode;
                            return;
                        }

                        view.showLoadingView(false);
                        // Each code picks one dialog; any code not listed falls to
                        // showActivationFailure with the server's message.
                        switch (response.errorCode) {
                            case 20:
                                // invalid credentials
                                view.showInvalidCredentialsDialog();
                                break;
                            case 80:
                                // credentials have been invalidated
                                view.showCredentialsInvalidDialog();
                                break;
                            case 100:
                                // image upload required
                                view.showImageMissingDialog(cardNumber);
                                break;
                            case 101:
                                // show the gdpr dialog for this card
                                view.checkGdprForCard(cardNumber, forceGdprShow);
                                forceGdprShow = false;
                                break;
                            case 102:
                                // activation not allowed error
                                view.showActivationNotAllowed();
                                break;
                            case 500:
                                view.showInternalErrorDialog();
                                break;
                            case -1:
                                // network error
                                view.showNoConnectionDialog();
                                break;
                            default:
                                view.showActivationFailure(response.errorCode, response.errorMessage);
                        }
                    }
                });
    }


    /**
     * A null card is ignored silently: no loading change and no message.
     */
    private void verifyVVVCard(final Card verifyCard, CardId cardId) {
        if (verifyCard != null) {

            card = verifyCard;
            if (card.getCardId() == null || !card.getCardId().equals("")) {
                // we need to set the cardId before app logic
                card.setCardId(cardId.id());
            }

            // no type set: treat as SLF card
            if (TextUtils.isEmpty(card.getType())) {
                // An empty type is filled in before the insert, so the stored card and later
                // deletes by type use SLF.
                card.setType(CardType.SLF.getType());
            }

            // If the local insert fails, the else branch reports failure with code -1 and no
            // server call is made.
            if (Card360Application.getInstance().getDataProvider().insertCard(card)) {
                // The check sends the card id, device id, current time in milliseconds and the
                // card's status.
                IsVVVCardActive.RequestValues requestValues
                        = new IsVVVCardActive.RequestValues(card.getCardId(),
                        AppUtil.getDeviceId(), System.currentTimeMillis(), card.getCardStatus());

                UseCaseHandler.getInstance()
                        .execute(new IsVVVCardActive(), requestValues,
                                new UseCase.UseCaseCallback<IsVVVCardActive.ResponseValues>() {
                                    @Override
                                    public void onSuccess(
                                            IsVVVCardActive.ResponseValues response) {

                                        // update card in database and show success
                                        // The local card is updated before any UI call, both on
                                        // success and on every error code.
                                        DataProvider.getInstance().updateCardById(
                                                CardType.SLF.getType(),
                                                verifyCard.getCardId(),
                                                verifyCard);

                                        if ( view == null ) {
                                            hideProgress = true;
                                            return;
                                        }

                                        view.showLoadingView(false);
                                        view.showActivationSuccess(
                                                verifyCard, force);

                                    }

                                    @Override
                                    public void onError(
                                            IsVVVCardActive.ResponseValues response) {

                                        // inform the user about the error

                                        DataProvider.getInstance().updateCardById(
                                                CardType.SLF.getType(),
                                                verifyCard.getCardId(),
                                                verifyCard);

                                        if ( view == null ) {
                                            hideProgress = true;
                                            // With no view, codes 200, 100, 75 and 426 keep the
                                            // card, but their follow-ups (upload, dialog, reload)
                                            // are neither run nor replayed; any other code removes
                                            // it both through DeleteVVVCard and from DataFactory.
                                            if (response.errorCode != 200 && response.errorCode != 100
                                                    && response.errorCode != 75 && response.errorCode != 426) {
                                                deleteCard(verifyCard.getCardId());
                                                DataFactory.getInstance().deleteCardById(verifyCard.getType(), verifyCard.getCardId());
                                            }
                                            return;
                                        }

                                        view.showLoadingView(false);

                                        switch (response.errorCode) {
                                            case 200:
                                                // Status 3 needs an image first, as in gdprSuccess;
                                                // the card is remembered so verifyCardAgain can
                                                // verify it after the upload.
                                                if ( verifyCard.getCardStatus() == 3 ) {
                                                    ManualActivationPresenter.this.card = verifyCard;
                                                    view.startImageUploadActivityForResult(verifyCard.getCardId());
                                                } else {
                                                    view.showActivationSuccess(
                                                            verifyCard, force);
                                                }
                                                break;
                                            case 100:
                                                // photo necessary
                                                ManualActivationPresenter.this.card = verifyCard;
                                                view.startImageUploadActivityForResult(verifyCard.getCardId());
                                                break;
                                            case 75:
                                                // credentials invalid on this device
                                                view.showActivateCardOnThisDeviceDialog(verifyCard.getCardId());
                                                break;
                                            case 426:
                                                // reload card, because card status has been changed
                                                reloadCard(verifyCard);
                                                break;
                                            default:
                                                view.showActivationFailure(
                                                        response.errorCode, response.errorMessage);
                                                // Removed only after the view is told, so the
                                                // failure message shows even though the card is
                                                // gone.
                                                deleteCard(verifyCard.getCardId());
                                                DataFactory.getInstance().deleteCardById(verifyCard.getType(), verifyCard.getCardId());
                                        }
                                    }

                                });
            } else {
                // Reached only when insertCard returns false for a non-null card.
                if ( view == null ) {
                    hideProgress = true;
                    return;
                }
                view.showLoadingView(false);
                view.showActivationFailure(-1, "card is null");
            }
        }
    }


    /*
     * Method reloads card, because card status has changed.
     * Uses the GetVVVCard and IsVVVCardActive use cases.
     */
    private void reloadCard(final Card card) {
        // Unlike getVVVCard, the request uses the card's own id, the remembered birthday, force
        // true and the last flag true.
        if (view != null) view.showLoadingView(true);
        // getVVVCardAgain takes two callbacks, one for the fetch and one for the activity check,
        // and every path below hides the loading view or flags it.
        VVVUtil.getVVVCardAgain(
                new GetVVVCard.RequestValues(card.getCardId(),
                        birthday,
                        AppUtil.getDeviceId(),
                        true,
                        true),
                new UseCase.UseCaseCallback<GetVVVCard.ResponseValues>() {
                    @Override
                    public void onSuccess(GetVVVCard.ResponseValues response) {
                        if (view != null) {
                            view.showLoadingView(false);
                            view.showActivationSuccess(card, force);
                        } else {
                            hideProgress = true;
                        }
                    }

                    @Override
                    public void onError(final GetVVVCard.ResponseValues response) {
                        // Code 102 is the only fetch error that gets its own dialog and is
                        // replayed by takeView when detached.
                        if (response.errorCode == 102) {
                            // activation not allowed
                            if (view != null) {
                                view.showActivationNotAllowed();
                                view.showLoadingView(false);
                            } else {
                                hideProgress = true;
                                showActivationNotAllowed = true;
                            }
                        } else {
                            if (view != null) {
                                view.showLoadingView(false);
                            } else {
                                hideProgress = true;
                            }
                            // TODO Refactor, this should be moved
                            Toast.makeText(
                                    Card360Application.getInstance(),
                                    Card360Application.getInstance().getString(
                                            R.string.wallet_get_card_error,
                                            response.errorCode),
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }

                },
                new UseCase.UseCaseCallback<IsVVVCardActive.ResponseValues>() {
                    @Override
                    public void onSuccess(IsVVVCardActive.ResponseValues response) {
                        if (view != null) {
                            view.showLoadingView(false);
                            view.showActivationSuccess(card, force);
                        } else {
                            hideProgress = true;
                        }
                    }

                    @Override
                    public void onError(IsVVVCardActive.ResponseValues response) {
                        // A failed activity check reports failure only when a view is attached.
                        if (view != null) {
                            view.showLoadingView(false);
                            view.showActivationFailure(response.errorCode, response.errorMessage);
                        } else {
                            hideProgress = true;
                        }
                        // The card is deleted whether or not a view is attached, so a detached
                        // failure still removes it.
                        deleteCard(card.getCardId());
                    }

                }
        );
    }


    @Override
    public void deleteCard(final String cardNumber) {
        DeleteVVVCard.RequestValues requestValues =
                new DeleteVVVCard.RequestValues(cardNumber);

        UseCaseHandler.getInstance().execute(new DeleteVVVCard(), requestValues,
                new UseCase.UseCaseCallback<DeleteVVVCard.ResponseValues>() {
                    @Override
                    public void onSuccess(DeleteVVVCard.ResponseValues response) {
                        Log.v(TAG, "[deleteCard] cardNumber: " + cardNumber + ", successful");
                    }

                    @Override
                    public void onError(DeleteVVVCard.ResponseValues response) {
                    }
                });
    }


    @Override
    public void gdprSuccess(Card verifyCard) {
        // check if image needs to be uploaded
        CardId cardId = CardId.get(CardType.SLF.getType(), verifyCard.getCardId());

        // Status 3 skips verification and goes to image upload first; verifyCardAgain then
        // continues once the upload returns.
        if (verifyCard.getCardStatus() == 3) {
            card = verifyCard;
            view.startImageUploadActivityForResult(verifyCard.getCardId());
        } else {
            // normal verifyCard call
            verifyVVVCard(verifyCard, cardId);
        }
    }

    @Override
    public void gdprSuccess(final String cardNumber) {
        // show message on this device card
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == null) return;
                view.showActivateCardOnThisDeviceDialog(cardNumber);
            }
        }, 200);
    }

    @Override
    public void gdprDeclined() {
        // delete card
        deleteCard(cardNumber);
        // Reset so the next attempt forces the GDPR check again.
        forceGdprShow = true;
    }


    /**
     * Input shorter than eleven characters fails; otherwise only the first eleven must all be
     * digits, so "12345678901XYZ" passes and "1234567890A" fails.
     */
    private boolean onlyNumbersFirstElevenChars(String cardNumber) {
        if(cardNumber.length() < 11)
            return false;

        String firstElevenDigits = cardNumber.substring(0,11);
        return firstElevenDigits.matches("[0-9]+");
    }




}
