/*
 * Shows the user's stored cards in a swipeable pager and keeps the labels under it in step with
 * the selected page, the login state and each card's status. updateCardsList fills the shared
 * cards list from DataCache, putting every non-SLF card ahead of the SLF ones.
 * setUpCardPagerAdapter or updateCardViews then pushes that list into the adapter and pager. On
 * resume a VVV status check runs, guarded by isUpdating, and its handlers delete, re-fetch or
 * reload cards through use cases before redrawing. Tapping a teaser page hands off to the
 * LoginListener, and opening a card checks its expiry and the stored server clock before launching
 * CardActivity.
 */
package at.ixronex.card360.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.CardActivity;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.adapter.CardPagerAdapter;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.dialog.AhaDialog;
import at.ixronex.card360.domain.VVVUpdate;
import at.ixronex.card360.domain.vvvcard.DeleteVVVCard;
import at.ixronex.card360.domain.vvvcard.GetVVVCard;
import at.ixronex.card360.domain.vvvcard.IsVVVCardActive;
import at.ixronex.card360.domain.vvvcard.LogoutVVVCard;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.factory.DataFactory;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.DateHelper;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.imageupload.ImageUploadActivity;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.models.User;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.util.AppPreferences;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.AppUtil;
import at.ixronex.card360.util.ClickableViewPager;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.CustomTextViewRegular;
import at.ixronex.card360.util.DialogUtil;
import at.ixronex.card360.util.NetworkHelper;
import at.ixronex.card360.util.VVVUtil;
import at.ixronex.card360.vvv.settings.VVVSettingsFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * State here is shared between pager callbacks and asynchronous use case callbacks: cards,
 * cardPagerAdapter, currentPage and isUpdating. The view fields are bound by ButterKnife in
 * onCreateView, so any method that writes to them needs the view to have been created first.
 */
public class WalletFragment extends Fragment {

    private static final String TAG = "WalletFragment";

    /**
     * Handed to the LoginListener by showFaqForAha, titled with the further_information string.
     */
    private static final String FAQ_URL = "https://www.aha.or.at/faq";
    /**
     * Handed to the LoginListener by showFaqForVVV, titled with the sl_plus string.
     */
    private static final String ACTUAL_URL = "https://www.vmobil.at/index.php?menuid=229";

    @BindView(R.id.cvp_card_pager) protected ClickableViewPager cvpCardPager;
    @BindView(R.id.slider_indicators) protected CirclePageIndicator circlePageIndicator;
    @BindView(R.id.ctvr_call_to_card_activate) protected CustomTextViewRegular ctvrCallToActivateCard;
    @BindView(R.id.ctvbsb_new_card_label) protected CustomTextViewBloggerSansBold ctvbsbCardPageType;
    @BindView(R.id.ctvbsb_card_status) protected CustomTextViewBloggerSansBold ctvbsbCardStatus;
    @BindView(R.id.ctvr_status_verifing_proviosinal) protected CustomTextViewRegular ctvrCardVerifyStatus;
    @BindView(R.id.container_faq) protected View faqContainer;
    @BindView(R.id.out_faq) protected TextView faqOut;
    @BindView(R.id.container_settings) protected View settingsContainer;
    @BindView(R.id.out_settings) protected TextView settingsOut;
    @BindView(R.id.ll_confirm_card)
    protected LinearLayout llConfirmCard;


    private CardPagerAdapter cardPagerAdapter;
    /**
     * Final and refilled in place by updateCardsList, so every setData call is given this same
     * list object.
     */
    private final ArrayList<CardId> cards = new ArrayList<>();
    private LoginListener loginListener;
    /**
     * True while a status check started from onResume is marked outstanding. The updateCards
     * handlers and the delete and reload callbacks set it back to false, and so does onPause, so a
     * later resume can start a new check.
     */
    private boolean isUpdating;

    /**
     * Implemented by the host: onProceedToLogin receives the tapped teaser's card type, and
     * onWalletItemClick receives a page address and a title to open.
     */
    interface LoginListener {
        void onProceedToLogin(int cardType);

        void onWalletItemClick(String faqUrl, String title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        ButterKnife.bind(this, view);

        // Runs only after ButterKnife.bind, because it writes to the bound views and builds the
        // adapter; before binding those fields are null.
        updateView();

        final int horizontalPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_40);
        final int verticalPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_5);
        final int pageMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.margin_10);
        // With clipping off, the side padding leaves room for the neighbouring cards to show at
        // the edges, and pageMargin spaces the pages apart.
        cvpCardPager.setClipToPadding(false);
        cvpCardPager.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        cvpCardPager.setPageMargin(pageMargin);

        cvpCardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Redraws the labels for the newly selected page by its fragment type.
                showCorrectWalletData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        cvpCardPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {

            @Override
            public void onItemClick(final int position) {
                // Only teaser pages react to a tap; a tap on any other page type is ignored here.
                Fragment fragment = cardPagerAdapter.getItem(position);
                if (fragment instanceof WalletCardTeaserFragment && loginListener != null) {
                    loginListener.onProceedToLogin(((WalletCardTeaserFragment) fragment).getType());
                }
            }
        });

        // Checked only when the view is created; otherwise the row keeps the visibility set in the
        // layout.
        if(AppUser.isLoggedIn() && AppUser.getInstance().getLoggedUser().isCardProvisional()){
            llConfirmCard.setVisibility(View.VISIBLE);
            llConfirmCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmCardDialog();
                }
            });
        }
        return view;
    }

    private void showCorrectWalletData(int position) {
        ctvbsbCardStatus.setVisibility(cardPagerAdapter.getItem(position) instanceof VVVTicketCardFragment ? View.GONE : View.VISIBLE);
        settingsContainer.setVisibility(cardPagerAdapter.getItem(position) instanceof VVVTicketCardFragment ? View.VISIBLE : View.GONE);
        ctvrCallToActivateCard.setVisibility(!(cardPagerAdapter.getItem(position) instanceof WalletCardFragment) ? View.VISIBLE : View.GONE);
        if (cardPagerAdapter.getItem(position) instanceof WalletCardFragment) {
            setDescriptionForCard();
        } else if (cardPagerAdapter.getItem(position) instanceof WalletCardTeaserFragment) {
            setDescriptionForCardTeaser(((WalletCardTeaserFragment) cardPagerAdapter.getItem(position)).getType());
        } else if (cardPagerAdapter.getItem(position) instanceof VVVTicketCardFragment) {
            setDescriptionForCardVVVTicket(((VVVTicketCardFragment) cardPagerAdapter.getItem(position)).isVerified());
        } else if (cardPagerAdapter.getItem(position) instanceof WalletVVVCardFragment) {
            setDescriptionForCardVVVTicket(((WalletVVVCardFragment) cardPagerAdapter.getItem(position)).isVerified());
        }
    }

    @OnClick(R.id.out_faq)
    protected void onClickedFaq(View view) {
        // Needs cardPagerAdapter to be set; it stays null until setUpCardPagerAdapter runs while
        // the fragment is added.
        Fragment currentFragment = cardPagerAdapter.getItem(cvpCardPager.getCurrentItem());

        // Both show methods call the listener, so without one the tap does nothing, including the
        // analytics event.
        if (loginListener != null) {
            if (currentFragment instanceof WalletVVVCardFragment) {
                showFaqForVVV();
            } else if (currentFragment instanceof WalletCardTeaserFragment) {
                // A teaser of type 2 gets the same VVV page as a VVV card, which matches
                // setDescriptionForCardTeaser, where type 2 shows the sl_plus ticket labels.
                if(((WalletCardTeaserFragment) currentFragment).getType() == 2) {
                    showFaqForVVV();
                } else {
                    showFaqForAha();
                }
            } else {
                showFaqForAha();
            }
        }
    }

    private void showFaqForAha() {
        // The analytics event is sent before the page opens, on every call.
        Card360Application.getInstance().sendAnalyticsEvent("event", "aha_card_infos");
        if(AppUser.isLoggedIn() && AppUser.getInstance().getLoggedUser().isAhaVerifyingProvisionalCard()) {
            loginListener.onWalletItemClick(FAQ_URL, getString(R.string.further_information));
        } else { // not logged in / provisional card not being verified
            loginListener.onWalletItemClick(FAQ_URL, getString(R.string.further_information));
        }
    }

    private void showFaqForVVV() {
        Card360Application.getInstance().sendAnalyticsEvent("event", "vvv_infos");
        loginListener.onWalletItemClick(ACTUAL_URL, getString(R.string.sl_plus));
    }

    @OnClick(R.id.out_settings)
    protected void onClickedSettings(View view) {
        // Only a WalletVVVCardFragment page opens settings; for any other page type the tap is
        // ignored.
        Fragment currentFragment = cardPagerAdapter.getItem(cvpCardPager.getCurrentItem());
        if (currentFragment instanceof WalletVVVCardFragment) {
            // The settings fragment receives the page's card. After a successful logout there,
            // updateView rebuilds the card list and the adapter from scratch.
            Card360Application.getInstance().navigator()
                    .showFragment(VVVSettingsFragment.newInstance(((WalletVVVCardFragment) currentFragment).getCard(), new VVVSettingsFragment.LogoutListener() {
                        @Override
                        public void onLogoutSuccess() {
                            updateView();
                        }
                    }), R.id.fl_additional_fragment_container, true);
        }
    }

    private void showConfirmCardDialog() {
        // Only a negative button is set, and it opens a map page through ACTION_VIEW; otherwise
        // the dialog is dismissed the usual way, since it stays cancelable.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.verifying_user_data_dialog_title)
                .setMessage(R.string.verifying_user_data_dialog_message)
                .setNegativeButton(R.string.provisional_card_dialog_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/d/viewer?mid=1N10sAbvu8Mj-hUzZsbEyTThHWBc&ll=47.288850151277344%2C9.884495349999952&z=9"));
                        startActivity(openURL);
                    }
                })
                .show();
    }

    /**
     * Type 2 shows the sl_plus ticket texts and makes the status label INVISIBLE, which keeps its
     * space. Any other type shows the inactive-card texts and leaves the status label's visibility
     * as the caller set it. Both branches hide the verify label and the settings row.
     */
    private void setDescriptionForCardTeaser(int cardType) {
        if (cardType != 2) {
            ctvbsbCardPageType.setText(R.string.new_card_label);
            ctvbsbCardStatus.setTextColor(Card360Application.getInstance().getColor(R.color.light_text));
            ctvbsbCardStatus.setText(R.string.card_status_inactive);
            ctvrCallToActivateCard.setText(R.string.call_to_action_card_activate);
            ctvrCardVerifyStatus.setVisibility(View.GONE);
            settingsContainer.setVisibility(View.GONE);
        } else {
            ctvbsbCardPageType.setText(R.string.wallet_sl_plus_ticket);
            ctvbsbCardStatus.setTextColor(Card360Application.getInstance().getColor(R.color.light_text));
            ctvbsbCardStatus.setVisibility(View.INVISIBLE);
            ctvrCallToActivateCard.setText(R.string.wallet_sl_plus_description);
            ctvrCardVerifyStatus.setVisibility(View.GONE);
            settingsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The user is fetched up front, but every use is guarded by isLoggedIn. When logged out, the
     * status therefore reads active in the blue colour and the verify label is hidden. A logged-in
     * provisional user gets the provisional text in the light colour.
     */
    private void setDescriptionForCard() {
        User user = AppUser.getInstance().getLoggedUser();
        ctvbsbCardPageType.setText(R.string.new_card_label);
        ctvbsbCardStatus.setText(AppUser.isLoggedIn() && user.isCardProvisional() ?
                R.string.provisional_card : R.string.card_status_active);
        ctvbsbCardStatus.setTextColor(AppUser.isLoggedIn() && user.isCardProvisional() ?
                Card360Application.getInstance().getColor(R.color.light_text) :
                Card360Application.getInstance().getColor(R.color.blue_for_buttons_and_text));
        ctvrCardVerifyStatus.setVisibility(AppUser.isLoggedIn() && user.isAhaVerifyingProvisionalCard() ? View.VISIBLE : View.GONE);
        settingsContainer.setVisibility(View.GONE);
    }

    /**
     * isVerified chooses between the active text in blue and the verification text in the light
     * colour. The call-to-action is always hidden and the settings row always shown.
     */
    private void setDescriptionForCardVVVTicket(boolean isVerified) {
        ctvbsbCardPageType.setText(R.string.wallet_sl_plus_ticket);
        ctvbsbCardStatus.setText(isVerified ? R.string.card_status_active : R.string.wallet_sl_plus_ticket_verification);
        ctvbsbCardStatus.setTextColor(isVerified ?
                Card360Application.getInstance().getColor(R.color.blue_for_buttons_and_text) :
                Card360Application.getInstance().getColor(R.color.light_text)
        );
        ctvrCallToActivateCard.setVisibility(View.GONE);
        settingsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike updateCardViews, this replaces the adapter, which resets currentPage to 0. It then
     * picks the labels by login state instead of by the selected page: an over-24 logged-in user
     * gets the type 2 teaser texts, a logged-out user the type 1 teaser texts, and anyone else the
     * card texts.
     */
    public void updateView() {
        updateCardsList();

        setUpCardPagerAdapter();

        // The call-to-action shows only when the list is empty; for example, three cards hide it.
        ctvrCallToActivateCard.setVisibility(cards.size() == 0 ? View.VISIBLE : View.GONE);
        ctvbsbCardStatus.setVisibility(View.VISIBLE);
        ctvrCallToActivateCard.setText(R.string.call_to_action_card_activate);

        if (AppUser.isLoggedIn() && AppUser.getInstance().getLoggedUser().isOver24()) {
            setDescriptionForCardTeaser(2);
        } else if (!AppUser.isLoggedIn()) {
            setDescriptionForCardTeaser(1);
            // Each colour set after a description setter overrides the colour that setter chose.
            ctvbsbCardStatus.setTextColor(Card360Application.getInstance().getColor(R.color.light_text));
        } else {
            setDescriptionForCard();
            ctvbsbCardStatus.setTextColor(Card360Application.getInstance().getColor(R.color.blue_for_buttons_and_text));
        }
    }

    /**
     * Keeps the existing adapter and selected page and only swaps the data, then redraws the
     * labels for the current page. It is called from many asynchronous callbacks. If no adapter
     * exists and the fragment is not added, it returns without touching any view.
     */
    public void updateCardViews() {
        updateCardsList();

        // the adapter may not have been created yet
        if(cardPagerAdapter == null) {
            if (!isAdded()) {
                return;
            }

            setUpCardPagerAdapter();
        }

        cardPagerAdapter.setData(cards);

        ctvrCallToActivateCard.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
        ctvbsbCardStatus.setVisibility(View.VISIBLE);
        ctvrCallToActivateCard.setText(R.string.call_to_action_card_activate);

        showCorrectWalletData(cvpCardPager.getCurrentItem());
    }

    /**
     * A new adapter is created on every call. Its delete and logout callbacks forward the card id
     * to deleteCard and logout. Nothing happens while the fragment is not added.
     */
    private void setUpCardPagerAdapter() {
        if (isAdded()) {
            cardPagerAdapter = new CardPagerAdapter(getChildFragmentManager(), new CardPagerAdapter.CardDeleteListener() {
                @Override
                public void onDeleteCard(final CardId card) {
                    deleteCard(card.id());
                }

                @Override
                public void onLogout(CardId cardId) {
                    logout(cardId.id());
                }
            });
            // Reset so that onLandscapeOrientationChange treats the first page as selected until
            // the indicator reports a change.
            currentPage = 0;
            cardPagerAdapter.setData(cards);
            cvpCardPager.setAdapter(cardPagerAdapter);
            circlePageIndicator.setViewPager(cvpCardPager);
            // The indicator relays page changes here, and currentPage is the only page index
            // onLandscapeOrientationChange reads.
            circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    Log.v(TAG, "[onPageSelected] page: " + position);
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    /**
     * The list is cleared first, so an empty cache leaves the pager with no cards. Each non-SLF
     * card is inserted at the front, which reverses their relative order, while SLF cards are
     * appended in cache order. Example: a cache of A, S1, B, S2, where S marks SLF cards, builds
     * [A], then [A,S1], then [B,A,S1], then [B,A,S1,S2].
     */
    private void updateCardsList() {
        cards.clear();
        List<CardId> cachedCards = DataCache.getInstance().getSortedCards();
        if (cachedCards.size() < 1) {
            return;
        }
        List<CardId> sortedCards = new ArrayList<>();
        for (CardId card : cachedCards) {
            // The type is compared with the enum name ignoring case, so any spelling of SLF
            // counts.
            if (!card.type().equalsIgnoreCase(CardType.SLF.name())) {
                sortedCards.add(0, card);
            } else {
                sortedCards.add(card);
            }
        }

        cards.addAll(sortedCards);
    }

    public void setLoginListener(final LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Three checks run in order: a missing card or missing end date shows a contact dialog; an
     * expired card shows an error; a device clock well behind the stored server date shows a time
     * error. Only if all three pass does CardActivity open.
     */
    public void openCardDetails(final CardId card) {
        final Card fetchedCard = DataProvider.getInstance().getCardById(card.type(), card.id());
        // May be null; the clock check below is skipped when it is.
        Date serverDate = DateHelper.getDateObjectFromString(AppPreferences.getInstance().getString("PREFS_SERVER_DATE"));

        if (fetchedCard == null || fetchedCard.getValidUntil() == null) {
            final String OK = getString(R.string.cancel);
            final String EMAIL = getString(R.string.card_valid_until_missing_mail);
            final List<String> buttons = new ArrayList<>();
            buttons.add(OK);
            buttons.add(EMAIL);

            // When the fragment is not visible, the method returns without any feedback.
            if (isAdded() && !isDetached() && isVisible()) {
                AhaDialog dialog = AhaDialog.createDialog(getString(R.string.card_valid_until_missing_title), getString(R.string.card_valid_until_missing_message), buttons, false, new AhaDialog.AhaDialogListener() {
                    @Override
                    public void onBtnClicked(String buttonText) {
                        // The pressed button is identified by its label text, so the two labels
                        // must differ.
                        if (buttonText.equals(EMAIL)) {
                            String[] TO = {getString(R.string.card_valid_until_missing_address)};
                            // The SENDTO intent with mailto data is wrapped in a chooser, with the
                            // recipient and subject taken from string resources.
                            Intent emailIntent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO)
                                    .setData(Uri.parse("mailto:")) // only email apps should handle this
                                    .putExtra(Intent.EXTRA_EMAIL, TO)
                                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.card_valid_until_missing_subject)), getString(R.string.send_feedback));

                            startActivity(emailIntent);
                        }
                    }
                });

                dialog.show(getChildFragmentManager(), "CardValidUntilMissing");
            }

            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fetchedCard.getValidUntil());

        // SLF cards stay valid to the end of their last day in local time, while other types
        // expire at the exact stored instant. An SLF card whose end date is midnight at the start
        // of a day can still be opened at noon that day, because the check uses 23:59:59.999 of
        // that day.
        if (fetchedCard.getType().equalsIgnoreCase(CardType.SLF.name())) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
        }

        if (calendar.getTime().getTime() < System.currentTimeMillis()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            // The message shows the end date as dd.MM.yyyy and varies with whether the device is
            // online.
            DialogUtil.showOkDialog(Card360Application.getInstance(),
                    getString(R.string.card_validity_error_title),
                    getString(NetworkHelper.isOnline(Card360Application.getInstance()) ? R.string.card_validity_error_message_online : R.string.card_validity_error_message_offline, dateFormat.format(fetchedCard.getValidUntil())),
                    new AhaDialog.AhaDialogListener() {
                        @Override
                        public void onBtnClicked(String button) {
                            // Any button press deletes the card, but only for an SLF card and only
                            // if the device is still online at the moment of the press.
                            if (NetworkHelper.isOnline(Card360Application.getInstance()) && fetchedCard.getType().equalsIgnoreCase(CardType.SLF.name())) {
                                deleteCard(fetchedCard.getCardId());
                            }
                        }
                    }).show(getChildFragmentManager(), "cardInvalid");
        } else if (AppUser.isLoggedIn() && serverDate != null &&
                // server date more than 5 hours ahead of the local clock
                serverDate.getTime() > (System.currentTimeMillis() + TimeUnit.HOURS.toMillis(5))
        ) {
            // This runs only for unexpired cards, so a card that fails both checks gets the expiry
            // dialog.
            DialogUtil.showOkDialog(Card360Application.getInstance(),
                    getString(R.string.card_validity_error_title),
                    getString(R.string.user_time_validity_error_message),
                    null).show(getChildFragmentManager(), "cardInvalid");
        } else {
            // The extras come from the CardId argument, not from the fetched card.
            Intent cardDetailActivityIntent = new Intent(getActivity(), CardActivity.class);
            cardDetailActivityIntent.putExtra("card_id", card.id());
            cardDetailActivityIntent.putExtra("cardtype", card.type());
            startActivity(cardDetailActivityIntent);
        }
    }

    // --- Flip to landscape functions ---
    private boolean hasAhaCardRegistered;
    /**
     * Page index last reported by the indicator; it is reset to 0 whenever a new adapter is set.
     */
    private int currentPage;

    /**
     * Opens the details of the card on the selected page. If the first card is not SLF, the page
     * index is used as the list index directly; otherwise page n maps to card n-1 and page 0 opens
     * nothing. Example: with cards [S1,S2] and currentPage 2, the check 2<=2 passes and cards[1],
     * S2, opens.
     */
    public void onLandscapeOrientationChange() {
        // An empty list returns here, before cards.get(0) could be reached.
        if (cards.isEmpty()) {
            return;
        }
        hasAhaCardRegistered = !cards.get(0).type().equalsIgnoreCase(CardType.SLF.name());
        Log.v(TAG, "[onLandscapeOrientationChange] cards: " + cards.size()
                + ", currentPage: " + currentPage
                + ", hasAhaCardRegistered: " + hasAhaCardRegistered);

        if (currentPage == 0 && hasAhaCardRegistered) {
            openCardDetails(cards.get(0));
        }

        if (currentPage > 0) {

            if (hasAhaCardRegistered) {
                if (currentPage < cards.size()) {
                    openCardDetails(cards.get(currentPage));
                }
            } else {
                if (currentPage <= cards.size()) {
                    openCardDetails(cards.get(currentPage - 1));
                }
            }
        }
    }

    /**
     * The dialog appears only while power save mode is on and the stored preference still allows
     * it. It cannot be cancelled, so the positive button is the only way out, and the preference
     * is written only if the checkbox is ticked at that moment.
     */
    void showPowerSaveModeDialogIfNecessary() {
        if (getActivity() != null) {
            PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && powerManager.isPowerSaveMode() && SharedPreferencesHelper.shouldShowPowerSavingAlert()) {
                @SuppressLint("InflateParams")
                View dialogLayout = View.inflate(getContext(), R.layout.dialog_power_save_mode, null);
                CheckBox neverShowAgainCheckBox = dialogLayout.findViewById(R.id.check_never_show_again);

                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.power_save_dialog_title)
                        .setMessage(R.string.power_save_dialog_message)
                        .setView(dialogLayout)
                        .setCancelable(false)
                        .setPositiveButton(R.string.power_save_dialog_positive, (dialog, which) -> {
                            if (neverShowAgainCheckBox.isChecked()) {
                                SharedPreferencesHelper.neverShowAgainPowerSavingAlert();
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a status check unless one is marked outstanding; because onPause clears the flag,
        // each resume after a pause checks again.
        if(!isUpdating) {
            updateCards();
            isUpdating = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isUpdating = false;
    }

    private void updateCards() {
        // VVVUtil decides which handler runs. Six of them delete the card named by
        // update.cardNumber() and then inform the user if the fragment can still show a dialog.
        VVVUtil.updateVVVCardIfNecessary(new VVVUtil.VVVCardStatusChangeHandler() {
            @Override
            public void handleInvalidCredentials(VVVUpdate update) {
                Log.v(TAG, "[handleInvalidCredentials] update: " + update.next());
                deleteCard(update.cardNumber());
                // deleteCard is asynchronous, so this redraw runs before the delete finishes;
                // deleteCard's own success callback redraws again after the card is removed.
                updateCardViews();
                isUpdating = false;

                // getString needs an attached context, and this return prevents calling it without
                // one.
                if(getContext() == null) return;
                final String OK = getString(android.R.string.ok);
                final String CANCEL = getString(android.R.string.cancel);
                final List<String> buttons = new ArrayList<>();
                buttons.add(CANCEL);
                buttons.add(OK);

                // The dialog is shown only while visible, and its listener ignores both buttons.
                if (isAdded() && !isDetached() && isVisible()) {
                    AhaDialog dialog = AhaDialog.createDialog(getString(R.string.vvv_invalid_credentials_title), getString(R.string.vvv_invalid_credentials_message), buttons, false, new AhaDialog.AhaDialogListener() {
                        @Override
                        public void onBtnClicked(String buttonText) {
                        }
                    });
                    dialog.show(getChildFragmentManager(), "InvalidCredentials");
                }
            }

            @Override
            public void handleParameterMissing(VVVUpdate update) {
                // No redraw is made here; the redraw comes from deleteCard's callbacks once the
                // delete completes.
                deleteCard(update.cardNumber());
                isUpdating = false;
                if(getContext() == null) return;
                showInfoDialog(getString(R.string.vvv_delete_card_title), getString(R.string.vvv_parameter_missing, update.cardNumber()));
            }

            @Override
            public void handleInvalidDeviceID(VVVUpdate update) {
                deleteCard(update.cardNumber());
                updateCardViews();
                isUpdating = false;
                if(getContext() == null) return;

                final String OK = getString(android.R.string.ok);
                final String EMAIL = getString(R.string.vvv_invalid_device_id_contact);
                final List<String> buttons = new ArrayList<>();
                buttons.add(OK);
                buttons.add(EMAIL);

                if (isAdded() && !isDetached() && isVisible()) {
                    AhaDialog dialog = AhaDialog.createDialog(getString(R.string.vvv_invalid_device_id_title), getString(R.string.vvv_invalid_device_id_message), buttons, false, new AhaDialog.AhaDialogListener() {
                        @Override
                        public void onBtnClicked(String buttonText) {
                            // As elsewhere, the pressed button is matched by its label text.
                            if (buttonText.equals(EMAIL)) {
                                String[] TO = {getString(R.string.vvv_invalid_device_id_email)};
                                Intent emailIntent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO)
                                        .setData(Uri.parse("mailto:")) // only email apps should handle this
                                        .putExtra(Intent.EXTRA_EMAIL, TO)
                                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vvv_invalid_device_id_subject)), getString(R.string.consent_contact_email_chooser_title));

                                startActivity(emailIntent);
                            }
                        }
                    });

                    dialog.show(getChildFragmentManager(), "InvalidDeviceId");
                }
            }

            @Override
            public void handleVVVCardInvalid(VVVUpdate update) {
                deleteCard(update.cardNumber());
                updateCardViews();
                isUpdating = false;

                if(getContext() == null) return;
                final String CANCEL = getString(R.string.cancel);
                // Three buttons are offered: cancel does nothing, while email and phone each open
                // an app.
                final String EMAIL = getString(R.string.vvv_error_80_mail);
                final String PHONE = getString(R.string.vvv_error_80_phone);
                final List<String> buttons = new ArrayList<>();
                buttons.add(CANCEL);
                buttons.add(EMAIL);
                buttons.add(PHONE);

                if (isAdded() && !isDetached() && isVisible()) {
                    AhaDialog dialog = AhaDialog.createDialog(getString(R.string.vvv_error_80_title), getString(R.string.vvv_error_80_message), buttons, false, new AhaDialog.AhaDialogListener() {
                        @Override
                        public void onBtnClicked(String buttonText) {
                            if (buttonText.equals(EMAIL)) {
                                String[] TO = {getString(R.string.vvv_invalid_device_id_email)};
                                Intent emailIntent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO)
                                        .setData(Uri.parse("mailto:")) // only email apps should handle this
                                        .putExtra(Intent.EXTRA_EMAIL, TO)
                                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vvv_invalid_device_id_subject)), getString(R.string.consent_contact_email_chooser_title));

                                startActivity(emailIntent);
                            } else if (buttonText.equals(PHONE)) {
                                // ACTION_DIAL opens the dialer with the number filled in, and
                                // Android requires no permission for it.
                                Intent openPhone = new Intent(Intent.ACTION_DIAL);
                                // The string resource is parsed as the URI handed to the dialer.
                                openPhone.setData(Uri.parse(getString(R.string.vvv_invalid_device_id_phone)));
                                startActivity(openPhone);
                            }
                        }
                    });

                    // Uses the same tag as the dialog shown by handleInvalidDeviceID.
                    dialog.show(getChildFragmentManager(), "InvalidDeviceId");
                }
            }

            @Override
            public void handleStatusOk(VVVUpdate update) {
                isUpdating = false;
            }

            @Override
            public void handleInactiveCard(VVVUpdate update) {
                deleteCard(update.cardNumber());
                updateCardViews();
                isUpdating = false;
                // Unlike the other handlers, this one checks visibility before building anything.
                if(getContext() == null || !isAdded() || isDetached() || !isVisible()) return;
                final String CANCEL = getString(R.string.vvv_error_dialog_cancel);
                final String EMAIL = getString(R.string.vvv_invalid_device_id_contact);
                final List<String> buttons = new ArrayList<>();
                buttons.add(CANCEL);
                buttons.add(EMAIL);

                AhaDialog dialog = AhaDialog.createDialog(getString(R.string.vvv_invalid_device_id_title), getString(R.string.vvv_error_76_message), buttons, false,
                        buttonText -> {
                            if (buttonText.equals(EMAIL)) {
                                String[] TO = {getString(R.string.vvv_invalid_device_id_email)};
                                Intent emailIntent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO)
                                        .setData(Uri.parse("mailto:")) // only email apps should handle this
                                        .putExtra(Intent.EXTRA_EMAIL, TO)
                                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vvv_invalid_device_id_subject)), getString(R.string.consent_contact_email_chooser_title));

                                startActivity(emailIntent);
                            }
                        });
                // Added through a transaction with commitAllowingStateLoss, so the dialog is added
                // even if the host's state has already been saved; a plain commit would throw in
                // that case.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(dialog, "ActivationFailed");
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void handleCardUpdateNeeded(VVVUpdate update) {
                // updateVVVCard runs asynchronously, so the flag is cleared before the fetch
                // finishes.
                updateVVVCard(update);
                isUpdating = false;
            }

            @Override
            public void handleInternalError(VVVUpdate update) {
                deleteCard(update.cardNumber());
                isUpdating = false;
                if(getContext() == null) return;
                // The message is formatted with the card number.
                showInfoDialog(getString(R.string.vvv_delete_card_title), getString(R.string.vvv_internal_error, update.cardNumber()));
            }

            @Override
            public void everythingIsUpToDate() {
                isUpdating = false;
            }
        });
    }

    private void showInfoDialog(String title, String message) {
        // Uses a platform AlertDialog whose OK button only dismisses it; nothing is shown unless
        // the fragment is visible.
        if (isAdded() && !isDetached() && isVisible()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        }
    }

    /**
     * Fetches the SLF card and stores the response before branching on update.next() and the card
     * status. If next is 426 and the status is 3, the image upload prompt opens and no redraw
     * follows. If next is not 426 and the status is 1, the card is deleted only for next 75, 76,
     * 20 or 80. Every other case reloads the card from the server. Example: next 426 with status 1
     * reaches the reload branch.
     */
    private void updateVVVCard(final VVVUpdate update) {
        Card card = DataFactory.getInstance().getCardById(CardType.SLF.getType(), update.cardNumber());
        GetVVVCard.RequestValues requestValues;
        // Without a local card, only the number is sent. Otherwise the birthday goes as
        // dd.MM.yyyy, or as an empty string when it is missing, together with the device id.
        if (card == null) {
            requestValues = new GetVVVCard.RequestValues(update.cardNumber());
        } else {
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            requestValues = new GetVVVCard.RequestValues(card.getCardId(), card.getBirthday() == null ? "" : dateFormat.format(card.getBirthday()), AppUtil.getDeviceId(), false, true);
        }

        UseCaseHandler.getInstance().execute(new GetVVVCard(), requestValues, new UseCase.UseCaseCallback<GetVVVCard.ResponseValues>() {
            @Override
            public void onSuccess(@NonNull GetVVVCard.ResponseValues response) {
                // A null card only logs and returns, so this path makes no redraw.
                if (response.card == null) {
                    Log.i("CardTag", "CARD IS NULL!!! New Status: " + update.current());
                    return;
                }

                DataProvider.getInstance().updateCardById(CardType.SLF.getType(), response.card.getCardId(), response.card);

                DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                String birthday = "";
                if (response.card.getBirthday() != null) {
                    birthday = dateFormat.format(response.card.getBirthday());
                }

                Log.v(TAG, "[needsUpdate] cardNumber: " + update.cardNumber() + ", response code: " + update.next());
                if (update.next() == 426 && response.card.getCardStatus() == 3) {
                    startImageUploadActivityForResult(response.card.getCardId());
                    return;
                } else if(update.next() != 426 && response.card.getCardStatus() == 1) {
                    if(update.next() == 75 ||
                            update.next() == 76 ||
                            update.next() == 20 ||
                            update.next() == 80) {
                        deleteCard(update.cardNumber());
                        showInfoDialog(getString(R.string.vvv_delete_card_title), getString(R.string.vvv_another_device, update.cardNumber()));
                    }
                } else {
                    reloadCardFromServer(response.card.getCardId(), birthday, false);
                }
                updateCardViews();
            }

            @Override
            public void onError(@NonNull GetVVVCard.ResponseValues errorResponse) {
                updateCardViews();
            }
        });
    }

    /**
     * Request code that onActivityResult matches for the upload result.
     */
    private final int IMAGE_UPLOAD_RESULT_CODE = 444;
    private AhaDialog imageUploadDialog;
    private void startImageUploadActivityForResult(final String cardId) {
        Log.v(TAG, "[WalletFragment.startImageUpload]");
        String title = getString(R.string.vvv_activation_manual_image_title);
        String message = getString(R.string.vvv_activation_manual_image_description);
        final String UPLOAD = getString(R.string.vvv_activation_manual_image_upload);
        final String CANCEL = getString(R.string.vvv_activation_manual_image_later);
        List<String> buttons = new ArrayList<>();
        buttons.add(CANCEL);
        buttons.add(UPLOAD);

        // The later button calls the activity's onBackPressed; the upload button starts
        // ImageUploadActivity with the card number and waits for its result.
        imageUploadDialog = AhaDialog.createDialog(title, message, buttons, false, new AhaDialog.AhaDialogListener() {
            @Override
            public void onBtnClicked(String buttonText) {
                if (buttonText.equals(CANCEL)) {
                    if(getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else if (buttonText.equals(UPLOAD)) {
                    Intent imageUploadIntent = new Intent(getContext(), ImageUploadActivity.class);
                    imageUploadIntent.putExtra(ImageUploadActivity.CARD_NUMBER_ID, cardId);
                    startActivityForResult(imageUploadIntent, IMAGE_UPLOAD_RESULT_CODE);
                }
            }
        });

        if (!imageUploadDialog.isVisible()) {
            imageUploadDialog.show(getChildFragmentManager(), "UploadImageTag");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        Log.v(TAG, "[WalletFragment.onActivityResult] requestCode: " + requestCode + ", resultCode: " + resultCode
        + ", intent has extra: " + i.hasExtra(ImageUploadActivity.CARD_NUMBER_ID));
        // Only the upload request code with a card number extra is handled. RESULT_OK reruns the
        // status check, and any result code other than OK or CANCELED is ignored.
        if (requestCode == IMAGE_UPLOAD_RESULT_CODE && i.hasExtra(ImageUploadActivity.CARD_NUMBER_ID)) {
            String cardNumber = i.getStringExtra(ImageUploadActivity.CARD_NUMBER_ID);
            if (resultCode == Activity.RESULT_OK) {
                updateCards();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // upload cancelled: remove the card and log it out
                deleteCard(cardNumber);
                logout(cardNumber);
            }
        }
    }

    private void logout(String cardNumber) {
        // Sends the card number with this device's id, and redraws whether the logout succeeds or
        // fails.
        LogoutVVVCard.RequestValues requestValues = new LogoutVVVCard.RequestValues(cardNumber, AppUtil.getDeviceId());
        UseCaseHandler.getInstance().execute(new LogoutVVVCard(), requestValues, new UseCase.UseCaseCallback<LogoutVVVCard.ResponseValues>() {
            @Override
            public void onSuccess(@NonNull LogoutVVVCard.ResponseValues response) {
                updateCardViews();
            }

            @Override
            public void onError(@NonNull LogoutVVVCard.ResponseValues errorResponse) {
                updateCardViews();
            }
        });
    }

    private void deleteCard(final String cardNumber) {
        // Deletion is asynchronous, and the local card list changes only inside the success
        // callback.
        DeleteVVVCard.RequestValues values = new DeleteVVVCard.RequestValues(cardNumber);
        UseCaseHandler.getInstance().execute(new DeleteVVVCard(), values, new UseCase.UseCaseCallback<DeleteVVVCard.ResponseValues>() {
            @Override
            public void onSuccess(@NonNull DeleteVVVCard.ResponseValues response) {
                // removes the card from the local database before the view is updated
                DataFactory.getInstance().deleteCardById(CardType.SLF.getType(), cardNumber);
                // The redraw comes after the local delete, so updateCardsList no longer sees the
                // card.
                updateCardViews();
                isUpdating = false;
                if(getContext() == null) return;
                Toast.makeText(getContext(), getString(R.string.vvv_card_deleted, cardNumber), Toast.LENGTH_SHORT).show();
                // Only a HomeActivity host has its home teaser refreshed.
                if(getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).updateTeaserInHome();
                }
            }

            @Override
            public void onError(@NonNull DeleteVVVCard.ResponseValues errorResponse) {
                // On failure the card stays; the flag is still cleared so a later resume can check
                // again.
                updateCardViews();
                isUpdating = false;
            }
        });
    }

    private void reloadCardFromServer(String cardId, String birthday, boolean shouldConsume) {
        // Takes two callbacks: the first handles the card fetch and the second the active check.
        // Each callback clears isUpdating and redraws. A fetch error shows the error code. An
        // active-check error with code 200 only redraws, while any other code deletes the card and
        // shows the code.
        VVVUtil.getVVVCardAgain(
                new GetVVVCard.RequestValues(cardId, birthday, AppUtil.getDeviceId(), shouldConsume, true),
                new UseCase.UseCaseCallback<GetVVVCard.ResponseValues>() {
                    @Override
                    public void onSuccess(@NonNull GetVVVCard.ResponseValues response) {
                        isUpdating = false;
                        updateCardViews();
                    }

                    @Override
                    public void onError(@NonNull GetVVVCard.ResponseValues errorResponse) {
                        isUpdating = false;
                        updateCardViews();
                        if(getContext() != null) {
                            Toast.makeText(getContext(), getString(R.string.wallet_get_card_error, errorResponse.errorCode), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new UseCase.UseCaseCallback<IsVVVCardActive.ResponseValues>() {
                    @Override
                    public void onSuccess(@NonNull IsVVVCardActive.ResponseValues response) {
                        isUpdating = false;
                        updateCardViews();
                    }

                    @Override
                    public void onError(@NonNull IsVVVCardActive.ResponseValues errorResponse) {
                        isUpdating = false;
                        if(errorResponse.errorCode == 200) {
                            updateCardViews();
                        } else {
                            deleteCard(cardId);
                            updateCardViews();
                            if(getContext() != null) {
                                Toast.makeText(getContext(), getString(R.string.wallet_get_card_error, errorResponse.errorCode), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );
    }

    private void showCardOnNewDeviceDialog(final String cardId, final String birthday) {
        // requireNonNull throws a NullPointerException when no activity is attached. Continue
        // reloads the card with shouldConsume set to true, while cancel deletes it.
        DialogUtil.showCardOnAnotherDeviceDialog(Objects.requireNonNull(getActivity()),
                R.string.card_vvv_currently_tied_to_another_device,
                new DialogUtil.CardOnAnotherDeviceDialogListener() {
                    @Override
                    public void onClickedContinue() {
                        reloadCardFromServer(cardId, birthday, true);
                    }

                    @Override
                    public void onClickedCancel() {
                        deleteCard(cardId);
                    }
                }).show(getChildFragmentManager(), "ActivateCardOnThisDevice");
    }
}
