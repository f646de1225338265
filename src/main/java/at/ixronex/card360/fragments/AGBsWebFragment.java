/*
 * Runs a card download after a login, using the card type, id and password the fragment was
 * created with. It logs in, loads the profile, and then either finishes at once or fetches the
 * card, stores it and asks whether it is active. Each step is started from the previous request's
 * listener callback, so the chain moves from onLogin to onProfile, onCard, verifyCard and the
 * active-card callbacks. A non-success message shows a dialog that closes the activity, and
 * several error paths also send a deletion or logout request. The pending card request and the
 * cancel flag are shared between onPause and verifyCard.
 */
package at.ixronex.card360.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.enums.DownloadCardMessage;
import at.ixronex.card360.enums.TitleMessage;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.ConnectivityHelper;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.interfaces.ITaskCardUpdate;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.models.EncryptedCardData;
import at.ixronex.card360.models.ServerDate;
import at.ixronex.card360.models.User;
import at.ixronex.card360.models.UserAPICredentials;
import at.ixronex.card360.notification.Notifier;
import at.ixronex.card360.parser.ContentParser;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.requests.CardRequest;
import at.ixronex.card360.requests.DeleteCardRequest;
import at.ixronex.card360.requests.IsCardActiveRequest;
import at.ixronex.card360.requests.LoginRequest;
import at.ixronex.card360.requests.LogoutRequest;
import at.ixronex.card360.requests.ProfileRequest;
import at.ixronex.card360.util.AppPreferences;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.ServerConnection;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorsatra.ease_connect.requests.BaseRequest;

import java.util.Locale;

public class AGBsWebFragment extends Fragment implements ITaskCardUpdate, LoginRequest.Listener, ProfileRequest.Listener, CardRequest.Listener, IsCardActiveRequest.Listener, LogoutRequest.Listener, DeleteCardRequest.Listener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_CARD_TYPE = "cardtype";
    private static final String KEY_ID = "id";
    private static final String KEY_PW = "pw";

    private static final String TAG = AGBsWebFragment.class.getSimpleName();

    /**
     * Copied from the arguments in onCreate and used as login credentials, as the card id and as
     * the card's register pass.
     */
    private String mUserId;
    private String mUserPW;
    private String cardType;

    @BindView(R.id.progress_bar)
    protected View mProgress;
    /**
     * The only progress view toggled here, through showProgress.
     */
    @BindView(R.id.progress)
    protected View mProgressAdd;

    /**
     * Null until onDownloadDigitalCard sends a card request; kept so onPause can cancel it.
     */
    private BaseRequest cardRequestInstance;
    /**
     * Both expiry flags are set by the active-card callbacks and reported as extras in the result
     * intent built by finish.
     */
    private boolean isProvisionalCardExpired;
    private boolean isCardExpired;
    /**
     * Set in onPause and never reset, so a card that arrives after a pause is reported as
     * CANCELLED instead of being stored.
     */
    private boolean isCardRequestCancelled;

    /**
     * param1 is the card type, param2 the user id and param3 the password; keeping them in the
     * arguments bundle lets them survive fragment recreation.
     */
    public static AGBsWebFragment newInstance(String param1, String param2, String param3) {
        AGBsWebFragment fragment = new AGBsWebFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CARD_TYPE, param1);
        args.putString(KEY_ID, param2);
        args.putString(KEY_PW, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments all three fields stay null, and onDownloadDigitalCard then returns
        // without sending anything.
        if (getArguments() != null) {
            cardType = getArguments().getString(KEY_CARD_TYPE);
            mUserId = getArguments().getString(KEY_ID);
            mUserPW = getArguments().getString(KEY_PW);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_agbs, container, false);
        // Binding must come before sendLoginRequest, because showProgress(true) touches
        // mProgressAdd.
        ButterKnife.bind(this, rootView);
        // The chain starts as soon as the view exists; confirm is false here and true only when it
        // is resent from the other-device dialog.
        sendLoginRequest(false);
        return rootView;
    }

    public Card360Application getApp() {
        return Card360Application.getInstance();
    }

    /**
     * Hands the card id to the application's async thread manager, with this fragment as the
     * ITaskCardUpdate receiver of its results.
     */
    protected void checkIfCardExistOffline(String type, String id) {
        CardId cardId = CardId.get(type, id);
        getApp().getAsyncTaskThreadManager().executeCardOfflineTask(this, cardId);
    }

    @Override
    public void onDownloadDigitalCard() {
        FragmentActivity activity = getActivity();
        // A request is sent only with an attached activity and a connection; otherwise a
        // NO_INTERNET error dialog is shown.
        if (activity != null && ConnectivityHelper.isConnected()) {
            String password = mUserPW;
            // A missing id or password returns silently, leaving the progress view visible.
            if (mUserId == null || password == null) {
                return;
            }

            String deviceId = SharedPreferencesHelper.getDeviceId();
            cardRequestInstance = CardRequest.send(deviceId, this);
        } else {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.NO_INTERNET);
        }
    }

    @Override
    public void onUpdateMessage(CardId cardId, TitleMessage title, DownloadCardMessage message) {
        runOnUiThread(() -> updateUI(title, message));
    }

    @Override
    public void showProgress(boolean show) {
        mProgressAdd.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void runOnUiThread(Runnable r) {
        // The runnable is dropped when it is null or the fragment has no activity.
        if (r != null) {
            if (getActivity() != null) {
                if (getActivity() == null) {
                    if (Notifier.getInstance().getActivity() != null) {
                        Notifier.getInstance().getActivity().runOnUiThread(r);
                    }
                } else {
                    getActivity().runOnUiThread(r);
                }
            }
        }
    }

    /**
     * Hides progress first; SUCCESS shows no dialog, and any other message shows one.
     */
    private void updateUI(TitleMessage title, DownloadCardMessage message) {
        showProgress(false);
        if (getActivity() != null) {
            if (message != DownloadCardMessage.SUCCESS) {
                showCustomDialogFragment(title, message);
            }
        }
    }

    public void showCustomDialogFragment(TitleMessage title, DownloadCardMessage message) {
        // When the fragment cannot host a dialog, the Notifier singleton shows it instead.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded() || !isVisible() || isDetached()) {
            Notifier.getInstance().showCustomDialogFragment(title, message);
        } else {
            CustomDialogFragment cdf = new CustomDialogFragment();
            // EMPTY is the title onLoginFail uses for USER_UNDER_14, and it selects the two-button
            // dialog.
            if (title == TitleMessage.EMPTY) {
                cdf.setDialog(getCustomDialogForUserUnder14(getActivity(), TitleMessage.EMPTY, message, cdf));
            } else {
                Dialog dialog = getCustomDialog(getActivity(), title, message, cdf);
                cdf.setDialog(dialog);
            }

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(cdf, "dialog_download_finished");
            // Allowing state loss lets the dialog be added even after the host saved its state.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The dialog cannot be cancelled: Activate resends the login with confirm true, restarting the
     * whole chain, and Cancel closes the activity.
     */
    private void showCardOnAnotherDeviceDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(TitleMessage.ATTENTION.getTitle());
        builder.setCancelable(false);
        builder.setMessage(DownloadCardMessage.ERROR_CARD_CURRENTLY_TIED_TO_ANOTHER_DEVICE.getError());
        builder.setPositiveButton(R.string.activate, (dialog, id) -> {
            sendLoginRequest(true);
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            dialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            getActivity().finish();
        });

        runOnUiThread(() -> {
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        });
    }

    /**
     * The positive button finishes the activity and opens the fixed map URL with ACTION_VIEW; the
     * negative button dismisses the dialog and finishes the activity.
     */
    private Dialog getCustomDialogForUserUnder14(FragmentActivity activity, TitleMessage title, DownloadCardMessage message, CustomDialogFragment cdf) {
        return new android.app.AlertDialog.Builder(activity).setTitle(title.getTitle())
                .setCancelable(false)
                .setMessage(message.getError())
                .setPositiveButton(R.string.goToGoogleMaps, (dialog, which) -> {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    String url = "https://www.google.com/maps/d/viewer?mid=1N10sAbvu8Mj-hUzZsbEyTThHWBc&ll=47.288850151277344%2C9.884495349999952&z=9";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                })
                .setNegativeButton(R.string.ok, (dialog, whichButton) -> {
                    cdf.dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }).create();
    }

    /**
     * Its single OK button closes both the dialog fragment and the activity, so every error shown
     * this way ends the screen.
     */
    private android.app.AlertDialog getCustomDialog(FragmentActivity activity, TitleMessage title, DownloadCardMessage message, CustomDialogFragment cdf) {
        return new android.app.AlertDialog.Builder(activity).setTitle(title.getTitle())
                .setCancelable(false)
                .setMessage(message.getError())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    cdf.dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                })
                .create();
    }

    /**
     * The argument is passed to setResult as the result code; every caller here passes 321.
     * IS_CARD_PROVISIONAL is added only while a user is logged in.
     */
    private void finish(int requestCode) {
        if (getActivity() == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("IS_PROVISIONAL_CARD_EXPIRED", isProvisionalCardExpired);
        data.putExtra("IS_CARD_EXPIRED", isCardExpired);
        if (AppUser.isLoggedIn()) {
            data.putExtra("IS_CARD_PROVISIONAL", AppUser.getInstance().getLoggedUser().isCardProvisional());
        }
        getActivity().setResult(requestCode, data);
        getActivity().finish();
    }

    @Override
    public void onLogin(UserAPICredentials userAPICredentials) {
        setToken(userAPICredentials);
        ProfileRequest.send(this);
    }

    private void setToken(UserAPICredentials userAPICredentials) {
        // The user id is stored in the application even without an activity; the token is stored
        // only when one is attached.
        Card360Application.getInstance().updateUserId(String.valueOf(userAPICredentials.getId()));
        if (getActivity() != null) {
            ServerConnection.setToken(getActivity(), userAPICredentials.getAuthToken(), userAPICredentials.getId(), true);
        }
    }

    @Override
    public void onLoginFail(int errCode) {
        // Code 20 maps to WRONG_USER_INPUT and 78 to USER_UNDER_14 with the EMPTY title; any other
        // code gives GENERAL.
        if (errCode == 20) {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.WRONG_USER_INPUT);
        } else if (errCode == 78) {
            onUpdateMessage(null, TitleMessage.EMPTY, DownloadCardMessage.USER_UNDER_14);
        } else {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.GENERAL);
        }
    }

    @Override
    public void onLoginError() {
        onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.GENERAL);
    }

    @Override
    public void onProfile(User user) {
        AppUser.getInstance().setLoggedUser(user);
        // Push registration runs only when consent was stored earlier.
        if(SharedPreferencesHelper.getStoredPushNotificationConsent()){
            Card360Application.getInstance().push().registration().register();
        }
        // A user for whom isOver24 is true gets result 321 at once without a card download;
        // everyone else goes on to the offline card check.
        if (user.isOver24()) {
            onUpdateMessage(null, TitleMessage.SUCCESS, DownloadCardMessage.SUCCESS);
            finish(321);
        } else {
            checkIfCardExistOffline(cardType, mUserId);
        }
    }

    @Override
    public void onProfileError(String err) {
        // Logs out before reporting, so a failed profile load leaves no logged user.
        logout();
        onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.GENERAL);
    }

    @Override
    public void onCard(EncryptedCardData encryptedCardData) {
        if (getActivity() == null) {
            return;
        }
        CardId cardId = CardId.get(cardType, mUserId);
        String deviceId = SharedPreferencesHelper.getDeviceId();
        // The user id, token and device id are joined with no separator; for example 42, "abc" and
        // "d1" give "42abcd1". Locale.US keeps the number in ASCII digits.
        String authInfo = String.format(Locale.US, "%d%s%s", ServerConnection.getUserId(), ServerConnection.getToken(), deviceId);
        // Any stored card with the same id, whatever its type, is deleted before parsing, so the
        // new card replaces it.
        for (CardId storedCardId : DataCache.getInstance().getSortedCards()) {
            if (storedCardId.id().equals(cardId.id())) {
                DataProvider.getInstance().deleteCardById(CardId.get(storedCardId.type(), storedCardId.id()));
            }
        }
        Card card = ContentParser.getInstance().getCardFromCardResponse(cardId, encryptedCardData, authInfo);
        // A parsed card with an empty type defaults to the Card360 name.
        if (card != null && TextUtils.isEmpty(card.getType())) {
            card.setType(CardType.Card360.name());
        }
        verifyCard(card, cardId);
    }

    @Override
    public void onActiveCardSuccess(ServerDate serverDate) {
        AppPreferences.getInstance().setString("PREFS_SERVER_DATE", serverDate.getDate());
        finish(321);
    }

    @Override
    public void onProvisionalCardExpired() {
        isProvisionalCardExpired = true;
        finish(321);
    }

    @Override
    public void onCardAssignedToOtherDevice() {
        showCardOnAnotherDeviceDialog();
    }

    @Override
    public void onCardExpired() {
        isCardExpired = true;
        finish(321);
    }

    @Override
    public void onActiveCardError() {
        deleteCards();
        onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.GENERAL);
    }

    //If the card has been registered correctly is stored in the database
    private void verifyCard(Card card, final CardId cardId) {
        DownloadCardMessage statusMessage;
        if (card != null) {
            if (card.getCardId() == null || !card.getCardId().equals("")) {
                Log.w(TAG, "If you read this, find the comment and check! " + card.getCardId() + ", " + cardId.id());
                card.setCardId(cardId.id());
            }

            DataProvider dataProvider = Card360Application.getInstance().getDataProvider();
            if (card.getType() != null && DataCache.getInstance().isCardWithTypeInCache(card.getType())) {
                statusMessage = DownloadCardMessage.CARD_WITH_SAME_TYPE_EXISTS;
            } else if (dataProvider.isCardInDatabase(card.getType(), card.getCardId()) &&
                    dataProvider.isCardTypeInDatabase(card.getType())) {
                statusMessage = DownloadCardMessage.COULD_NOT_PARSE_CARD;
            } else {
                card.setRegisterPass(mUserPW);
                // Cancellation is checked before the insert, so a card from a paused request is
                // never stored; a failed insert gives COULD_NOT_STORE.
                if (!isCardRequestCancelled && dataProvider.insertCard(card)) {
                    statusMessage = DownloadCardMessage.SUCCESS;
                } else {
                    if (isCardRequestCancelled) {
                        statusMessage = DownloadCardMessage.CANCELLED;
                    } else {
                        statusMessage = DownloadCardMessage.COULD_NOT_STORE;
                    }
                }
            }
        } else {
            statusMessage = DownloadCardMessage.DATA_ERROR;
        }

        if (statusMessage == DownloadCardMessage.SUCCESS) {
            onUpdateMessage(cardId, TitleMessage.SUCCESS, DownloadCardMessage.SUCCESS);
            //if the first card is added, the info hud states for Home/Sidebar and Settings are switched on
            if (!SharedPreferencesHelper.getOneCardAdded()) {
                SharedPreferencesHelper.setInfoHudStateHomeSidebarSettings(true);
            }
            if (!SharedPreferencesHelper.getOneCardAddedSettings()) {
                SharedPreferencesHelper.setInfoHudStateSettings(true);
            }
            // Both flags are set after the checks, so the info hud states switch on only the first
            // time a card is added.
            SharedPreferencesHelper.setOneCardAdded(true);
            SharedPreferencesHelper.setOneCardAddedSettings(true);
        } else {
            // Every non-success result sends the deletion request before showing the error.
            deleteCards();
            onUpdateMessage(null, TitleMessage.ERROR, statusMessage);
        }
        // The active-card check is sent in every case, even after a failure above.
        IsCardActiveRequest.send(this);
    }

    @Override
    public void onCardError(DownloadCardMessage message) {
        // Logs out first, then shows the same message with an ERROR title, except CANCELLED, which
        // gets the CANCELLED title; messages not listed show nothing.
        logout();
        if (message == DownloadCardMessage.DATA_ERROR) {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.DATA_ERROR);
        } else if (message == DownloadCardMessage.GENERAL) {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.GENERAL);
        } else if (message == DownloadCardMessage.CARD_DEVICEID_IS_DIFFERENT) {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.CARD_DEVICEID_IS_DIFFERENT);
        } else if (message == DownloadCardMessage.COULD_NOT_STORE) {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.COULD_NOT_STORE);
        } else if (message == DownloadCardMessage.COULD_NOT_PARSE_CARD) {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.COULD_NOT_PARSE_CARD);
        } else if (message == DownloadCardMessage.WRONG_USER_INPUT) {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.WRONG_USER_INPUT);
        } else if (message == DownloadCardMessage.CARD_EXPIRED) {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.CARD_EXPIRED);
        } else if (message == DownloadCardMessage.CARD_WITH_SAME_TYPE_EXISTS) {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.CARD_WITH_SAME_TYPE_EXISTS);
        } else if (message == DownloadCardMessage.CANCELLED) {
            onUpdateMessage(null, TitleMessage.CANCELLED, DownloadCardMessage.CANCELLED);
        } else if (message == DownloadCardMessage.CARD_INACTIVE_FOR_MONTH) {
            onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.CARD_INACTIVE_FOR_MONTH);
        }
    }

    @Override
    public void onCardUpdate() {
    }

    @Override
    public void onConnectionError() {
        onUpdateMessage(null, TitleMessage.ERROR, DownloadCardMessage.NO_INTERNET);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (cardRequestInstance != null) {
            cardRequestInstance.cancel();
            isCardRequestCancelled = true;
        }
    }

    //When something goes wrong delete all Card360 from app
    private void deleteCards() {
        // Local cards are removed in onCardDeleted or onCardDeletingError, which both end with a
        // logout.
        DeleteCardRequest.send(this);
    }

    /**
     * Shows progress before the Context check, so without a Context no login is sent and the
     * progress view stays visible.
     */
    private void sendLoginRequest(boolean confirm) {
        showProgress(true);
        String deviceId = SharedPreferencesHelper.getDeviceId();
        if (getContext() != null) {
            ServerConnection.setCredentials(getContext(), mUserId, mUserPW);
            LoginRequest.send(deviceId, confirm, this);
        }
    }


    @Override
    public void onCardDeleted() {
        for (CardId storedCardId : DataCache.getInstance().getSortedCards()) {
            DataProvider.getInstance().deleteCardById(CardId.get(storedCardId.type(), storedCardId.id()));
        }
        logout();
    }

    @Override
    public void onCardDeletingError() {
        for (CardId storedCardId : DataCache.getInstance().getSortedCards()) {
            if (storedCardId.type().equalsIgnoreCase(CardType.Card360.getType())) {
                DataProvider.getInstance().deleteCardById(CardId.get(storedCardId.type(), storedCardId.id()));
            }
        }
        logout();
    }

    public void logout() {
        LogoutRequest.send(this);
    }

    @Override
    public void onLogout() {
        AppUser.getInstance().clearLoggedUser();
        if (getActivity() == null) {
            return;
        }
        ServerConnection.resetConnection(getActivity());
    }

    @Override
    public void onLogoutError() {
        AppUser.getInstance().clearLoggedUser();
        if (getActivity() == null) {
            return;
        }
        ServerConnection.resetConnection(getActivity());
    }
}
