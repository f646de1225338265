/*
 * Runs the login through the app's screens against the test server and checks each outcome. A
 * successful login lands in the wallet. A wrong password, a child's account, an expired
 * provisional card, a card bound to another device and an expired card each end in their own
 * dialog. Two tests start from a stored session and check that the start's card check ends it when
 * the card moved elsewhere or expired, and one test covers logout. loginForm and logIn give the
 * shared path: set the device id, accept consent, open the login from the wallet teaser, then type
 * and submit.
 */
package at.ixronex.card360.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.TestSession;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.fragments.LoginFragment;
import at.ixronex.card360.fragments.WalletCardFragment;
import at.ixronex.card360.fragments.WalletCardTeaserFragment;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.ServerConnection;
import host.Host;

/**
 * Jobs 7, 8 and 9: the Card360 login through the screens, from Home to the card in the wallet, the
 * body codes of the login and of the card checks with their dialogs, and the logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndCardTest extends AppTest {

    /**
     * Prefix of the link that some dialog buttons hand to an outside app. The tests compare only
     * the start of it.
     */
    private static final String MAPS = "https://www.google.com/maps/d/viewer";

    /** Home on a device with that id, logged out, and the login form that its teasers open. */
    private Host loginForm(String deviceId) {
        // Sets the Android id for the run. The card binding on the test server is checked against
        // this id, so tests that need distinct devices pass different ids.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        SharedPreferencesHelper.setNotificationAsked();
        Host host = Host.launch().settle().tap(R.id.consent_accept);
        // Home's teaser leads to the wallet, whose card teaser opens the login
        host.top(HomeActivity.class);
        host.tap(R.id.btn_activate);
        host.find(WalletCardTeaserFragment.class);
        // Touching the card pager opens the login form, and the Host is returned so callers can
        // chain further steps.
        return host.touch(R.id.cvp_card_pager, 1);
    }

    /** Types the credentials and logs in; the login's requests run until a dialog or Home shows. */
    private static Host logIn(Host host, String user, String password) {
        host.type(R.id.et_username, user).type(R.id.et_password, password).tap(R.id.btn_login);
        // Settles at most 20 times, stopping early once a dialog appears or the terms screen is no
        // longer on top. A login that never finishes therefore cannot loop forever.
        for (int i = 0; i < 20 && Host.dialog() == null && host.top() instanceof AGBsWebActivity; i++) {
            host.settle();
        }
        return host;
    }

    private String lastOutside(Host host) {
        List<Intent> outside = host.outside();
        // Data of the last outside intent, which is the link a dialog button opened. This throws
        // an index error when no intent went out.
        return outside.get(outside.size() - 1).getDataString();
    }

    @Test
    public void aUserLogsInFromHomeAndFindsTheCardInTheWallet() {
        Host host = loginForm("dev-lena-0001");
        host.find(LoginFragment.class);
        // an empty field is refused on the form
        host.type(R.id.et_username, "lena.berger").tap(R.id.btn_login);
        assertEquals(app.getString(R.string.error_passwd), ((EditText) host.find(R.id.et_password)).getError().toString());
        host.top(HomeActivity.class);

        logIn(host, "lena.berger", "lena-2008");

        host.top(HomeActivity.class);
        assertTrue(AppUser.isLoggedIn());
        // The stored card keeps the password used at login, filed under the card type and the
        // account name.
        assertEquals("lena-2008", DataProvider.getInstance().getCardById("card360", "lena.berger").getRegisterPass());
        host.find(WalletCardFragment.class);
        assertTrue(host.texts().contains(app.getString(R.string.card_status_active)));
        assertFalse(host.fragmentsOnScreen().keySet().stream().anyMatch(f -> f instanceof LoginFragment));
    }

    @Test
    public void aWrongPasswordAndAChildsLoginEndInTheirDialogs() {
        Host host = loginForm("dev-x-0001");
        // Slows the test server's replies, so the dialog arrives only after the loop in logIn has
        // waited for it.
        server.setLatency(300);
        logIn(host, "lena.berger", "lena-2009");
        assertTrue(host.describe(), host.dialogTexts().contains(app.getString(R.string.wrong_user_input)));
        host.tap(app.getString(R.string.ok));
        host.top(HomeActivity.class);
        host.find(LoginFragment.class);

        // The same form is used again after the first dialog's OK, this time with a child's
        // account.
        logIn(host, "mia.bauer", "mia-2015");
        assertTrue(host.describe(), host.dialogTexts().contains(app.getString(R.string.user_under_14)));
        host.tap(app.getString(R.string.goToGoogleMaps));
        assertTrue(lastOutside(host).startsWith(MAPS));
        host.top(HomeActivity.class);
        // The child's login leaves no session behind.
        assertFalse(AppUser.isLoggedIn());
    }

    @Test
    public void anExpiredProvisionalCardEndsTheLoginInHomesDialogAndLogsOut() {
        Host host = logIn(loginForm("dev-paul-0001"), "paul.moser", "paul-2011");

        host.top(HomeActivity.class);
        // get(0): the expired-card dialog must be the first dialog text, not just one of several.
        assertEquals(app.getString(R.string.provisional_card_expired_title), host.dialogTexts().get(0));
        host.tap(app.getString(R.string.provisional_card_dialog_button_text));
        assertTrue(lastOutside(host).startsWith(MAPS));
        assertFalse(AppUser.isLoggedIn());
        assertTrue(DataCache.getInstance().getSortedCards().isEmpty());
    }

    @Test
    public void aCardBoundToAnotherDeviceMovesHereOnceTheUserActivatesIt() {
        Host host = logIn(loginForm("dev-lena-0002"), "lena.berger", "lena-2008");
        assertTrue(host.describe(), host.dialogTexts().contains(app.getString(R.string.card_currently_tied_to_another_device)));

        host.tap(app.getString(R.string.activate));

        host.top(HomeActivity.class);
        host.find(WalletCardFragment.class);
        // The test server now binds card 1001 to the new device id.
        assertEquals("dev-lena-0002", server.getCardDevice(1001));
    }

    @Test
    public void anExpiredCardIsRefusedAtLoginAndEndsTheSessionAtTheStart() throws Exception {
        Host host = logIn(loginForm("dev-sophie-0001"), "sophie.gruber", "sophie-2004");
        assertTrue(host.describe(), host.dialogTexts().contains(app.getString(R.string.card_expired)));
        host.tap(app.getString(R.string.ok));
        host.top(HomeActivity.class);
        assertFalse(AppUser.isLoggedIn());
        assertTrue(DataCache.getInstance().getSortedCards().isEmpty());

        // a session from before the card ran out: the start's card check finds it expired
        TestSession.logIn("dev-sophie-0001", "sophie.gruber", "sophie-2004");
        host = Host.launch().settle().tap(R.id.consent_accept);
        host.top(HomeActivity.class);
        assertTrue(host.describe(), host.dialogTexts().contains(app.getString(R.string.card_inactive_for_month)));
        host.tap(app.getString(android.R.string.ok));
        assertFalse(AppUser.isLoggedIn());
        assertEquals("", ServerConnection.getToken());
    }

    @Test
    public void aCardMovedToAnotherDeviceIsRemovedAtTheStartAndHomeSaysSo() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        // meanwhile Lena activated her card on a new phone
        java.net.HttpURLConnection other = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl()
                + "api/account?melvitra-Unique-Device-Id=dev-lena-0002&overwrite_login=true").openConnection();
        // Basic authentication sends the user name and password joined by a colon, Base64-encoded.
        other.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("lena.berger:lena-2008".getBytes()));
        // 200 confirms the move on the server took effect before the app launches.
        assertEquals(200, other.getResponseCode());
        SharedPreferencesHelper.setNotificationAsked();

        Host host = Host.launch().settle().tap(R.id.consent_accept);

        host.top(HomeActivity.class);
        assertTrue(host.describe(), host.dialogTexts().contains(app.getString(R.string.card_deleted_reset_on_other_device)));
        // built anew, as after turning the phone, Home closes the dialog that nothing can rebuild
        host.top().recreate();
        // settle lets the rebuilt Home finish starting before its dialogs are read.
        assertTrue(host.settle().dialogTexts().isEmpty());
        assertFalse(AppUser.isLoggedIn());
        assertTrue(DataCache.getInstance().getSortedCards().isEmpty());
        // The server keeps the card on the other device: the app only dropped its local copy.
        assertEquals("dev-lena-0002", server.getCardDevice(1001));
    }

    @Test
    public void logoutDeletesTheCardOnTheServerAndHereAndEmptiesTheWallet() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        SharedPreferencesHelper.setNotificationAsked();
        Host host = Host.launch().settle().tap(R.id.consent_accept);
        host.tap("Karten");
        host.find(WalletCardFragment.class);

        // Opens the profile tab, then the logout entry, then confirms in the dialog.
        host.tap("Profil").tap(R.id.tv_profile_logout);
        host.tap(app.getString(R.string.profile_logout));

        host.top(HomeActivity.class);
        assertFalse(AppUser.isLoggedIn());
        // No device is left on the server for card 1001.
        assertNull(server.getCardDevice(1001));
        assertTrue(DataCache.getInstance().getSortedCards().isEmpty());
        // the push token's removal goes out beside the logout's screen changes
        TestSession.await(() -> !server.getPushTokenRemovals().isEmpty());
        // The removal names the device that logged out.
        assertEquals("dev-lena-0001", server.getPushTokenRemovals().get(0).get("deviceid").getAsString());
        // Switching tabs away and back shows the wallet as it is now: the add-card label and no
        // card page.
        host.tap("Home").tap("Karten");
        assertTrue(host.describe(), host.texts().contains(app.getString(R.string.add_card_label)));
        assertFalse(host.fragmentsOnScreen().keySet().stream().anyMatch(f -> f instanceof WalletCardFragment));
    }
}
