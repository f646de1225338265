/*
 * Pairs the order screen's view and presenter: the presenter receives cancel and order actions and
 * drives the view through progress, error, information-dialog and finish callbacks.
 */
package at.ixronex.card360.orderahacard;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

public interface OrderAhaCardContract {

    interface View extends BaseView<Presenter> {

        void finish();

        void showOrderGeneralError(Integer errorCode);

        void showProgress();

        void hideProgress();

        void showDialogWithFurtherInformation();
    }

    interface Presenter extends BasePresenter<View> {

        void handleCancel();

        void handleOrderCard(String cardNumber, String birthday, String mail, String phone);

    }

}
