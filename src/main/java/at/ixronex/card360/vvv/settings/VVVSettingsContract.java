/*
 * Pairs the settings presenter, which handles link actions and logout, with the view it reports
 * logout progress and outcome to.
 */
package at.ixronex.card360.vvv.settings;

import at.ixronex.card360.models.Card;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

public interface VVVSettingsContract {

    interface Presenter extends BasePresenter<View> {

        void setCard(Card card);

        void openContact();

        void openFeedback();

        void openInfo();

        void openClevvverApp();

        void openPrivacy();

        void openImprint();

        void logout();

    }

    interface View extends BaseView<Presenter> {

        void showLogoutSuccess();

        /**
         * Gets the use case's error code and message, or -1 and an empty string for a replayed
         * failure.
         */
        void showLogoutFailed(Integer errorCode, String message);

        void showProgress();

        void hideProgress();

    }

}
