/*
 * Shows one reward passed in as JSON in the fragment arguments, fills in its title, points,
 * description, sponsor and validity text, and styles the screen by the reward's status. Tapping
 * the buy view opens a confirmation dialog when the device is online. Confirming sends a redeem
 * request with this fragment as its listener, and the request answers through onRewardRedeemed or
 * onRedeemRewardError. On success the screen either shows the reward's code, or shows the redeem
 * time, spins the logo and runs a countdown driven by a main-thread Handler. The window is marked
 * secure while the fragment is started so its content cannot be captured, and the flag is cleared
 * again on stop.
 */
package at.ixronex.card360.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.ConnectivityHelper;
import at.ixronex.card360.helper.DateHelper;
import at.ixronex.card360.models.Reward;
import at.ixronex.card360.models.Sponsor;
import at.ixronex.card360.requests.RedeemRewardRequest;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.CustomTextViewRegular;
import at.ixronex.card360.util.DialogUtil;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Implements RedeemRewardRequest.Listener so the redeem request can report back; the callbacks
 * switch to the UI thread before they touch any view.
 */
public class RewardDetailsFragment extends Fragment implements RedeemRewardRequest.Listener {

    private CustomTextViewRegular ctvrValidatedReward;
    private CustomTextViewBloggerSansBold ctvbsbBuyButton;
    private ImageView ivPhoto;
    private ImageView ivAnimatedLogo;
    private Button btnRewardRedeemed;
    private ObjectAnimator animation = null;
    private Reward reward;
    private Listener listener;
    /**
     * Code carried by the reward. When it is non-null it is shown in place of dates, both for an
     * already redeemed reward and after a fresh redeem.
     */
    private String code;

    private CustomTextViewBloggerSansBold ctvbsbExpirationDate;
    private CustomTextViewBloggerSansBold ctvbsbPointsReq;
    private DonutProgress dpTimer;
    private CustomTextViewBloggerSansBold ctvbsbTimer;

    /**
     * Used to turn the timer's remaining milliseconds into whole minutes or seconds; for example,
     * 119000 ms gives 1 minute or 119 seconds.
     */
    private static final int MILLIS_PER_SECOND = 1000;
    private static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;

    /**
     * Bound to the main looper so the posted countdown ticks run on the UI thread and may update
     * views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reedem_rewards, container, false);
        // Binds the @OnClick back button handler through the generated binding class.
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        // Without arguments no reward is parsed and none of the view fields are looked up, so only
        // the screen capture and analytics calls below still run.
        if (bundle != null) {
            // The reward arrives as a JSON string under this key and is rebuilt with Gson.
            reward = new Gson().fromJson(bundle.getString("datails_reward"), Reward.class);

            TextView ctvbsbTitle = view.findViewById(R.id.ctvbsb_title_reedem_reward);
            TextView ctvrDescription = view.findViewById(R.id.ctvr_description_reedem_reward);
            ctvbsbExpirationDate = view.findViewById(R.id.ctvbsb_expiration_date);
            TextView ctvSponsor = view.findViewById(R.id.ctvbsb_sponsor);
            ctvbsbPointsReq = view.findViewById(R.id.ctvbsb_points_req);
            ivPhoto = view.findViewById(R.id.iv_reward_avatar);
            ctvbsbBuyButton = view.findViewById(R.id.ctvbsb_buy_now_reedem_reward_button);
            ctvrValidatedReward = view.findViewById(R.id.ctvr_validated_reward);
            ivAnimatedLogo = view.findViewById(R.id.iv_animated_logo);
            btnRewardRedeemed = view.findViewById(R.id.btn_lock_buy_reedem_reward);
            dpTimer = view.findViewById(R.id.dp_timer);
            ctvbsbTimer = view.findViewById(R.id.tv_timer);
            FrameLayout flSponsorContainer = view.findViewById(R.id.fl_sponsor_container);
            // rewardType later picks the confirmation message, and code decides which redeemed
            // layout is used.
            rewardType = reward.getRewardType();
            code = reward.getCode();

            ctvbsbTitle.setText(reward.getTitle());
            ctvbsbPointsReq.setText(getResources().getString(R.string.required_points, reward.getPointsRequired()));
            ctvrDescription.setText(reward.getDescription());

            // Any tap on the buy view opens the confirmation dialog through showConfirmDialog.
            ctvbsbBuyButton.setOnClickListener(setInactiveViewReward());

            // Without a sponsor the whole sponsor row is hidden; otherwise tapping the row passes
            // the sponsor to the listener.
            if (reward.getSponsor() == null) {
                flSponsorContainer.setVisibility(View.GONE);
            } else {
                ctvSponsor.setText(reward.getSponsor().getName());
                flSponsorContainer.setOnClickListener(v -> listener.onSponsorClicked(reward.getSponsor()));
            }

            // Status 2 restyles the screen as received and status 3 as redeemed. Any other status
            // keeps the layout's default look, with the buy view active.
            switch (reward.getStatus()) {
                case 2:
                    initWithStatusReceived();
                    break;
                case 3:
                    initWithStatusRedeemed();
                    break;
            }
        }
        disableScreenCaptureForRewardDetailFragment();
        Card360Application.getInstance().sendAnalyticsEvent("event", "my_reward_detail");
        return view;
    }

    /**
     * Disables screenshots and screen recording for Reward Detail Fragment.
     */
    private void disableScreenCaptureForRewardDetailFragment() {
        if (getActivity() == null) return;
        try {
            // Sets FLAG_SECURE, then removes the decor view and adds it back with the window's
            // current attributes, so the window is attached again with the flag included. Any
            // failure is only printed.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            Window window = getActivity().getWindow();
            WindowManager windowManager = getActivity().getWindowManager();

            windowManager.removeViewImmediate(window.getDecorView());
            windowManager.addView(window.getDecorView(), window.getAttributes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) return;
        // Applies the secure flag again each time the fragment starts, because onStop clears it.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() == null) return;
        // Clears the flag so screens shown after this one can be captured again.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Styles an already redeemed reward: a grey image and logo, blue points text, the redeemed
     * button in place of the buy view, and the code or redeem time in the date field.
     */
    private void initWithStatusRedeemed() {
        if (getActivity() == null) return;
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 makes the filter greyscale.
        matrix.setSaturation(0);

        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        // An empty URL is turned into null, because Picasso shows the placeholder for null but
        // rejects an empty string.
        String imageUrl = reward.getImageUrl() != null && reward.getImageUrl().isEmpty() ? null : reward.getImageUrl();
        Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.img_placeholder)
                .into(ivPhoto, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The grey filter is applied only after a successful load, so the
                        // placeholder keeps its colours.
                        ivPhoto.setColorFilter(filter);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
        ivAnimatedLogo.setColorFilter(filter);
        ctvbsbPointsReq.setTextColor(getResources().getColor(R.color.blue_for_buttons_and_text));
        ctvrValidatedReward.setText(R.string.redeem_date);
        ctvbsbBuyButton.setVisibility(View.GONE);
        btnRewardRedeemed.setVisibility(View.VISIBLE);

        // Order of preference: the reward's code, then the recorded redeem date and time, then the
        // validity window.
        if (code != null) {
            ctvbsbExpirationDate.setText(code);
        } else if (reward.getRedeemDate() != null) {
            ctvbsbExpirationDate.setText(getString(R.string.reward_expiration_date,
                    DateHelper.getFormattedDate(reward.getRedeemDate(), "dd.MM.yyyy"),
                    DateHelper.getFormattedDate(reward.getRedeemDate(), "HH:mm")));
        } else
            setExpirationDate(ctvbsbExpirationDate);
    }

    /**
     * Writes into the given view when the reward stops being valid. Interval rewards count
     * validDays from the receive date. Other rewards show their from and to period. In either case
     * a missing or empty date shows the empty string resource.
     */
    private void setExpirationDate(CustomTextViewBloggerSansBold expirationDateTextView) {
        if (reward.isIntervalDays()) {
            if (reward.getReceiveDate() != null && !reward.getReceiveDate().isEmpty()) {
                expirationDateTextView.setText(getString(R.string.reward_expiration_validity_date
                        , DateHelper.getFormattedDatePlusDays(reward.getReceiveDate(), "dd.MM.yyyy", reward.getValidDays())
                        , DateHelper.getFormattedDatePlusDays(reward.getReceiveDate(), "HH:mm", reward.getValidDays())));
            } else {
                expirationDateTextView.setText(R.string.empty);
            }
        } else {
            if (reward.getValidityFrom() != null && !reward.getValidityFrom().isEmpty()
                    && reward.getValidTo() != null && !reward.getValidTo().isEmpty()) {
                expirationDateTextView.setText(
                        getString(R.string.reward_expiration_validity_date_period
                                , DateHelper.getFormattedDate(reward.getValidityFrom(), "dd.MM.yyyy")
                                , DateHelper.getFormattedDate(reward.getValidityFrom(), "HH:mm")
                                , DateHelper.getFormattedDate(reward.getValidTo(), "dd.MM.yyyy")
                                , DateHelper.getFormattedDate(reward.getValidTo(), "HH:mm")));
            } else {
                expirationDateTextView.setText(R.string.empty);
            }
        }
    }

    /**
     * Styles a received reward that is not yet redeemed. It uses the same greyscale image and logo
     * as the redeemed state, but light points text, leaves the buy view in place, and shows the
     * validity window as the date text.
     */
    private void initWithStatusReceived() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        String imageUrl = reward.getImageUrl() != null && reward.getImageUrl().isEmpty() ? null : reward.getImageUrl();
        Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.img_placeholder)
                .into(ivPhoto, new Callback() {
                    @Override
                    public void onSuccess() {
                        ivPhoto.setColorFilter(filter);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
        ivAnimatedLogo.setColorFilter(filter);
        ctvbsbPointsReq.setTextColor(getResources().getColor(R.color.light_text));
        setExpirationDate(ctvbsbExpirationDate);
    }

    /**
     * Applied right after a successful redeem. A new ColorMatrix is the identity, so this filter
     * replaces the earlier greyscale and restores full colour to the logo and photo, while the buy
     * view turns red and shows the used text.
     */
    private void setStatusRedeemed() {
        ctvbsbBuyButton.setBackgroundColor(Color.RED);
        ctvbsbBuyButton.setText(R.string.used_reward);
        ColorMatrix matrix = new ColorMatrix();
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        ivAnimatedLogo.setColorFilter(filter);
        ivPhoto.setColorFilter(filter);
        ctvbsbPointsReq.setTextColor(getResources().getColor(R.color.blue_for_buttons_and_text));
    }

    /**
     * Copied from the reward in onCreateView; the value 1 selects the claim wording of the
     * confirmation message.
     */
    private int rewardType;

    private void showConfirmDialog() {
        // When offline no request is offered, and a dialog with a no-wifi image is shown instead.
        if (ConnectivityHelper.isConnected()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(rewardType == 1 ? R.string.confirm_buy_reward_alert_claim : R.string.confirm_buy_reward_alert))
                    .setPositiveButton(getString(R.string.yes), getOnPositiveButtonClickListener())
                    .setNegativeButton(getString(R.string.alert_neg), getOnNegativeButtonClickListener())
                    .setCancelable(false)
                    .show();
        } else {
            if (getContext() == null) return;
            DialogUtil.showOkDialogWithTopImage(getContext(), getString(R.string.offline_dialog_title),
                    getString(R.string.offline_dialog_text), ContextCompat.getDrawable(getContext(), R.drawable.no_wifi), null)
                    .show(getChildFragmentManager(), "offline");
        }
    }

    private DialogInterface.OnClickListener getOnNegativeButtonClickListener() {
        return (dialog, which) -> dialog.dismiss();
    }

    private DialogInterface.OnClickListener getOnPositiveButtonClickListener() {
        return (dialog, which) -> {
            Card360Application.getInstance().sendAnalyticsEvent("event", "redeem_reward");
            // Disabling the buy view before sending stops a second tap from sending another
            // request; it is enabled again only on error. The request is handed to the host
            // activity, which must be a HomeActivity for the cast to succeed.
            ctvbsbBuyButton.setEnabled(false);
            ((HomeActivity) getActivity()).addLaunchedRequest(RedeemRewardRequest.send(this, reward.getId()));
        };
    }

    private View.OnClickListener setInactiveViewReward() {
        return view -> showConfirmDialog();
    }

    /**
     * Spins the logo around its vertical axis at 2000 ms per turn with 150 repeats, so 151 turns,
     * or about 302 seconds. When the animation ends, the buy view is swapped for the redeemed
     * button.
     */
    public void rotateImage() {
        animation = ObjectAnimator.ofFloat(ivAnimatedLogo, "rotationY", 0f, 360f);
        animation.setDuration(2000);
        animation.setRepeatCount(150);
        animation.start();
        // The listener is added after start and still receives the end event, which fires only
        // when the last repeat finishes.
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ctvbsbBuyButton.setVisibility(View.GONE);
                btnRewardRedeemed.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @OnClick(R.id.iv_back_button)
    void onBackClick() {
        if (getActivity() == null) return;
        getActivity().onBackPressed();
    }

    /**
     * Countdown tick: it adds 1000 ms to the donut progress and shows the remainder as whole
     * minutes while at least one minute is left, otherwise as seconds. With a max of 90000, the
     * first tick leaves 89000 ms, shown as 1 minute; at 59000 ms it shows 59 seconds. It reposts
     * itself every second until no whole second is left, then hides both timer views.
     */
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            dpTimer.setProgress(dpTimer.getProgress() + 1000);
            int minutes = (int) (dpTimer.getMax() - dpTimer.getProgress()) / MILLIS_PER_MINUTE;
            int seconds = (int) (dpTimer.getMax() - dpTimer.getProgress()) / MILLIS_PER_SECOND;
            if (minutes > 0) {
                ctvbsbTimer.setText(getString(R.string.timer_minutes, minutes));
            } else
                ctvbsbTimer.setText(getString(R.string.timer_seconds, seconds));

            if (seconds > 0) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
                dpTimer.setVisibility(View.GONE);
                ctvbsbTimer.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onRewardRedeemed() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (code != null) {
                setStatusRedeemed();
                ctvrValidatedReward.setText(R.string.obtained_code);
                ctvbsbExpirationDate.setText(code);
                ctvbsbBuyButton.setVisibility(View.GONE);
                btnRewardRedeemed.setVisibility(View.VISIBLE);
            } else {
                ctvrValidatedReward.setText(R.string.redeem_date);
                ctvbsbExpirationDate.setText(getString(R.string.reward_expiration_date, DateHelper.currentTimeAndDate("dd.MM.yyyy"), DateHelper.currentTimeAndDate("HH:mm")));
                setStatusRedeemed();
                rotateImage();

                dpTimer.setVisibility(View.VISIBLE);
                ctvbsbTimer.setVisibility(View.VISIBLE);
                // The first tick runs immediately, so the progress advances by one second straight
                // away.
                handler.post(updateTimer);
            }
            if (listener != null) listener.onRewardRedeemed();
        });
    }

    @Override
    public void onRedeemRewardError() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            showErrorDialog();
            ctvbsbBuyButton.setEnabled(true);
            ctvbsbBuyButton.setText(R.string.buy_now);
        });
    }

    @Override
    public void onConnectionError() {
    }

    private void showErrorDialog() {
        // Skipped when the fragment has no context, for example after it is detached.
        if (getContext() == null) return;
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.error_dialog))
                .setMessage(getString(R.string.buy_reward_error))
                .setNegativeButton(getString(R.string.ok), getOnNegativeButtonClickListener())
                .show();
    }

    @Override
    public void onDetach() {
        // Stops pending countdown ticks so none run against the views after the fragment leaves
        // its activity.
        handler.removeCallbacks(updateTimer);
        super.onDetach();
    }

    /**
     * onRewardRedeemed skips the notification when no listener is set.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Lets the host react to a completed redeem and to taps on the sponsor row.
     */
    public interface Listener {
        void onRewardRedeemed();

        void onSponsorClicked(Sponsor sponsor);
    }

}
