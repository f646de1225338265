/*
 * Defines the two halves of the manual card activation screen: a View that only displays states
 * and dialogs, and a Presenter that receives the user's input and choices. The presenter drives
 * the view through its show methods. The view sends dialog choices back through calls such as
 * retryLoginWithForce, deleteCard, verifyCardAgain and the gdpr callbacks.
 */
package at.ixronex.card360.activation.manual;

import at.ixronex.card360.models.Card;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.Date;

public interface ManualActivationContract {

    interface View extends BaseView<Presenter> {
        void showLoadingView(boolean enabled);
        void showActivationSuccess(Card card, boolean withForce);
        void showActivationFailure(Integer errorCode, String message);
        void showActivationNotAllowed();
        void showImageMissingDialog(String cardNumber);
        void showNoConnectionDialog();
        void showDatePicker(Date date);
        void showActivateCardOnThisDeviceDialog(String cardNumber);
        void showInvalidCredentialsDialog();
        void showInternalErrorDialog();
        void showCredentialsInvalidDialog();
        void startImageUploadActivityForResult(String cardNumber);
        void pictureUploadCanceled();
        /**
         * Each overload carries either a bare card number or a full card. The matching gdprSuccess
         * overload receives the same kind back.
         */
        void checkGdprForCard(String cardNumber, boolean apiActive);
        void checkGdprForCard(Card card, boolean apiActive);
    }

    interface Presenter extends BasePresenter<View> {
        void openDatePicker();
        void setSelectedDate(Date selectedDate);
        void login(String cardNumber, String birthday);
        void retryLoginWithForce();
        void deleteCard(String cardNumber);
        void verifyCardAgain(int imageResultCode);
        void gdprDeclined();
        void gdprSuccess(String cardNumber);
        void gdprSuccess(Card card);
        void retryLogin();
    }
}
