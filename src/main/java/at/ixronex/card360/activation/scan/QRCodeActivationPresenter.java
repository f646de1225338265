/*
 * Drives card activation from a scanned QR code or typed credentials. It parses the barcode JSON
 * and requests the card through GetVVVCard, then hands the result to the view for a GDPR check.
 * After that it stores the card locally and checks it with IsVVVCardActive, which leads to image
 * upload, a reload, success or failure. Use-case callbacks may arrive after the view was dropped;
 * they then set flags that takeView replays when a view attaches again. Card number, birthday and
 * the card awaiting an image upload are kept in fields between calls, and flags stop a second code
 * or a second verification from starting while one is running.
 */
package at.ixronex.card360.activation.scan;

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
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.util.AppUtil;
import at.ixronex.card360.util.VVVUtil;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

/**
 * Main presenter for the activation of a SLF card
 */

public class QRCodeActivationPresenter implements QRCodeActivationContract.Presenter {

    private static final String TAG = "QRActivationPresenter";

    private QRCodeActivationContract.View view = null;

    /**
     * Credentials from the last login call, reused by the retry methods, the dialogs and
     * reloadCard; they are stored even when empty, so the retries then return early too.
     */
    private String cardNumber;
    private String birthday;
    /**
     * Whether the last GetVVVCard request was forced; passed on unchanged to
     * showActivationSuccess.
     */
    private boolean force;
    /**
     * Pending activity result. 2 matches neither Activity.RESULT_OK (-1) nor RESULT_CANCELED (0),
     * so it means nothing is pending; verifyCardAgain parks RESULT_CANCELED here when no view is
     * attached.
     */
    private int resultCode = 2;

    /**
     * Card kept while the image upload activity runs, so verifyCardAgain can verify or delete it
     * when the result comes back.
     */
    private Card card;

    /**
     * True until a GDPR check has been requested, so only that first check is forced; gdprDeclined
     * sets it back to true.
     */
    private boolean forceGdprShow = true;

    /**
     * Returns a new presenter on every call, so callers never share state through it.
     */
    public static QRCodeActivationPresenter get() {
        return new QRCodeActivationPresenter();
    }

    /**
     * Set while an IsVVVCardActive request runs, so a second verifyVVVCard call returns before
     * inserting the card again.
     */
    private boolean isVerifying = false;

    /**
     * Set by callbacks that finish while no view is attached, so takeView can hide the loading
     * view that was left showing.
     */
    private boolean hideProgress = false;

    /**
     * Set when getVVVCard starts and cleared only by readyToHandleNewQRCode; meanwhile repeated
     * detections of a code are ignored.
     */
    private boolean handlesCurrentlyCode = false;
    /**
     * Deferred message from reloadCard for error 102, shown and cleared by takeView.
     */
    private boolean showActivationNotAllowed = false;

    @Override
    public void barcodeDetected(Barcode barcode) {
        Log.v(TAG, "[barcodeDetected] barcode: " + barcode.rawValue);
        // Gson parse failures, or a null result from empty input failing on field access, land in
        // the catch and show the scan error.
        try {
            if (handlesCurrentlyCode) {
                return;
            }
            // extract the cardNumber and bday
            VVVInfo vvvInfo = new Gson().fromJson(barcode.rawValue, VVVInfo.class);
            // If either JSON key is missing, login returns before getVVVCard sets
            // handlesCurrentlyCode, so the next detection is handled again.
            login(vvvInfo.cardNumber, vvvInfo.bDate);
        } catch (Exception e) {
            e.printStackTrace();
            if (view != null) {
                view.showScanError();
            }
        }
    }

    @Override
    public void takeView(QRCodeActivationContract.View view) {
        // Replays what happened while no view was attached, in this order: hide the loading view,
        // show the not-allowed message, then handle a pending cancelled result.
        this.view = view;

        if (hideProgress) {
            view.showLoadingView(false);
            hideProgress = false;
        }

        if (showActivationNotAllowed) {
            view.showActivationNotAllowed();
            showActivationNotAllowed = false;
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            // The sentinel is restored first; with the view now set, verifyCardAgain deletes the
            // card and logs out instead of parking the result again.
            resultCode = 2;
            verifyCardAgain(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void dropView() {
        this.view = null;
    }

    @Override
    public void login(String cardNumber, String birthday) {
        this.cardNumber = cardNumber;
        this.birthday = birthday;

        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(birthday)) {
            return;
        }

        // login sends false as the last request flag while both retries send true; only
        // retryLoginWithForce also sets force.
        force = false;
        getVVVCard(new GetVVVCard.RequestValues(cardNumber, birthday, AppUtil.getDeviceId(), force, false));
    }

    @Override
    public void retryLogin() {
        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(birthday)) {
            return;
        }

        force = false;

        getVVVCard(new GetVVVCard.RequestValues(cardNumber, birthday, AppUtil.getDeviceId(), force, true));
    }

    @Override
    public void retryLoginWithForce() {
        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(birthday)) {
            return;
        }

        force = true;

        getVVVCard(new GetVVVCard.RequestValues(cardNumber, birthday, AppUtil.getDeviceId(), force, true));
    }

    @Override
    public void verifyCardAgain(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // Relies on card having been set by an earlier image-upload branch; with card still
            // null this line throws.
            CardId cardId = CardId.get(CardType.SLF.getType(), card.getCardId());

            verifyVVVCard(card, cardId);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (view == null) {
                this.resultCode = resultCode;
            } else {
                // Deletes the stored card by its id, then logs out; logout reads the card field
                // and does nothing if it is null.
                deleteCard(card.getCardId());
                logout();
            }
        }
    }

    private void logout() {
        if (card == null) {
            return;
        }

        LogoutVVVCard.RequestValues request = new LogoutVVVCard.RequestValues(card.getCardId(), AppUtil.getDeviceId());

        // Success and error both report pictureUploadCancelled, so the logout outcome never
        // changes what the view shows.
        UseCaseHandler.getInstance().execute(new LogoutVVVCard(), request, new UseCase.UseCaseCallback<LogoutVVVCard.ResponseValues>() {
            @Override
            public void onSuccess(LogoutVVVCard.ResponseValues response) {
                if (view == null) {
                    return;
                }

                view.pictureUploadCancelled();
            }

            @Override
            public void onError(LogoutVVVCard.ResponseValues response) {
                if (view == null) {
                    return;
                }
                // something went wrong
                view.pictureUploadCancelled();
            }
        });
    }

    private void getVVVCard(final GetVVVCard.RequestValues request) {
        if (view != null) {
            view.showLoadingView(true);
        }
        // Stays set after success and error alike; only readyToHandleNewQRCode clears it.
        handlesCurrentlyCode = true;

        UseCaseHandler.getInstance().execute(new GetVVVCard(), request, new UseCase.UseCaseCallback<GetVVVCard.ResponseValues>() {
            @Override
            public void onSuccess(GetVVVCard.ResponseValues response) {

                Log.i("GetVVVCard", "SUCCESS!!!");

                // Without a view only the spinner is deferred through hideProgress; the GDPR check
                // itself is not replayed by takeView.
                if (view == null) {
                    hideProgress = true;
                    return;
                }

                view.showLoadingView(false);

                view.checkGdprForCard(response.card, forceGdprShow);

                // Cleared after the first check, so later logins pass false unless gdprDeclined
                // re-arms it.
                forceGdprShow = false;
            }

            @Override
            public void onError(GetVVVCard.ResponseValues response) {

                Log.i("GetVVVCard", "Fail!!!!!" + response.errorMessage);
                if (view == null) {
                    hideProgress = true;
                    return;
                }

                view.showLoadingView(false);

                // Maps server error codes to dialogs, e.g. 20 gives the invalid-credentials dialog
                // and an unlisted code such as 7 goes to showActivationFailure with its message;
                // 101 still leads to a GDPR check, but with only the card number.
                switch (response.errorCode) {
                    case -1:
                        view.showNoConnectionDialog();
                        break;
                    case 20:
                        view.showInvalidCredentialsDialog();
                        break;
                    case 80:
                        view.showCredentialsInvalidDialog();
                        break;
                    case 100:
                        view.showImageMissingDialog(cardNumber);
                        break;
                    case 101:
                        view.checkGdprForCard(cardNumber, forceGdprShow);
                        forceGdprShow = false;
                        break;
                    case 102:
                        view.showActivationNotAllowed();
                        break;
                    case 500:
                        view.showInternalErrorDialog();
                        break;
                    default:
                        view.showActivationFailure(response.errorCode, response.errorMessage);
                        break;
                }
            }
        });
    }

    private void verifyVVVCard(final Card card, final CardId cardId) {
        // A null card makes the whole method a no-op, leaving isVerifying and the loading view as
        // they were.
        if (card != null) {
            if (card.getCardId() == null || !card.getCardId().equals("")) {
                card.setCardId(cardId.id());
            }

            // Cards without a type are treated as SLF.
            if (TextUtils.isEmpty(card.getType())) {
                card.setType(CardType.SLF.getType());
            }
            // The guard comes after the id and type updates, so an overlapping call still changes
            // those fields on the given card but skips the insert and request.
            if (isVerifying) {
                return;
            }
            isVerifying = true;

            // The active check runs only when the local insert succeeds; otherwise activation
            // fails with code -1.
            if (Card360Application.getInstance().getDataProvider().insertCard(card)) {

                // The request carries the card id, device id, current time in milliseconds and the
                // card's status.
                IsVVVCardActive.RequestValues request = new IsVVVCardActive.RequestValues(card.getCardId(), AppUtil.getDeviceId(), System.currentTimeMillis(), card.getCardStatus());

                UseCaseHandler.getInstance().execute(new IsVVVCardActive(), request, new UseCase.UseCaseCallback<IsVVVCardActive.ResponseValues>() {
                    @Override
                    public void onSuccess(IsVVVCardActive.ResponseValues response) {
                        // Both outcomes clear the guard and write the card back to storage before
                        // the view is checked, so storage is updated even with no view attached.
                        isVerifying = false;
                        DataProvider.getInstance().updateCardById(CardType.SLF.getType(), card.getCardId(), card);

                        if (view == null) {
                            hideProgress = true;
                            return;
                        }

                        view.showLoadingView(false);
                        view.showActivationSuccess(card, cardNumber, birthday, force);
                    }

                    @Override
                    public void onError(IsVVVCardActive.ResponseValues response) {
                        isVerifying = false;
                        DataProvider.getInstance().updateCardById(CardType.SLF.getType(), card.getCardId(), card);

                        if (view == null) {
                            hideProgress = true;
                            // Without a view, the card is deleted unless the code is 100, 75, 426
                            // or 200, the same codes the switch below handles without deleting;
                            // nothing else is deferred for those codes.
                            if (response.errorCode != 100 && response.errorCode != 75
                                    && response.errorCode != 426 && response.errorCode != 200) {
                                // delete the card, so that it will not hinder further activations
                                deleteCard(card.getCardId());
                            }
                            return;
                        }

                        view.showLoadingView(false);

                        // Example: 75 asks to activate on this device and returns; 100 keeps the
                        // card and opens image upload; 426 reloads; 200 opens upload only for
                        // status 3, else reports success; anything else fails and deletes.
                        switch (response.errorCode) {
                            case 100:
                            case 75:
                                if (response.errorCode == 75) {
                                    view.showActivateCardOnThisDeviceDialog(cardNumber);

                                    return;
                                }
                                QRCodeActivationPresenter.this.card = card;

                                view.startImageUploadActivityForResult(card.getCardId());

                                break;
                            case 426:
                                reloadCard(card);
                                break;
                            case 200:
                                // Status 3 takes the same image-upload path as gdprSuccess(Card).
                                if (card.getCardStatus() == 3) {
                                    QRCodeActivationPresenter.this.card = card;

                                    view.startImageUploadActivityForResult(card.getCardId());
                                } else {
                                    view.showActivationSuccess(card, cardNumber, birthday, force);
                                }

                                break;
                            default:
                                // error during the verification process
                                view.showActivationFailure(response.errorCode, response.errorMessage);

                                // delete the card, so that it will not hinder further activations
                                deleteCard(card.getCardId());
                                break;
                        }
                    }
                });
            } else {
                // Cleared here because no request was started that could clear it later.
                isVerifying = false;

                if (view == null) {
                    hideProgress = true;
                    return;
                }

                view.showLoadingView(false);
                view.showActivationFailure(-1, "card is null");
            }
        }
    }

    private void reloadCard(final Card card) {
        if (view != null) {
            view.showLoadingView(true);
        }

        // The card id goes into the card-number slot, with the stored birthday, device id and both
        // flags true; the first callback handles the card request, the second the active check.
        VVVUtil.getVVVCardAgain(new GetVVVCard.RequestValues(
                card.getCardId(),
                birthday,
                AppUtil.getDeviceId(),
                true,
                true
        ), new UseCase.UseCaseCallback<GetVVVCard.ResponseValues>() {
            @Override
            public void onSuccess(GetVVVCard.ResponseValues response) {
                if (view != null) {
                    view.showLoadingView(false);
                    view.showActivationSuccess(card, cardNumber, birthday, force);
                } else {
                    hideProgress = true;
                }
            }

            @Override
            public void onError(GetVVVCard.ResponseValues response) {
                // 102 is the only get error with its own message; without a view both the message
                // and the spinner are deferred to takeView.
                if (response.errorCode == 102) {
                    if (view != null) {
                        view.showActivationNotAllowed();
                        view.showLoadingView(false);
                    } else {
                        hideProgress = true;
                        showActivationNotAllowed = true;
                    }
                    return;
                }

                if (view != null) {
                    view.showLoadingView(false);
                } else {
                    hideProgress = true;
                }

                // Uses the application context, so the toast shows whether or not a view is
                // attached.
                Toast.makeText(
                        Card360Application.getInstance(),
                        Card360Application.getInstance().getString(R.string.wallet_get_card_error, response.errorCode),
                        Toast.LENGTH_LONG
                ).show();
            }
        }, new UseCase.UseCaseCallback<IsVVVCardActive.ResponseValues>() {
            @Override
            public void onSuccess(IsVVVCardActive.ResponseValues response) {
                if (view != null) {
                    view.showLoadingView(false);
                    view.showActivationSuccess(card, cardNumber, birthday, force);
                } else {
                    hideProgress = true;
                }
            }

            @Override
            public void onError(IsVVVCardActive.ResponseValues response) {
                if (view != null) {
                    view.showLoadingView(false);
                    view.showActivationFailure(response.errorCode, response.errorMessage);
                } else {
                    hideProgress = true;
                }

                // Deletes by the stored cardNumber field rather than the card's id, after any
                // active-check error.
                QRCodeActivationPresenter.this.deleteCard(cardNumber);
            }
        });
    }

    @Override
    public void deleteCard(final String cardNumber) {
        // Fire-and-forget: the caller gets no result, success is only logged and failures are
        // dropped.
        DeleteVVVCard.RequestValues request = new DeleteVVVCard.RequestValues(cardNumber);
        UseCaseHandler.getInstance().execute(new DeleteVVVCard(), request, new UseCase.UseCaseCallback<DeleteVVVCard.ResponseValues>() {
            @Override
            public void onSuccess(DeleteVVVCard.ResponseValues response) {
                Log.v(TAG, "[deleteCard] cardNumber: " + cardNumber + ", successful");
            }

            @Override
            public void onError(DeleteVVVCard.ResponseValues response) {
                // errors are ignored
            }
        });
    }

    /**
     * Example: "12345678901A" is cut to "12345678901" and returns true; "1234567890" has 10 chars
     * and returns false; a null argument throws.
     */
    private boolean onlyNumbersFirstElevenChars(String number) {
        if (number.length() < 11) {
            return false;
        }

        number = number.substring(0, 11);

        return number.matches("[0-9]+");
    }

    @Override
    public void gdprSuccess(final Card card) {
        CardId cardId = CardId.get(CardType.SLF.getType(), card.getCardId());

        // Status 3 skips verification and goes straight to image upload, keeping the card for
        // verifyCardAgain; any other status is verified now.
        if (card.getCardStatus() == 3) {
            QRCodeActivationPresenter.this.card = card;

            view.startImageUploadActivityForResult(card.getCardId());
        } else {
            verifyVVVCard(card, cardId);
        }
    }

    @Override
    public void gdprSuccess(final String cardNumber) {
        // The Handler posts to the calling thread's looper; the view is checked only when the
        // runnable runs 200 ms later, since it may have been dropped meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                view.showActivateCardOnThisDeviceDialog(cardNumber);
            }
        }, 200);
    }

    @Override
    public void gdprDeclined() {
        // Deletes by the stored card number, re-arms the forced GDPR check for the next login and
        // lets new QR codes be handled.
        deleteCard(cardNumber);
        forceGdprShow = true;
        readyToHandleNewQRCode();
    }

    @Override
    public void readyToHandleNewQRCode() {
        handlesCurrentlyCode = false;
    }

    /**
     * Gson target for the QR payload, mapping JSON keys "cardnumber" and "bdate"; keys missing
     * from the JSON leave the fields null.
     */
    private class VVVInfo {
        @SerializedName("cardnumber")
        public String cardNumber;
        @SerializedName("bdate")
        public String bDate;
    }
}
