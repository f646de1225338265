package at.ixronex.card360.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.models.User;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.CustomTextViewRegular;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * The points header shared by the rewards and quests lists. Subclasses look up the header views
 * into the fields below and then call initHeader, which fills them for the logged user (or shows
 * the login view) and routes the header clicks to a ListHeaderListener.
 */
public abstract class HeaderFragment extends Fragment {

    protected TextView tvHeader;
    protected TextView tvPointsAvailableAmount;
    protected TextView tvPointsTotalAmount;
    protected TextView tvPointsAvailableLabel;
    protected TextView tvPointsTotalLabel;
    protected CustomTextViewRegular ctvUnder24;
    protected CustomTextViewBloggerSansBold ctvbProceedToLogin;
    protected LinearLayout llNotLoggedInView;
    protected LinearLayout llLoggedInView;
    protected LinearLayout llContainerPtsTotal;
    protected LinearLayout llContainerPtsAvailable;
    protected LinearLayout llMyObjectsAnchorContainer;
    protected ImageView ivArrowRight;
    protected View separator;
    protected RoundedImageView ivAvatar;

    private ListHeaderListener onListHeaderListener;

    public void setOnListHeaderListener(ListHeaderListener onListHeaderListener) {
        this.onListHeaderListener = onListHeaderListener;
    }

    /**
     * Header clicks go to the given fragment when it is a ListHeaderListener, otherwise to the
     * listener set with setOnListHeaderListener. The age note is shown only above the rewards,
     * which are for users up to 24. Does nothing before the header views are looked up.
     */
    protected void initHeader(Fragment fragment) {
        if (llLoggedInView == null || llNotLoggedInView == null) {
            return;
        }
        final ListHeaderListener listener = fragment instanceof ListHeaderListener ? (ListHeaderListener) fragment : onListHeaderListener;

        // 1 is the login step, as from the other login buttons.
        ctvbProceedToLogin.setOnClickListener(v -> {
            if (listener != null) listener.onProceedToLogin(1);
        });
        llContainerPtsAvailable.setOnClickListener(v -> {
            if (listener != null) listener.onGoToRewards();
        });
        llContainerPtsTotal.setOnClickListener(v -> {
            if (listener != null) listener.onProceedToUserExperiences();
        });
        llMyObjectsAnchorContainer.setOnClickListener(v -> {
            if (listener != null) listener.onGoToMyListClicked();
        });

        User user = AppUser.getInstance().getLoggedUser();
        if (user == null) {
            llLoggedInView.setVisibility(View.GONE);
            llNotLoggedInView.setVisibility(View.VISIBLE);
            tvHeader.setVisibility(View.GONE);
            ctvUnder24.setVisibility(fragment instanceof RewardsFragment ? View.VISIBLE : View.GONE);
            return;
        }

        llNotLoggedInView.setVisibility(View.GONE);
        llLoggedInView.setVisibility(View.VISIBLE);

        String organizations = user.getOrganizationsNamesStringForQuestAndRewardsHeader();
        tvHeader.setText(organizations);
        tvHeader.setVisibility(TextUtils.isEmpty(organizations) ? View.GONE : View.VISIBLE);

        tvPointsTotalAmount.setText(String.valueOf(user.getPointsTotal()));
        // Over 24 the available points give way to the edition label, as in the home header.
        if (user.isOver24()) {
            tvPointsAvailableAmount.setText(R.string.over_24);
            tvPointsAvailableLabel.setText(R.string.edition);
        } else {
            tvPointsAvailableAmount.setText(String.valueOf(user.getPoints()));
            tvPointsAvailableLabel.setText(R.string.pts_verfugbar);
        }

        setAvatar(TextUtils.isEmpty(user.getProfilePhoto()) ? user.getPhoto() : user.getProfilePhoto());
    }

    private void setAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            Picasso.get().load(R.drawable.mockup_avatar).into(ivAvatar);
            return;
        }
        Picasso.get()
                .load(url)
                .error(R.drawable.mockup_avatar)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(ivAvatar);
    }

    interface ListHeaderListener {
        void onProceedToLogin(int requestCode);

        void onProceedToUserExperiences();

        void onGoToRewards();

        void onGoToMyListClicked();
    }
}
