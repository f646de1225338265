/*
 * Declares the two sides of the QR code activation screen. The presenter receives scanned
 * barcodes, login attempts, dialog answers, consent results and the image upload result. The view
 * answers with a loading state, error and choice dialogs, the image upload flow, the consent check
 * and the success step. In the fragment, dialog buttons usually end by calling
 * readyToHandleNewQRCode, and checkGdprForCard leads back to the gdprSuccess overload that matches
 * its argument.
 */
package at.ixronex.card360.activation.scan;

import at.ixronex.card360.models.Card;

import com.google.android.gms.vision.barcode.Barcode;
import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

public interface QRCodeActivationContract {
    interface View extends BaseView<Presenter> {
        void showLoadingView(boolean show);

        void showActivateCardOnThisDeviceDialog(String cardNumber);

        void pictureUploadCancelled();

        void showImageMissingDialog(String cardNumber);

        void showInvalidCredentialsDialog();

        void showInternalErrorDialog();

        void showNoConnectionDialog();

        void showActivationFailure(Integer error, String message);

        void startImageUploadActivityForResult(String cardNumber);

        void showActivationSuccess(Card card, String cardNumber, String birthday, boolean addNonAnonymously);

        /**
         * Consent check for an activation that already has a Card; the fragment answers with
         * gdprSuccess(Card).
         */
        void checkGdprForCard(Card card, boolean gdprRequested);

        /**
         * Same check when only the card number is known; the fragment answers with
         * gdprSuccess(String).
         */
        void checkGdprForCard(String cardNumber, boolean gdprRequested);

        void showScanError();

        void showActivationNotAllowed();

        void showCredentialsInvalidDialog();
    }

    interface Presenter extends BasePresenter<View> {
        void barcodeDetected(Barcode qrCode);

        void login(String cardNumber, String birthday);

        void deleteCard(String cardNumber);

        void retryLoginWithForce();

        void retryLogin();

        void gdprSuccess(Card card);

        void gdprDeclined();

        /**
         * Receives the raw result code of the image upload activity started by the view.
         */
        void verifyCardAgain(int resultCode);

        void gdprSuccess(String cardNumber);

        /**
         * Called by the view after a dialog is answered so that another scanned code is handled.
         */
        void readyToHandleNewQRCode();
    }
}
