/*
 * Base for card screens that re-check the logged-in user's profile on every resume and then
 * re-download, verify or remove the Card360 card, depending on the server's answers. The flow is a
 * chain of request listeners. A changed provisional-verification flag in the profile leads to a
 * card download. The download clears locally stored Card360 cards and inserts the parsed one. A
 * successful insert asks whether the card is active, and success there calls the subclass's
 * updateView. A failed download or insert sends a delete request, and either outcome of that
 * request removes local Card360 cards, logs out and finishes.
 */
package at.ixronex.card360.activities;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.enums.DownloadCardMessage;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.models.EncryptedCardData;
import at.ixronex.card360.models.ServerDate;
import at.ixronex.card360.models.User;
import at.ixronex.card360.parser.ContentParser;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.requests.CardRequest;
import at.ixronex.card360.requests.DeleteCardRequest;
import at.ixronex.card360.requests.IsCardActiveRequest;
import at.ixronex.card360.requests.LogoutRequest;
import at.ixronex.card360.requests.ProfileRequest;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.ServerConnection;

import java.util.Locale;

public abstract class BaseCardActivity extends AppCompatActivity implements ProfileRequest.Listener, CardRequest.Listener, IsCardActiveRequest.Listener, DeleteCardRequest.Listener, LogoutRequest.Listener {
    /**
     * Set by subclasses from their intent extras. When no user is logged in, a null or Card360
     * value (case ignored) makes onResume finish the screen, while other card types stay open.
     */
    String cardType;

    public abstract void updateView();

    @Override
    protected void onResume() {
        super.onResume();
        Card360Application.getInstance().navigator().setActivity(this);
        if (AppUser.isLoggedIn()) {
            ProfileRequest.send(this);
        } else if (cardType == null || cardType.equalsIgnoreCase(CardType.Card360.name())) {
            finish();
        }
    }


    @Override
    public void onProfile(final User user) {
        // The previous user is read before the new one is stored so the two can be compared. A
        // null previous user, as on the first load, always leads to a card download.
        User userProfile = AppUser.getInstance().getLoggedUser();
        AppUser.getInstance().setLoggedUser(user);

        if (userProfile == null || userProfile.isAhaVerifyingProvisionalCard() != user.isAhaVerifyingProvisionalCard()) {
            CardRequest.send(SharedPreferencesHelper.getDeviceId(), this);
        } else if (user.isOver24() || user.isCardProvisional()) {
            finish();
        }
    }

    @Override
    public void onProfileError(String errorMessage) {
        // no action
    }

    @Override
    public void onCard(EncryptedCardData data) {
        // A response that arrives while the window has no focus is dropped, so nothing is deleted
        // or stored.
        if (!hasWindowFocus()) {
            return;
        }
        CardId cardId = CardId.get(CardType.Card360.name(), AppUser.getInstance().getLoggedUser().getUsername());
        // User id, token and device id are joined with no separators, e.g. 42, "abc" and "dev"
        // give "42abcdev". The parser receives this string together with the response.
        String token = String.format(Locale.US, "%d%s%s", ServerConnection.getUserId(), ServerConnection.getToken(), SharedPreferencesHelper.getDeviceId());
        // Every cached Card360 card is deleted before the new one is parsed and inserted.
        for (CardId id : DataCache.getInstance().getSortedCards()) {
            if (id.type().equalsIgnoreCase(CardType.Card360.name())) {
                DataProvider.getInstance().deleteCardById(CardId.get(id.type(), id.id()));
            }
        }

        Card card = ContentParser.getInstance().getCardFromCardResponse(cardId, data, token);
        // An empty type from the parser falls back to Card360.
        if (TextUtils.isEmpty(card.getType())) {
            card.setType(CardType.Card360.name());
        }
        verifyCard(card, cardId);
    }

    // -----------------------------------------------------------------------------------
    // Card verifying
    // -----------------------------------------------------------------------------------

    private void verifyCard(Card card, CardId cardId) {
        if (card != null) {
            if (card.getCardId() == null || !card.getCardId().isEmpty()) {
                card.setCardId(cardId.id());
            }
            // Only a successful insert goes on to the active check. A null card or a failed insert
            // sends a delete request instead.
            if (Card360Application.getInstance().getDataProvider().insertCard(card)) {
                IsCardActiveRequest.send(this);
            } else {
                DeleteCardRequest.send(this);
            }
        } else {
            DeleteCardRequest.send(this);
        }
    }

    @Override
    public void onCardError(DownloadCardMessage message) {
        DeleteCardRequest.send(this);
    }

    @Override
    public void onActiveCardSuccess(ServerDate date) {
        updateView();
    }

    @Override
    public void onActiveCardError() {

    }

    @Override
    public void onCardExpired() {

    }

    @Override
    public void onProvisionalCardExpired() {
    }

    @Override
    public void onCardUpdate() {
        // A server-side card update is handled by downloading the card again for this device.
        CardRequest.send(SharedPreferencesHelper.getDeviceId(), this);
    }

    @Override
    public void onCardDeleted() {
        deleteCardAndLogout();
    }

    @Override
    public void onCardDeletingError() {
        deleteCardAndLogout();
    }

    /**
     * Shared by both outcomes of the delete request, so local Card360 cards are removed and logout
     * is sent whether or not the server deletion worked.
     */
    private void deleteCardAndLogout() {
        for (CardId cardId : DataCache.getInstance().getSortedCards()) {
            if (cardId.type().equalsIgnoreCase(CardType.Card360.name())) {
                DataProvider.getInstance().deleteCardById(CardId.get(cardId.type(), cardId.id()));
            }
        }
        LogoutRequest.send(this);
    }

    // -----------------------------------------------------------------------------------
    // Logout
    // -----------------------------------------------------------------------------------

    @Override
    public void onLogout() {
        logoutAndSetFirstTab();
    }

    @Override
    public void onLogoutError() {
        logoutAndSetFirstTab();
    }

    /**
     * Reached on both logout success and logout error. The stored user and the connection are
     * cleared before the screen closes.
     */
    private void logoutAndSetFirstTab() {
        AppUser.getInstance().clearLoggedUser();
        ServerConnection.resetConnection(this);
        finish();
    }
}
