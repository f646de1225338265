/*
 * Defines the two sides of the teaser header: a view that toggles its sections and fills profile
 * and points fields, and a presenter that takes the view's clicks and decides what it shows. Two
 * header modes choose between a header that depends on the user and a fixed order teaser.
 */
package at.ixronex.card360.fragments.teaser;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

public interface TeaserContract {

    /**
     * Mode values passed to setTypeAndListener and reload; HOME is the mode a new presenter starts
     * with.
     */
    @interface TeaserType {
        int HOME = 0;
        int ORDER = 1;
    }

    interface View extends BaseView<Presenter> {

        void showActivateAhaCardView(boolean visibility);

        void showLoggedInView(boolean visibility);

        void showActivateCardsView(boolean visibility);

        void showOrderAhaCardView(boolean visibility);

        void setProfileImage(String profileImageUrl);

        void setPointsUnder24(String totalPoints, String availablePoints);

        void setPointsOver24(String totalPoints);

        void setFirstName(String firstName);

        void setOrganisationName(String organisation);

        void showActionBtn(boolean visibility);
    }

    interface Presenter extends BasePresenter<View> {

        void activateCard();

        void navigateToLogin();

        void openUserExperience();

        void destroyMe();

        void goToRewards();

        void setTypeAndListener(int type, TeaserFragment.HeaderInteractionListener listener);

        void reload(int type);
    }
}
