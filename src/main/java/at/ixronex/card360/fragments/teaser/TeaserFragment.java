/*
 * Shows the teaser header and forwards its clicks to a presenter, which decides which sections are
 * visible and fills them. Each fragment builds its own presenter when it is constructed, and
 * newInstance stores the mode and listener on it. The presenter holds the fragment as its view
 * only between onResume and onPause, so the header is rendered again on every resume and an update
 * made while paused reaches no view.
 */
package at.ixronex.card360.fragments.teaser;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.CustomTextViewRegular;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class TeaserFragment extends Fragment implements TeaserContract.View {

    private static final String TAG = "TeaserFragment";
    /**
     * getInstance always builds a new presenter, so the mode and listener belong to this fragment
     * alone.
     */
    private final TeaserContract.Presenter presenter = TeaserPresenter.getInstance();

    @BindView(R.id.ll_not_logged_in_view)
    protected View notLoggedInView;

    @BindView(R.id.ll_logged_in_view)
    protected View loggedInView;

    @BindView(R.id.container_no_cards_activated)
    protected View noCardsActivated;

    @BindView(R.id.container_order_aha_card_teaser)
    protected View orderAhaCardTeaserContainer;

    @BindView(R.id.riv_avatar)
    protected RoundedImageView rivAvatar;

    @BindView(R.id.ctvbsb_xp_points_total)
    protected CustomTextViewBloggerSansBold ctvbsbPointsTotal;

    @BindView(R.id.ctvbsb_xp_points)
    protected CustomTextViewBloggerSansBold ctvbsbPoints;

    @BindView(R.id.ctvbsb_xp_points_label)
    protected CustomTextViewBloggerSansBold ctvbsbPointsLabel;

    @BindView(R.id.ctvbsb_wellcome_name)
    protected CustomTextViewBloggerSansBold ctvbsbWelcomeFirstname;

    @BindView(R.id.ctvbsb_organizations_names)
    protected CustomTextViewRegular ctvbOrganizationsNames;

    @BindView(R.id.ctvb_proceed_to_login)
    protected View loginAhaCardBtn;


    @BindView(R.id.icon_aha)
    protected ImageView ahaIcon;

    /**
     * Mode and listener are kept only in the presenter, not in fragment arguments.
     */
    public static TeaserFragment newInstance(int type, HeaderInteractionListener listener) {
        TeaserFragment fragment = new TeaserFragment();
        fragment.presenter.setTypeAndListener(type, listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.header_news, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching the view makes the presenter render the header for the current mode at once.
        presenter.takeView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, presenter callbacks that arrive, such as the card check result, find a
        // null view and do nothing.
        presenter.dropView();
    }

    @Override
    public void showActivateAhaCardView(final boolean visibility) {
        notLoggedInView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoggedInView(final boolean visibility) {
        loggedInView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showActivateCardsView(boolean visibility) {
        noCardsActivated.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showOrderAhaCardView(boolean visibility) {
        orderAhaCardTeaserContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProfileImage(String profileImageUrl) {

        Log.v(TAG, "[setProfileImage] load imageUrl: " + profileImageUrl);
        String url;
        // An empty or null URL shows the bundled placeholder avatar and starts no network request.
        if (TextUtils.isEmpty(profileImageUrl)) {
            Picasso.get().load(R.drawable.mockup_avatar).into(rivAvatar);
            return;
        } else {
            url = profileImageUrl;
        }

        // The memory cache is neither read nor written and the disk cache is skipped, so a photo
        // replaced under the same URL is fetched again; a failed load shows the placeholder.
        Picasso.get()
                .load(url)
                .error(R.drawable.mockup_avatar)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(rivAvatar);
    }

    @Override
    public void setPointsUnder24(String totalPoints, String availablePoints) {
        ctvbsbPointsTotal.setText(totalPoints);
        ctvbsbPoints.setText(availablePoints);

        // The label is set only while attached to an activity; otherwise it keeps its old text,
        // while both point values are still updated.
        if (isAdded() && getActivity() != null) {
            ctvbsbPointsLabel.setText(R.string.pts_verfugbar);
        }
    }

    @Override
    public void setPointsOver24(String totalPoints) {
        ctvbsbPointsTotal.setText(totalPoints);
        // Over 24 the second field shows a fixed string instead of available points, e.g. a total
        // of 350 gives "350" beside that string.
        ctvbsbPoints.setText(R.string.over_24);

        if (isAdded() && getActivity() != null) {

            ctvbsbPointsLabel.setText(R.string.edition);
        }
    }

    @Override
    public void setFirstName(String firstName) {

        // getString needs an attached fragment, so while detached the greeting is left unchanged.
        if (isAdded() && getActivity() != null) {
            ctvbsbWelcomeFirstname.setText(getString(R.string.hallo, firstName));

        }
    }

    @Override
    public void setOrganisationName(String organisation) {
        ctvbOrganizationsNames.setText(organisation);
    }

    @Override
    public void showActionBtn(boolean visibility) {
        loginAhaCardBtn.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroyMe();
    }

    @OnClick(R.id.ctvb_proceed_to_login)
    protected void onClickedLogin() {
        presenter.navigateToLogin();
    }

    @OnClick(R.id.ll_container_avaible_points)
    protected void onClickedAvailablePoints() {
        presenter.goToRewards();
    }

    @OnClick(R.id.ll_container_all_points)
    protected void onClickedAllPoints() {
        presenter.openUserExperience();
    }

    @OnClick(R.id.btn_activate)
    protected void onClickedActivateCards() {
        presenter.activateCard();
    }

    /**
     * Switches the mode at runtime; the presenter re-renders at once only while the fragment is
     * resumed, otherwise the new mode is used at the next onResume.
     */
    public void update(int type) {
        presenter.reload(type);
    }

    /**
     * Implemented by the host to handle the navigation the header asks for; the presenter calls it
     * for the login, activate, points and rewards clicks.
     */
    public interface HeaderInteractionListener {

        void onProceedToLogin(int type);

        void onOpenUserExperience();

        void onGoToRewards();

    }
}
