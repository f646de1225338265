/*
 * Shows one wallet card as a pager page. onCreate looks the card up from the type and id in the
 * arguments. Once the view has been laid out, the card's front image is drawn at the view's size,
 * and on success the portrait avatar is overlaid, sized from the drawn image. Tapping the card
 * either shows a provisional-card notice or goes through openCardDetails, which checks the card's
 * expiry and the server date before starting CardActivity. The delete listener and CardId live
 * only in fields set by newInstance, not in the arguments, so an instance the framework recreates
 * through the empty constructor has them null.
 */
package at.ixronex.card360.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.Nullable;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class WalletCardFragment extends Fragment {

    private static final String TAG = "WalletCardFragment";


    /**
     * These two keys name both the fragment arguments and the extras of the CardActivity intent
     * built in openCardDetails.
     */
    private static final String KEY_CARD_TYPE = "cardtype";
    private static final String KEY_CARD_ID = "card_id";
    /**
     * Set in onAttach and used to resolve the card's front and portrait image files.
     */
    private Context context;
    /**
     * Null when there were no arguments or the lookup found nothing; then no image is drawn, and
     * tapping shows the missing-validity dialog.
     */
    private Card card;

    @BindView(R.id.iv_card)
    protected ImageView ivCard;
    @BindView(R.id.riv_avatar)
    protected RoundedImageView rivAvatar;
    /**
     * Only set by newInstance; openCardDetails checks it for null before calling onLogout.
     */
    private CardPagerAdapter.CardDeleteListener cardDeleteListener;

    /**
     * Only set by newInstance and passed to onLogout when an expired card is dismissed while
     * online.
     */
    private CardId cardId;

    /**
     * Creates a new instance for the given card.
     * And sets listener for delete card.
     */
    public static WalletCardFragment newInstance(CardId cardId, CardPagerAdapter.CardDeleteListener cardDeleteListener) {

        WalletCardFragment fragment = new WalletCardFragment();

        Bundle args = new Bundle();
        args.putString(KEY_CARD_TYPE, cardId.type());
        args.putString(KEY_CARD_ID, cardId.id());
        fragment.setArguments(args);
        // The listener and CardId are stored directly rather than in the Bundle, because neither
        // is written to the arguments.
        fragment.cardId = cardId;
        fragment.cardDeleteListener = cardDeleteListener;

        return fragment;
    }

    /**
     * Loads the card given by the arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            final String cardType = getArguments().getString(KEY_CARD_TYPE);
            final String cardId = getArguments().getString(KEY_CARD_ID);
            // The arguments carry only strings; the Card object itself comes from the data
            // provider.
            this.card = DataProvider.getInstance().getCardById(cardType, cardId);
        }
    }

    private DataCache getDataCache() {
        return DataCache.getInstance();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Initializes view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_card, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Sets context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * When view created to be called loadCardView().
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Waits for a layout pass so the view has real dimensions for resizing the image, then
        // removes itself so the card loads once per view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loadCardView(view);
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Load card image.
     * Resize image to fit into ImageView.
     */
    private void loadCardView(View view) {
        // Posting defers the load until after the current layout; it proceeds if width or height
        // is above zero, and the request is resized to the view's exact width and height.
        view.post(() -> {
            if (card != null && (view.getWidth() > 0 || view.getHeight() > 0)) {
                // The no-cache memory and network policies make each load read the file again and
                // keep the result out of Picasso's memory cache.
                Picasso.get().load(ImageHelper.getCardFrontImageFile(context, card))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .resize(view.getWidth(), view.getHeight())
                        .into(ivCard, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The avatar is added only for a logged-in user who is not in the
                                // provisional verifying state.
                                if (AppUser.isLoggedIn() && !AppUser.getInstance().getLoggedUser().isAhaVerifyingProvisionalCard()) {
                                    // Posted to ivCard so that loadAvatar reads the image view's
                                    // size after the card image has been set.
                                    ivCard.post(() -> {
                                        loadAvatar(ivCard);
                                    });
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // On failure only a log entry is written and no avatar is loaded.
                                Log.e(TAG, "[getCardFrontImageFile] Card Front Image loading error.");
                            }
                        });
            }
        });
    }

    /**
     * Loads the avatar image, and sets margins and size for it.
     */
    final void loadAvatar(ImageView ivCard) {
        int imgHeight = ivCard.getHeight();
        int imgWidth = ivCard.getWidth();
        // The avatar is just under half the card height, with margins from the card size: a 300 by
        // 600 image view gives size (int)(300/2.05) = 146, a top margin of 300/30 = 10 and a right
        // margin of 600/50 = 12.
        int size = (int) (imgHeight / 2.05);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rivAvatar.getLayoutParams();
        layoutParams.setMargins(0, imgHeight / 30, imgWidth / 50, 0);
        // A height of 2 or less gives size 0, and then neither the margins nor the avatar are
        // applied.
        if (size > 0) {
            // The margins reach the view only through this call; width and height are then set on
            // the same params object.
            rivAvatar.setLayoutParams(layoutParams);
            rivAvatar.getLayoutParams().width = size;
            rivAvatar.getLayoutParams().height = size;
            // If the portrait file fails to load, the bundled placeholder avatar is shown instead.
            Picasso.get().load(ImageHelper.getCardPortraitImageFile(context, card))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .error(R.drawable.mockup_avatar)
                    .resize(size, size)
                    .centerInside()
                    .into(rivAvatar);
        }
    }

    public Card getCard() {
        return card;
    }

    /**
     * Open card details or show dialog for a provisional card.
     */
    @OnClick(R.id.iv_card)
    void onClickedCard() {
        // A logged-in user with a provisional card gets the notice dialog instead of the details.
        if (AppUser.isLoggedIn() && AppUser.getInstance().getLoggedUser().isCardProvisional()) {
            showConfirmCardDialog();
        } else {
            openCardDetails();
        }
    }

    /**
     * Opens the card details, or shows a dialog if the card or the device time is not valid.
     */
    public void openCardDetails() {
        // The server date stored in preferences; when it is null the device-clock check below is
        // skipped.
        final Date serverDate = DateHelper.getDateObjectFromString(AppPreferences.getInstance().getString("PREFS_SERVER_DATE"));

        // The checks run in order: missing card or validity date, expired card, device clock
        // behind the server, and only then the details screen.
        if (card == null || card.getValidUntil() == null) {
            String btnCancel = getString(R.string.cancel);
            String btnMailTo = getString(R.string.card_valid_until_missing_mail);
            List<String> buttons = new ArrayList<>();
            buttons.add(btnCancel);
            buttons.add(btnMailTo);

            // The button list is built first, but the dialog is shown only while the fragment is
            // added, attached and visible; otherwise nothing happens.
            if (!isAdded() || isDetached() || !isVisible()) {
                return;
            }

            AhaDialog dialog = AhaDialog.createDialog(
                    getString(R.string.card_valid_until_missing_title),
                    getString(R.string.card_valid_until_missing_message),
                    buttons,
                    false,
                    new AhaDialog.AhaDialogListener() {
                        @Override
                        public void onBtnClicked(String which) {
                            // Only the mail button acts; any other button does nothing here.
                            if (which.equals(btnMailTo)) {
                                String mailto = getString(R.string.card_valid_until_missing_address);
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.card_valid_until_missing_subject));
                                // A chooser lets the user pick which mail app handles the prepared
                                // message.
                                Intent chooser = Intent.createChooser(emailIntent, getString(R.string.send_feedback));
                                startActivity(chooser);
                            }
                        }
                    });

            dialog.show(getChildFragmentManager(), "CardValidUntilMissing");

        } else if (card.getValidUntil() != null && card.getValidUntil().getTime() < System.currentTimeMillis()) {
            final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

            AhaDialog dialog = DialogUtil.showOkDialog(Card360Application.getInstance(),
                    getString(R.string.card_validity_error_title),
                    getString(NetworkHelper.isOnline(Card360Application.getInstance()) ? R.string.card_validity_error_message_online : R.string.card_validity_error_message_offline, sdf.format(card.getValidUntil())),
                    new AhaDialog.AhaDialogListener() {
                        @Override
                        public void onBtnClicked(String which) {
                            // Connectivity is checked again when the button is clicked; only when
                            // online is onLogout called with this fragment's CardId, and offline
                            // the click does nothing more.
                            if (NetworkHelper.isOnline(Card360Application.getInstance())) {
                                if (cardDeleteListener != null) {
                                    cardDeleteListener.onLogout(cardId);
                                }
                            }
                        }
                    });

            dialog.show(getChildFragmentManager(), "cardInvalid");
        } else if (AppUser.isLoggedIn() && serverDate != null && serverDate.getTime() > System.currentTimeMillis() + TimeUnit.HOURS.toMillis(5)) {
            final AhaDialog dialog = DialogUtil.showOkDialog(Card360Application.getInstance(),
                    getString(R.string.card_validity_error_title),
                    getString(R.string.user_time_validity_error_message),
                    null);
            dialog.show(getChildFragmentManager(), "cardInvalid");
        } else {
            // The card's id and type go to CardActivity under the same keys used for this
            // fragment's arguments.
            Intent intent = new Intent(getActivity(), CardActivity.class);
            intent.putExtra(KEY_CARD_ID, card.getCardId());
            intent.putExtra(KEY_CARD_TYPE, card.getType());
            startActivity(intent);
        }
    }

    /**
     * Shows a dialog for a provisional card, with a button opening the map.
     */
    private void showConfirmCardDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.verifying_user_data_dialog_title)
                .setMessage(R.string.verifying_user_data_dialog_message)
                .setNegativeButton(R.string.provisional_card_dialog_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/d/viewer?mid=1N10sAbvu8Mj-hUzZsbEyTThHWBc&ll=47.288850151277344%2C9.884495349999952&z=9"));
                        // State is checked at click time because the dialog can still be open
                        // after the fragment has left the screen.
                        if (getContext() != null && isVisible() && isAdded() && !isDetached()) {
                            startActivity(browserIntent);
                        }
                    }
                })
                .show();
    }
}
