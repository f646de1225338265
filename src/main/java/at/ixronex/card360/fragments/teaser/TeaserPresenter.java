/*
 * Decides which header sections the teaser view shows for the current mode and login state, and
 * passes the view's clicks on to the host's listener. takeView and reload render the same way:
 * HOME fills the header from the logged-in user or, when there is none, asks through a use case
 * whether a card exists; ORDER hides all but the order teaser. The view field is shared with that
 * use case callback and is null while no view is attached.
 */
package at.ixronex.card360.fragments.teaser;

import android.text.TextUtils;

import at.ixronex.card360.domain.vvvcard.DoesVVVCardExist;
import at.ixronex.card360.models.User;
import at.ixronex.card360.util.AppUser;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

public class TeaserPresenter implements TeaserContract.Presenter {

    /**
     * Set on each HOME render from whether AppUser returns a logged user.
     */
    private boolean isUserLoggedIn = false;

    private int type = TeaserContract.TeaserType.HOME;

    private TeaserContract.View view;

    private TeaserFragment.HeaderInteractionListener interactionListener;

    public static TeaserPresenter getInstance() {
        return new TeaserPresenter();
    }

    @Override
    public void destroyMe() {

    }

    @Override
    public void activateCard() {
        // Passes 0, while navigateToLogin passes 1, to the same listener callback.
        interactionListener.onProceedToLogin(0);
    }

    @Override
    public void navigateToLogin() {
        if (interactionListener != null)
            interactionListener.onProceedToLogin(1);
    }

    @Override
    public void openUserExperience() {
        interactionListener.onOpenUserExperience();
    }

    @Override
    public void goToRewards() {
        interactionListener.onGoToRewards();
    }

    /**
     * Only stores the values; nothing is rendered until takeView or reload.
     */
    @Override
    public void setTypeAndListener(int type, TeaserFragment.HeaderInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
        this.type = type;
    }

    @Override
    public void reload(int type) {
        this.type = type;
        // Same branching as takeView; a mode other than HOME or ORDER changes nothing on screen.
        if (this.type == TeaserContract.TeaserType.HOME) {
            updateHeaderViewForLoggedUser();
            if (view != null) {
                view.showActionBtn(true);
            }
        } else if (this.type == TeaserContract.TeaserType.ORDER) {
            if (view != null) {
                view.showActivateAhaCardView(false);
                view.showLoggedInView(false);
                view.showActivateCardsView(false);
                view.showActionBtn(false);
                view.showOrderAhaCardView(true);
            }
        }
    }

    @Override
    public void takeView(TeaserContract.View view) {
        this.view = view;

        if (this.type == TeaserContract.TeaserType.HOME) {
            updateHeaderViewForLoggedUser();
            if (view != null) {
                view.showActionBtn(true);
            }
        } else if (this.type == TeaserContract.TeaserType.ORDER) {
            view.showActivateAhaCardView(false);
            view.showLoggedInView(false);
            view.showActivateCardsView(false);
            view.showActionBtn(false);
            view.showOrderAhaCardView(true);
        }
    }

    @Override
    public void dropView() {
        this.view = null;
    }

    private void updateHeaderViewForLoggedUser() {
        if (view == null) {
            return;
        }

        if (type == TeaserContract.TeaserType.HOME) {
            User user = AppUser.getInstance().getLoggedUser();
            isUserLoggedIn = user != null;

            if (isUserLoggedIn) {
                showLoggedInHeaders(user);
                return;
            }

            showLoggedOutHeaders();
        }
    }

    private void showLoggedInHeaders(final User user) {
        // This runs only for a logged-in user, so these calls show the logged-in section and hide
        // both activation sections.
        view.showActivateCardsView(!isUserLoggedIn);
        view.showLoggedInView(isUserLoggedIn);
        view.showActivateAhaCardView(!isUserLoggedIn);
        view.showOrderAhaCardView(false);

        // An empty profile photo falls back to the user's other photo field, e.g. profilePhoto ""
        // and photo "a.jpg" loads "a.jpg".
        view.setProfileImage(TextUtils.isEmpty(user.getProfilePhoto()) ? user.getPhoto() : user.getProfilePhoto());
        // Under 24 both values are shown, e.g. pointsTotal 120 and points 45 become "120" and
        // "45"; over 24 only the total is shown.
        if (!user.isOver24()) {
            view.setPointsUnder24(String.valueOf(user.getPointsTotal()), String.valueOf(user.getPoints()));
        } else {
            view.setPointsOver24(String.valueOf(user.getPointsTotal()));
        }

        view.setFirstName(user.getFirstname());
        view.setOrganisationName(user.getOrganizationsNamesString());
    }

    private void showLoggedOutHeaders() {
        // The card check answers through a callback, which may come after the view was dropped;
        // that is why each branch checks for a null view.
        UseCaseHandler.getInstance().execute(new DoesVVVCardExist(), new DoesVVVCardExist.RequestValues(), new UseCase.UseCaseCallback<DoesVVVCardExist.ResponseValues>() {
            @Override
            public void onSuccess(DoesVVVCardExist.ResponseValues response) {
                if (view == null) {
                    return;
                }

                // A found card shows the activate-aha section and hides the activate-cards
                // section; no card does the opposite.
                view.showActivateCardsView(!response.vvvExists);
                view.showLoggedInView(false);
                view.showActivateAhaCardView(response.vvvExists);

                view.showOrderAhaCardView(false);
            }

            @Override
            public void onError(DoesVVVCardExist.ResponseValues response) {
                if (view == null) {
                    return;
                }

                // On failure the header shows the activate-cards section, as if no card existed.
                view.showActivateCardsView(true);
                view.showLoggedInView(false);
                view.showActivateAhaCardView(false);

                view.showOrderAhaCardView(false);
            }
        });
    }
}
