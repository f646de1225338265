/*
 * Shows one wallet card as a page of a card pager and reacts to taps on it. newInstance stores the
 * card's type and id in the fragment arguments, and onCreate resolves the Card from them through
 * DataProvider. After the first layout pass, loadCardView draws the front image at the view's
 * size. loadAvatar and setTicketLogo then size the portrait and ticket logo as fractions of that
 * image view. A tap runs onClickedCard, which shows a map dialog for provisional-card users or
 * runs openCardDetails; that method checks the validity dates before starting CardActivity.
 */
package at.ixronex.card360.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.CardActivity;
import at.ixronex.card360.adapter.CardPagerAdapter;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.dialog.AhaDialog;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.DateHelper;
import at.ixronex.card360.helper.ImageHelper;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.util.AppPreferences;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.DialogUtil;
import at.ixronex.card360.util.NetworkHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class WalletVVVCardFragment extends Fragment {

    private static final String TAG = "WalletVVVCardFragment";

    /**
     * These two keys name both the fragment arguments and the extras that openCardDetails puts on
     * the CardActivity intent.
     */
    private static final String KEY_CARD_ID = "card_id";
    private static final String KEY_CARD_TYPE = "cardtype";
    private static final int IMAGE_UPLOAD_RESULT_CODE = 444;
    private static final int ACTION_UPLOAD_IMAGE = 1;

    /**
     * Null when there are no arguments or the lookup finds no card; the drawing and click paths
     * check for null before they touch it.
     */
    private Card card;
    /**
     * Set in onAttach; loadAvatar reads display density through it only after confirming
     * getContext() is non-null.
     */
    private Context context;
    /**
     * This field and the delete listener are set only by newInstance and are not kept in the
     * Bundle, so an instance built any other way holds null here; the listener is null-checked
     * before the delete call.
     */
    private CardId cardId;
    private CardPagerAdapter.CardDeleteListener cardDeleteListener;

    /**
     * The card background is also the click target, so taps anywhere on it reach onClickedCard.
     */
    @BindView(R.id.bg)
    protected RoundedImageView ivCard;

    @BindView(R.id.image_profile)
    protected RoundedImageView rivAvatar;

    @BindView(R.id.out_ticket_type)
    protected RoundedImageView ticketType;

    /**
     * The Bundle carries only plain strings, so onCreate can look the card up again from its type
     * and id.
     */
    public static WalletVVVCardFragment newInstance(CardId cardId, CardPagerAdapter.CardDeleteListener cardDeleteListener) {
        WalletVVVCardFragment fragment = new WalletVVVCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CARD_TYPE, cardId.type());
        bundle.putString(KEY_CARD_ID, cardId.id());
        fragment.setArguments(bundle);
        fragment.cardId = cardId;
        fragment.cardDeleteListener = cardDeleteListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments the card stays null and the view shows no images.
        if (getArguments() != null) {
            final String cardType = getArguments().getString(KEY_CARD_TYPE);
            final String cardId = getArguments().getString(KEY_CARD_ID);
            card = DataProvider.getInstance().getCardById(cardType, cardId);
        }
    }

    private DataCache getDataCache() {
        return DataCache.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vvv_card, container, false);
        // Binding right after inflation fills the three image fields before onViewCreated
        // schedules any drawing.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Image sizes come from the view's width and height, which are zero until layout; the
        // listener waits for the first layout and then removes itself so loading runs once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        loadCardView(view);
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    private void loadCardView(View view) {
        // Posting defers the work until after the current layout pass, so the sizes read below are
        // final.
        view.post(() -> {
            if (card != null) {
                try {
                    // Both memory and network caches are bypassed, so the front image file is read
                    // again on every load rather than served from a cached copy; any exception is
                    // only printed.
                    Picasso.get().load(ImageHelper.getCardFrontImageFile(Card360Application.getInstance(), card))
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .networkPolicy(NetworkPolicy.NO_CACHE).resize(view.getWidth(), view.getHeight()).into(ivCard);
                    // The avatar is sized from ivCard's laid-out dimensions, which are known here
                    // even though the front image is still loading.
                    loadAvatar(ivCard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadAvatar(final ImageView iv) {
        // Returns without drawing when the fragment is detached, because density is read through
        // the context.
        if (getContext() == null || getContext().getResources() == null || getContext().getResources().getDisplayMetrics() == null){
            return;
        }

        // Density converts dp to pixels; at density 2.0 the 8 dp start margin below becomes 16 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        int height = iv.getHeight();
        int width = iv.getWidth();
        // The portrait is 75% of the card's height and 35% of its width; a 1000 x 600 px card
        // gives a 350 x 450 px avatar.
        int imageHeight = (int) (height * 0.75);
        int imageWidth = (int) (width * 0.35);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rivAvatar.getLayoutParams();
        params.setMarginStart((int) (8 * scale));

        // Both sizes are zero when the card view has not been measured yet; the avatar layout then
        // stays unchanged.
        if (imageHeight > 0 && imageWidth > 0) {
            rivAvatar.setLayoutParams(params);
            rivAvatar.getLayoutParams().width = imageWidth;
            rivAvatar.getLayoutParams().height = imageHeight;

            // Status 1 is the same verified state that isVerified reports; only then is the
            // portrait loaded, with the mockup avatar shown if loading fails.
            if (card != null && card.getCardStatus() == 1) {
                Picasso.get().load(ImageHelper.getCardPortraitImageFile(context, card))
                        .resize(imageWidth,
                                imageHeight)
                        .error(R.drawable.mockup_avatar).centerInside().into(rivAvatar);
            }
        }

        // The ticket logo is shown only for a verified card that has a logo bitmap; otherwise it
        // is removed from the layout.
        if (card != null && card.getCardStatus() == 1 && card.getLogo() != null) {
            ticketType.setVisibility(View.VISIBLE);
            setTicketLogo(width, height);
        } else {
            ticketType.setVisibility(View.GONE);
        }
    }

    /**
     * The logo is a square 18% of the card's height, placed 36% of the height from the top with an
     * end margin of 4% of the width; a 1000 x 600 card gives 108 px, 216 px and 40 px.
     */
    private void setTicketLogo(int width, int height) {
        ticketType.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams ticketTypeParams = (ConstraintLayout.LayoutParams) ticketType.getLayoutParams();
        ticketTypeParams.height = (int) (height * 0.18);
        ticketTypeParams.width = ticketTypeParams.height;
        ticketTypeParams.setMargins(0, (int) (height * 0.36), 0, 0);
        ticketTypeParams.setMarginEnd((int) (width * 0.04));
        ticketType.setLayoutParams(ticketTypeParams);

        if (card.getLogo() != null) {
            // The bitmap is scaled to the logo_size dimension, not to the layout size computed
            // above.
            int ticketTypeSize = (int) Card360Application.getInstance().getResources().getDimension(R.dimen.logo_size);
            Bitmap logoImage = getCard().getLogo();
            ticketType.setImageBitmap(Bitmap.createScaledBitmap(logoImage, ticketTypeSize, ticketTypeSize, true));
        }
    }

    public Card getCard() {
        return card;
    }

    /**
     * A missing card counts as verified, so only a loaded card whose status is not 1 returns
     * false.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isVerified() {
        return (card == null) ? true : card.getCardStatus() == 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.bg)
    void onClickedCard() {
        Log.v(TAG, "[onClickedCard]");

        // Logged-in users whose card is still provisional get the map dialog instead of the card
        // details.
        boolean showMapsDialog = AppUser.isLoggedIn() && AppUser.getInstance().getLoggedUser().isCardProvisional();
        if (showMapsDialog) {
            showConfirmCardDialog();
        } else {
            openCardDetails();
        }
    }

    /**
     * Decides between three results: an expiry dialog, a clock-mismatch dialog, or opening
     * CardActivity. A card with no end of validity gets a dialog that offers to send an email.
     */
    public void openCardDetails() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // The server date is read from preferences and is null-checked below before it is used.
        Date serverTime = DateHelper.getDateObjectFromString(appPreferences.getString("PREFS_SERVER_DATE"));

        if (card != null && card.getValidUntil() != null) {
            // The end of validity is moved to 23:59:59.999 of its day in the default time zone, so
            // a card stays usable through the whole of its last day.
            Calendar c = Calendar.getInstance();
            c.setTime(card.getValidUntil());
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            long cardValidity = c.getTime().getTime();

            // Expired card: the message depends on the network state, and pressing OK deletes the
            // card through the listener only while online.
            if (cardValidity < System.currentTimeMillis()) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                DialogUtil.showOkDialog(Card360Application.getInstance(), getString(R.string.card_validity_error_title), getString(NetworkHelper.isOnline(Card360Application.getInstance()) ? R.string.card_validity_error_message_online : R.string.card_validity_error_message_offline, sdf.format(card.getValidUntil())), new AhaDialog.AhaDialogListener() {
                    @Override
                    public void onBtnClicked(String textBtn) {
                        if (NetworkHelper.isOnline(Card360Application.getInstance())) {
                            if (cardDeleteListener != null) {
                                cardDeleteListener.onDeleteCard(cardId);
                            }
                        }
                    }
                }).show(getChildFragmentManager(), "cardInvalid");
            } else if (AppUser.isLoggedIn() && serverTime != null && (serverTime.getTime() > (System.currentTimeMillis() + TimeUnit.HOURS.toMillis(5)))) {
                // Reached when the stored server time is more than five hours ahead of the device
                // clock, for example server 15:01 against device 10:00; the card is then not
                // opened.
                DialogUtil.showOkDialog(Card360Application.getInstance(), getString(R.string.card_validity_error_title), getString(R.string.user_time_validity_error_message), null).show(getChildFragmentManager(), "cardInvalid");
            } else {
                Intent intent = new Intent(getActivity(), CardActivity.class);
                // The card's own id and type travel under the same keys this fragment uses for its
                // arguments.
                intent.putExtra(KEY_CARD_ID, card.getCardId());
                intent.putExtra(KEY_CARD_TYPE, card.getType());
                startActivity(intent);
            }
        } else {
            final String button1String = getString(R.string.cancel);
            final String button2String = getString(R.string.card_valid_until_missing_mail);
            List<String> buttons = new ArrayList<>();
            buttons.add(button1String);
            buttons.add(button2String);


            // When the fragment is not added or not visible, the method returns without showing
            // any dialog.
            if (!isAdded() || isDetached() || !isVisible()) {
                return;
            }

            AhaDialog.createDialog(getString(R.string.card_valid_until_missing_title), getString(R.string.card_valid_until_missing_message), buttons, false, new AhaDialog.AhaDialogListener() {
                @Override
                public void onBtnClicked(String textBtn) {
                    // The tapped button is identified by comparing its text with the mail button's
                    // label.
                    if (textBtn.equals(button2String)) {
                        String emailAddress = getString(R.string.card_valid_until_missing_address);
                        // Opens a chooser for a mailto intent addressed to the configured address
                        // with a preset subject.
                        final Intent emailIntent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"))
                                        .putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress})
                                        // Give the subject a nice default subject
                                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.card_valid_until_missing_subject)),
                                getString(R.string.send_feedback));
                        startActivity(emailIntent);
                    }
                }
            }).show(getChildFragmentManager(), "CardValidUntilMissing");
        }

    }

    /**
     * Offers only a negative button, which opens a fixed map link in a viewer; dismissing the
     * dialog does nothing else.
     */
    private void showConfirmCardDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.verifying_user_data_dialog_title)
                .setMessage(R.string.verifying_user_data_dialog_message)
                .setNegativeButton(R.string.provisional_card_dialog_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.google.com/maps/d/viewer?mid=1N10sAbvu8Mj-hUzZsbEyTThHWBc&ll=47.288850151277344%2C9.884495349999952&z=9"));
                        startActivity(intent);
                    }
                })
                .show();
    }
}
