/*
 * Shows the launch screen while it checks the stored session, then hands off to the intro or home
 * screen. onCreate starts a token refresh when the device is online and a user is logged in. The
 * result comes back as a package-local broadcast to RefreshReceiver, which loads the profile. The
 * profile may then fetch the card and check whether it is active, or delete the local cards and
 * log out on failure. Most paths end by setting tokenChecked and calling attemptToFinishSplash,
 * which also waits for the resumed state, the remaining splash time and the consent flow before
 * starting the next screen.
 */
package at.ixronex.card360.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.domain.RefreshToken;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.enums.DownloadCardMessage;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.intro.IntroActivity;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.models.EncryptedCardData;
import at.ixronex.card360.models.ServerDate;
import at.ixronex.card360.models.User;
import at.ixronex.card360.models.UserAPICredentials;
import at.ixronex.card360.parser.ContentParser;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.requests.CardRequest;
import at.ixronex.card360.requests.DeleteCardRequest;
import at.ixronex.card360.requests.IsCardActiveRequest;
import at.ixronex.card360.requests.LogoutRequest;
import at.ixronex.card360.requests.ProfileRequest;
import at.ixronex.card360.requests.RefreshTokenRequest;
import at.ixronex.card360.util.AppPreferences;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.NetworkHelper;
import at.ixronex.card360.util.ServerConnection;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvitra.consent.ConsentManager;
import com.melvitra.consent.ConsentManagerFactory;
import com.melvitra.consent.data.GdprNetwork;
import com.melvitra.notification.Notifications;
import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashActivity extends AppCompatActivity implements
      RefreshTokenRequest.Listener, ProfileRequest.Listener,
      IsCardActiveRequest.Listener, LogoutRequest.Listener, DeleteCardRequest.Listener, CardRequest.Listener,
      Notifications.Handler.OnNotificationActionHandler
  {
    /**
     * Intent extra keys that carry the card-expiry flags to the home screen.
     */
    public static final String IS_PROVISIONAL_CARD_EXPIRED = "IS_PROVISIONAL_CARD_EXPIRED";
    public static final String IS_CARD_EXPIRED = "IS_CARD_EXPIRED";
    public static final String IS_CARD_PROVISIONAL = "IS_CARD_PROVISIONAL";


    private static final String TAG = SplashActivity.class.getSimpleName();

    private boolean tokenChecked;

    /**
     * Minimum time the splash stays visible, counted from onCreate.
     */
    public static final int SPLASH_DELAY_IN_MS = 700;

    private Long mStartTime = System.currentTimeMillis();

    /**
     * Notification data captured from the launch intent and forwarded to home as extras.
     */
    Bundle pushBundle;

    RefreshReceiver refreshReceiver;

    @BindView(R.id.image_splash)
    protected ImageView imgView;

    @BindView(R.id.image_splash_default)
    protected ImageView imgViewDefault;

    /**
     * Together with tokenChecked, this gates the finish. The two are set by different callbacks in
     * either order, so both onResume and each result handler try to finish.
     */
    private boolean isResumed = false;

    private boolean isProvisionalCardExpired;

    private boolean isCardExpired;

    private final boolean hasProfileResponse = false;

    public SplashActivity() {
      this.tokenChecked = false;
    }


    @Override
    protected void onNewIntent(Intent intent) {
          Log.v(TAG, "[onNewIntent]");
      super.onNewIntent(intent);
          onIntent(intent);
    }

    private void onIntent(Intent intent) {
          Log.v(TAG, "[onIntent]");
          // Clears the stored intent, so later getIntent calls no longer return this one.
          setIntent(null);
          // A true result means the notifications handler took the intent. Anything else is only
          // logged.
          if (Notifications.handler().handleIntent(intent, this)) {
            return;
          }
          Log.d(TAG, "[onIntent] need to take care of " + intent);
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
          // Window features must be requested before the content view is set.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_splash);

      ButterKnife.bind(this);

      // The intent is handled before the session check starts, so any push data is stored before
      // the splash can finish.
      this.onIntent(getIntent());

      // The splash delay is measured from this moment.
      mStartTime = System.currentTimeMillis();
      // The receiver is registered before the refresh starts, so its broadcast cannot be missed.
      registerRefreshReceiver();
      checkToken();
    }

    @Override
    protected void onResume() {
          super.onResume();
          Card360Application.getInstance().navigator().setActivity(this);
          isResumed = true;
      // Covers the case where the session check finished while the activity was paused.
      attemptToFinishSplash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(refreshReceiver != null) {
            unregisterRefreshReceiver();
        }
    }

    private void registerRefreshReceiver() {
        if(refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(RefreshToken.REFRESH_SUCCESS);
            intentFilter.addAction(RefreshToken.REFRESH_FAIL);
            // The receiver is not exported, so it only gets broadcasts aimed at this package, as
            // startRefreshService sends them.
            ContextCompat.registerReceiver(this, refreshReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unregisterRefreshReceiver() {
        if(refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    private void checkToken() {
      // When offline or logged out, the refresh is skipped and the splash finishes with whatever
      // is stored locally.
      if (NetworkHelper.isOnline(this) && AppUser.isLoggedIn()) {
        // An empty token resets the connection first. Both branches then start the same refresh.
        if (ServerConnection.getToken().isEmpty())
        {
          ServerConnection.resetConnection(this);
          startRefreshService();
        }
        else
        {
          startRefreshService();
        }
      } else {
            this.tokenChecked = true;
            attemptToFinishSplash();
      }
    }

    private void startRefreshService() {
        AppPreferences.init(this);
        // The use-case callbacks are turned into broadcasts, so RefreshReceiver handles the result
        // on the activity.
        UseCaseHandler.getInstance().execute(new RefreshToken(), new RefreshToken.RequestValues(), new UseCase.UseCaseCallback<RefreshToken.ResponseValues>() {
            @Override
            public void onSuccess(RefreshToken.ResponseValues response) {
                Intent intent = new Intent(RefreshToken.REFRESH_SUCCESS);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            @Override
            public void onError(RefreshToken.ResponseValues response) {
                Intent intent = new Intent(RefreshToken.REFRESH_FAIL);
                intent.setPackage(getPackageName());
                // The HTTP-style response code lets the receiver decide between logging out and
                // simply finishing.
                intent.putExtra(RefreshToken.RESPONSE_CODE , response.responseCode);
                sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onRefreshSuccess(UserAPICredentials credentials) {
      Log.v(TAG, "[onRefreshSuccess]");
      // Same outcome as the receiver's success branch: the profile is loaded next.
      runOnUiThread(() -> sendProfileRequest());
    }

    private void sendProfileRequest() {
            // Without a connection the profile step is skipped and the splash finishes.
            if(!NetworkHelper.isOnline(Card360Application.getInstance())) {
              Log.v(TAG, "[refresh] profile offline");
              this.tokenChecked = true;
              attemptToFinishSplash();
            } else {
              Log.v(TAG, "[refresh] profile loading online");
              runOnUiThread(() -> ProfileRequest.send(this));
            }
    }

    private void attemptToFinishSplash() {
        if (tokenChecked && isResumed)
          runOnUiThread(() -> delayFinish());
    }

    private void delayFinish() {
      // Example: 300 ms after onCreate, 700 - 300 = 400 ms remain. After 900 ms the result is
      // -200, so 100 ms is used. The 2-second cap applies only if the elapsed time is negative.
      long remaining = SPLASH_DELAY_IN_MS - (System.currentTimeMillis() - mStartTime);
      Log.i(TAG, "Remaining time: " + remaining);
      if (remaining < 0) {
        remaining = 100;
      } else if (remaining > DateUtils.SECOND_IN_MILLIS*2) {
        remaining = DateUtils.SECOND_IN_MILLIS*2;
      }
      // The Handler binds to the current looper. This is the UI thread, because delayFinish is
      // posted with runOnUiThread.
      new Handler().postDelayed(() -> finishSplash(), remaining);
    }

    private void finishSplash() {
      // A granted consent or an error moves on to the app. A denial or a privacy-policy notice
      // closes the whole task.
      ConsentManagerFactory.get().start(this, new ConsentManager.Callback() {
        @Override
        public void notifyConsentGranted(String consentId, boolean consentMatchesChange) {
          proceedToApplication();
        }

        @Override
        public void notifyConsentDenied(String consentId, boolean consentMatchesChange) {
          finishAndRemoveTask();
        }

        @Override
        public void notifyPrivacyPoliciesSet(List<GdprNetwork> networks) {
          finishAndRemoveTask();
        }

        @Override
        public void notifyOnError(int errorCode) {
          proceedToApplication();
        }

        @Override
        public boolean userRequestsContact(String subject) {
          // The real screen size goes into the contact mail body, together with the OS release,
          // manufacturer and product.
          WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
          Point screenResolution = new Point();
          wm.getDefaultDisplay().getRealSize(screenResolution);

          // A mailto ACTION_SENDTO inside a chooser offers only apps that handle email.
          Intent sendIntent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO)
                      .setData(Uri.parse("mailto:"))
                      .putExtra(Intent.EXTRA_EMAIL, new String[]{subject})
                      .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.consent_contact_email_subject))
                      .putExtra(Intent.EXTRA_TEXT, getString(R.string.consent_contact_email_body, "4.5",
                              android.os.Build.VERSION.RELEASE,
                              android.os.Build.MANUFACTURER,
                              android.os.Build.PRODUCT,
                              screenResolution.x + "x" + screenResolution.y)),
                  getString(R.string.consent_contact_email_chooser_title));
          startActivity(sendIntent);
          return true;
        }
      }, false);
    }

  private void proceedToApplication() {
    // If the notification question has not been asked yet, the intro runs. Otherwise the home
    // screen opens.
    if(!SharedPreferencesHelper.getNotificationAsked())
    {
      Intent intentfirst= new Intent(SplashActivity.this, IntroActivity.class);
      // NEW_TASK with CLEAR_TASK replaces the task, so Back cannot return to the splash.
      intentfirst.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intentfirst);
      SharedPreferencesHelper.setFisrtAppStart(this, false);
      finish();
    }
    else
    {
      Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
      // These flags are set by the card-active callbacks and are false unless one of them fired.
      intent.putExtra(IS_PROVISIONAL_CARD_EXPIRED, isProvisionalCardExpired);
      intent.putExtra(IS_CARD_EXPIRED, isCardExpired);

      if (pushBundle != null)
      {
        // Push data is merged into the extras so home can act on the notification that launched
        // the app.
        intent.putExtras(pushBundle);
      }
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      startActivity(intent);

      // Push registration follows the stored consent on every launch, turning it on or off.
      if (SharedPreferencesHelper.getStoredPushNotificationConsent()) {
        Card360Application.getInstance().push().registration().register();
      } else {
        Card360Application.getInstance().push().registration().unregister();
      }

      SharedPreferencesHelper.setFisrtAppStart(this, false);
      finish();
    }
  }


    private void proceedWithPush(Notifications.Handler.ActionData data) {
      pushBundle = new Bundle();
      // Copies each string pair. A later notification replaces the whole bundle.
      for (Map.Entry<String, String> entry : data.data().entrySet()) {
        pushBundle.putString(entry.getKey(), entry.getValue());
      }
    }

    @Override
    public void onBackPressed() {
        finish();
        System.exit(0);
    }

    @Override
    protected void onPause() {
      super.onPause();
      // While paused, finishing waits for the next onResume.
      isResumed = false;
    }


    // TOKEN

    @Override
    public void onRefreshError(int code) {
      // This listener path treats any refresh failure as a lost session. The receiver does so only
      // for certain codes.
      Log.v(TAG, "[onRefreshError] Refresh failed: " + code);
      this.tokenChecked = true;
      deleteCardAndLogout();
    }

    @Override
    public void onConnectionError() {
      // A connection error finishes the splash and keeps the local data.
      this.tokenChecked = true;
      attemptToFinishSplash();
    }

    // PUSH

    @Override
    public boolean onNotificationAction(Notifications.Handler.ActionData data) {
      Log.v(TAG, "[onNotificationAction] " + data.action());
      proceedWithPush(data);
      // Returning true marks the notification action as handled.
      return true;
    }

    // PROFILE

    @Override
    public void onProfile(User newLoggedUser) {
      Log.v(TAG, "[onProfile] success");
      // A null profile means the account is gone. The card is deleted on the server, and both of
      // that request's callbacks lead to logout.
      if (newLoggedUser != null) {
        // If the session ended in the meantime, nothing further is sent from here.
        if (AppUser.isLoggedIn()) {
          // The previous user is read before it is replaced, so that the two states can be
          // compared.
          User currentUser = AppUser.getInstance().getLoggedUser();
          AppUser.getInstance().setLoggedUser(newLoggedUser);
          // A change in either provisional flag means the stored card is stale, so it is
          // downloaded again. Example: if the card was provisional and no longer is, the card is
          // fetched.
          if (currentUser.isCardProvisional() != newLoggedUser.isCardProvisional() || currentUser.isAhaVerifyingProvisionalCard() != newLoggedUser.isAhaVerifyingProvisionalCard()) {
            CardRequest.send(SharedPreferencesHelper.getDeviceId(), this);
          } else {
            // For isOver24 users the card-active check is skipped.
            if (newLoggedUser.isOver24()) {
              this.tokenChecked = true;
              attemptToFinishSplash();
            } else {
              IsCardActiveRequest.send(this);
            }
          }
        }
      }
      else
      {
        Log.v(TAG, "[onProfile] success - new user NULL - LOGOUT");
        this.tokenChecked = true;
        DeleteCardRequest.send(this);
      }
    }

    @Override
    public void onProfileError(String message) {
      Log.v(TAG, "[onProfileError]");
      this.tokenChecked = true;
      deleteCardAndLogout();
    }

    @Override
    public void onActiveCardSuccess(ServerDate serverDate) {
      this.tokenChecked = true;
      // The server's date is stored for later use under this preference key.
      AppPreferences.getInstance().setString("PREFS_SERVER_DATE", serverDate.getDate());
      attemptToFinishSplash();
    }

    @Override
    public void onProvisionalCardExpired() {
      this.tokenChecked = true;
      isProvisionalCardExpired = true;
      attemptToFinishSplash();
    }

    @Override
    public void onCardExpired() {
      this.tokenChecked = true;
      isCardExpired = true;
      attemptToFinishSplash();
    }

    @Override
    public void onActiveCardError() {
      this.tokenChecked = true;
      attemptToFinishSplash();
    }

    @Override public void onCardUpdate () {
      // An update notice downloads the card again through onCard.
      CardRequest.send(SharedPreferencesHelper.getDeviceId(), this);
    }

    @Override public void onCardDeleted () { deleteCardAndLogout(); }

    @Override public void onCardDeletingError () { deleteCardAndLogout(); }

    private void deleteCardAndLogout() {
      // Only cards whose type matches CardType.Card360, ignoring case, are removed. Cards of other
      // types stay.
      for (CardId cardId : DataCache.getInstance().getSortedCards()) {
        if (cardId.type().equalsIgnoreCase(CardType.Card360.name())) {
          DataProvider.getInstance()
                  .deleteCardById(CardId.get(cardId.type(), cardId.id()));
        }
      }
      // Either logout result clears the local user data.
      LogoutRequest.send(this);
    }

    @Override public void onLogout () {
      deleteUserData();
    }

    @Override public void onLogoutError () {
      deleteUserData();
    }

    /**
     * Clears the session and tries to finish. The callers that reach this have already set
     * tokenChecked, either directly or before their delete request.
     */
    private void deleteUserData() {
      AppUser.getInstance().clearLoggedUser();
      ServerConnection.resetConnection(this);
      attemptToFinishSplash();
    }

    @Override
    public void onCard(EncryptedCardData encryptedCardData) {
        // The new card's id is built from the logged-in user's username.
        CardId cardID = CardId.get(CardType.Card360.name(), AppUser.getInstance().getLoggedUser().getUsername());
        // Decryption input joins the user id, token and device id. Example: id 42, token "ab",
        // device "d1" gives "42abd1". Locale.US keeps the digits ASCII.
        String params = String.format(Locale.US, "%d%s%s", ServerConnection.getUserId(), ServerConnection.getToken(), SharedPreferencesHelper.getDeviceId());
        // Existing cards of this type are removed before parsing. A parse failure therefore leaves
        // none, and verifyCard then deletes the card on the server.
        for (at.ixronex.card360.helper.CardId cardId : DataCache.getInstance().getSortedCards()) {
          if (cardId.type().equalsIgnoreCase(CardType.Card360.name())) {
            DataProvider.getInstance()
                .deleteCardById(CardId.get(cardId.type(), cardId.id()));
          }
        }
        Card card = ContentParser.getInstance().getCardFromCardResponse(cardID, encryptedCardData, params);

        // A card parsed without a type is given the Card360 type.
        if (card != null && TextUtils.isEmpty(card.getType())) {
          card.setType(CardType.Card360.name());
        }
        verifyCard(card, cardID);
    }

    private void verifyCard(Card card, CardId cardID) {
      if (card != null) {
        if (card.getCardId() == null || !card.getCardId().equals("")) {
          card.setCardId(cardID.id());
        }
        // If the local insert succeeds, the card's active state is checked. If it fails, the
        // server copy is deleted, which leads to logout.
        if (Card360Application.getInstance().getDataProvider().insertCard(card)) {
          IsCardActiveRequest.send(this);
        } else {
          this.tokenChecked = true;
          DeleteCardRequest.send(this);
        }
      } else {
        this.tokenChecked = true;
        DeleteCardRequest.send(this);
      }
    }

    @Override
    public void onCardError(DownloadCardMessage downloadCardMessage) {
      // Any download failure deletes the card on the server, which leads to logout.
      this.tokenChecked = true;
      DeleteCardRequest.send(this);
    }

    @Override
    public void onCardAssignedToOtherDevice() {
      // The card now lives on another device: it goes from here, and Home tells the user.
      SharedPreferencesHelper.setDeleted(true);
      this.tokenChecked = true;
      deleteCardAndLogout();
    }

    /**
     * Gets the broadcasts sent by startRefreshService and applies the same outcomes as the
     * listener callbacks.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equalsIgnoreCase(RefreshToken.REFRESH_SUCCESS)) {
                Log.v(TAG, "[onRefreshSuccess]");
                runOnUiThread(() -> sendProfileRequest());
            } else {
              // A missing code reads as -1 and falls to the default branch.
              int code = intent.getIntExtra(RefreshToken.RESPONSE_CODE, -1);
              Log.v(TAG, "[onRefreshError] Refresh failed: " + code);
              tokenChecked = true;
              // Codes 401, 403 and 20 end the session and delete the cards. Any other code, such
              // as 500, finishes with the local data kept.
              switch (code) {
                case 401:
                case 403:
                case 20:
                  deleteCardAndLogout();
                  break;
                default:
                  attemptToFinishSplash();
                  break;
              }
            }
        }
    }
}
