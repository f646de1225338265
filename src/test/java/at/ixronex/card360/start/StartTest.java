/*
 * Tests the app's start and HomeActivity's shell through Host: the launch with consent, the intro,
 * switching tabs, deep links, a notification's tap, refreshing and refusing the session, back, the
 * connectivity-driven offline counter and the rating prompt. Most tests call setNotificationAsked
 * first so the launch skips the intro. The intro test leaves it unset so the intro appears.
 * assertOnScreen compares the classes of the fragments on screen with the expected ones and prints
 * host.describe() when one is missing. isShowing looks for a string among the current dialog's
 * texts.
 */
package at.ixronex.card360.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.melvitra.customerportal.DefaultFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Set;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.TestSession;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.constants.Urls;
import at.ixronex.card360.fragments.HomeFragment;
import at.ixronex.card360.fragments.LoginFragment;
import at.ixronex.card360.fragments.QuestsFragment;
import at.ixronex.card360.fragments.RewardsFragment;
import at.ixronex.card360.fragments.Tab1Fragment;
import at.ixronex.card360.fragments.Tab2Fragment;
import at.ixronex.card360.fragments.WebViewFragment;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.intro.IntroActivity;
import at.ixronex.card360.services.OfflineDaysCounterService;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.ServerConnection;
import host.Host;

/**
 * The start and the shell around the screens: the launcher through the Application, SplashActivity,
 * the intro and HomeActivity with its tabs, deep links and a notification's tap.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void aColdStartLoggedOutReachesHomeWithItsFourTabs() {
        // Marking the notification question as answered makes the launch go past the intro.
        SharedPreferencesHelper.setNotificationAsked();
        Host host = TestSession.launchAndAgree();

        host.top(HomeActivity.class);
        assertTrue(host.texts().containsAll(List.of("Home", "Plus", "Vorteile", "Profil")));
        assertOnScreen(host, Tab1Fragment.class, HomeFragment.class);
        host.tap("Plus");
        assertOnScreen(host, Tab2Fragment.class, RewardsFragment.class);
        host.tap("Vorteile");
        // The Vorteile tab shows a WebView that loads the advantages URL with Webview=1 appended.
        WebView benefits = host.find(R.id.webview_in_fragment);
        assertEquals(Urls.URL_ADVANTAGES + "?Webview=1", shadowOf(benefits).getLastLoadedUrl());
        host.tap("Profil");
        // Logged out, Profil opens a dialog saying no user is logged in. Its negative button
        // closes it and leaves the Vorteile WebViewFragment on screen.
        assertEquals(app.getString(R.string.user_not_logged), host.dialogTexts().get(0));
        host.tap(app.getString(R.string.alert_neg));
        assertOnScreen(host, WebViewFragment.class);
    }

    @Test
    public void theFirstStartShowsTheIntroAndItsYesReachesHome() {
        Host host = TestSession.launchAndAgree();
        IntroActivity intro = host.top(IntroActivity.class);
        ((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(1);
        // Settling lets the pager build its second page before the yes button there is tapped.
        host.settle().tap(R.id.action_yes);

        host.top(HomeActivity.class);
        assertTrue(SharedPreferencesHelper.getStoredPushNotificationConsent());
        // After the yes, the default preferences hold registering_device under the key state.
        assertEquals("registering_device", PreferenceManager.getDefaultSharedPreferences(app).getString("state", null));
        // the next start goes straight to Home
        assertTrue(SharedPreferencesHelper.getNotificationAsked());
    }

    @Test
    public void aDeepLinkOpensItsPageInTheAppOnlyForALoggedInUser() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youth-info.example/plus/quests/401"));
        Host loggedOut = Host.start(link).settle();
        // Logged out, the link is handed to an app outside with a lowercase webview=1 added,
        // unlike the Webview=1 used inside the app.
        assertEquals("https://www.youth-info.example/plus/quests/401?webview=1", loggedOut.outside().get(0).getDataString());

        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        Host host = Host.start(link).settle();
        // Logged in, the quest link opens in the Plus tab: Tab2Fragment holding QuestsFragment
        // with a WebViewFragment over it.
        assertOnScreen(host, Tab2Fragment.class, QuestsFragment.class, WebViewFragment.class);
        assertEquals("https://www.youth-info.example/plus/quests/401?Webview=1",
                shadowOf((WebView) host.find(R.id.webview_in_fragment)).getLastLoadedUrl());

        // the next link, while the app runs, opens its own page, not the quest's again
        host.back();
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youth-info.example/plus/rewards/305"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        assertEquals("https://www.youth-info.example/plus/rewards/305?Webview=1",
                shadowOf((WebView) host.find(R.id.webview_in_fragment)).getLastLoadedUrl());
    }

    @Test
    public void aCardOrderLinkJoinsItsOrganisationOnceConfirmed() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        Host host = Host.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youth-info.example/plus/card-order?organization=502"))).settle();
        // The organization query makes the app ask first whether to join that organization.
        assertEquals(app.getString(R.string.add_organization_dialog_title), host.dialogTexts().get(0));

        host.tap(app.getString(android.R.string.ok));

        assertTrue(host.dialogTexts().contains(app.getString(R.string.adding_organization_dialog_message_general)));
        // After OK, the stored profile is expected to list two organizations.
        assertEquals(2, TestSession.profile().getOrganizations().size());
    }

    @Test
    public void aNotificationsTapStartsTheAppOnTheTabItNames() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        SharedPreferencesHelper.setNotificationAsked();
        // Only the device is started, with no activity on screen, so the notification's tap is
        // what launches the app.
        Host host = Host.device();
        // FCM hands the message to the app's service, which the app started ready for it
        Robolectric.buildService(DefaultFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("sender").addData("msgid", "m-1")
                        .addData("title", "Neue Prämie").addData("message", "Jetzt einlösen")
                        .addData("interaction", "[{\"action\":\"rewards\",\"custom\":{}}]").build());
        host.settle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Neue Prämie", notification.extras.getString(Notification.EXTRA_TITLE));

        notification.contentIntent.send();
        // The tap starts the app from scratch, so the launch's consent step has to be agreed again
        // before Home appears.
        TestSession.agree(host.settle());

        host.top(HomeActivity.class);
        assertOnScreen(host, Tab2Fragment.class, RewardsFragment.class);
        // on its way the start refreshed the session and found the card changed: it is stored now
        assertEquals(1, at.ixronex.card360.cache.DataCache.getInstance().getSortedCards().size());
    }

    @Test
    public void aStartWithATokenTheServerRefusesLogsOut() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        // Swaps the stored token for one the server does not accept, while keeping the stored user
        // id.
        ServerConnection.setToken(app, "0123456789abcdef0123456789abcdef", ServerConnection.getUserId(), false);
        SharedPreferencesHelper.setNotificationAsked();

        Host host = TestSession.launchAndAgree();

        host.top(HomeActivity.class);
        assertFalse(AppUser.isLoggedIn());
        // Once the server refuses the token, the app is logged out and the token is cleared to the
        // empty string.
        assertEquals("", ServerConnection.getToken());
    }

    @Test
    public void backClosesWhatLiesOverTheTabBeforeItLeavesTheApp() {
        SharedPreferencesHelper.setNotificationAsked();
        Host host = TestSession.launchAndAgree();
        // Profil, then the dialog's positive button, opens LoginFragment over Tab1.
        host.tap("Profil").tap(app.getString(R.string.alert_pos));
        assertOnScreen(host, Tab1Fragment.class, LoginFragment.class);

        host.back();
        // The first back removes the fragment in Tab1's additional container, while HomeActivity
        // stays on top.
        assertNull(host.find(Tab1Fragment.class).getChildFragmentManager().findFragmentById(R.id.fl_additional_fragment_container));
        host.top(HomeActivity.class);
        // A second back leaves the app, so no activity remains on top.
        host.back();
        assertNull(host.top());
    }

    @Test
    public void homeRefreshesTheSessionWhenItComesBack() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        SharedPreferencesHelper.setNotificationAsked();
        Host host = TestSession.launchAndAgree();
        String token = ServerConnection.getToken();

        // Leaving with Home and reopening resumes HomeActivity. It is expected to renew the
        // session: the token changes while the user stays logged in.
        host.pressHome().reopen();

        assertNotEquals(token, ServerConnection.getToken());
        assertTrue(AppUser.isLoggedIn());
    }

    @Test
    public void theOfflineCounterRunsWhileTheConnectionIsLost() {
        Host host = Host.device();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);

        // A disconnected Wi-Fi network is made the active one. The connectivity broadcast then
        // tells the app, which is expected to start the offline counter service.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertTrue(host.services().containsKey(OfflineDaysCounterService.class.getName()));

        // The 30-day flag is set before reconnecting, so the test can see the reconnection clear
        // it.
        SharedPreferencesHelper.set30DaysOffline(true);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        // Back online, the counter service is expected to have stopped and the flag to be cleared.
        assertFalse(host.services().containsKey(OfflineDaysCounterService.class.getName()));
        assertFalse(SharedPreferencesHelper.is30DaysOffline());
    }

    @Test
    public void theSeventhStartOfHomeAsksForARating() {
        SharedPreferencesHelper.setNotificationAsked();
        // Six starts of HomeActivity, each finished before the next, show no rating prompt. The
        // seventh start shows it.
        for (int start = 1; start < 7; start++) {
            Host host = Host.start(new Intent(app, HomeActivity.class)).settle(200, 5000);
            assertFalse(isShowing(host, R.string.rate_body));
            // Finishing the top activity ends this start, so the next Host.start counts as a new
            // one.
            host.top().finish();
            host.settle(200, 5000);
        }
        Host host = Host.start(new Intent(app, HomeActivity.class)).settle(200, 5000);
        assertTrue(isShowing(host, R.string.rate_body));
    }

    private boolean isShowing(Host host, int message) {
        // Requires an open dialog before looking for the resolved string among its texts.
        return host.dialog() != null && host.dialogTexts().contains(app.getString(message));
    }

    @SafeVarargs
    private static void assertOnScreen(Host host, Class<? extends Fragment>... fragments) {
        // Matching by exact class ignores order and duplicates, and a subclass of an expected
        // fragment does not count.
        Set<Class<?>> shown = new java.util.HashSet<>();
        for (Fragment fragment : host.fragmentsOnScreen().keySet()) {
            shown.add(fragment.getClass());
        }
        for (Class<? extends Fragment> fragment : fragments) {
            // The failure message names the missing fragment and appends the Host's description of
            // what is on screen.
            assertTrue(fragment.getSimpleName() + " is not on screen\n" + host.describe(), shown.contains(fragment));
        }
    }
}
