/*
 * Runs push through the whole app on AppTest's shared server. The intro's consent, the token
 * handed over by FCM and a later login each update the device's registration. An incoming message
 * becomes a system notification, and its tap sends HomeActivity to a page and produces tracking
 * events. tapNotificationOf gives a message to a newly built messaging service and sends the
 * notification's content intent. statuses and sha512 turn what the server recorded into values the
 * assertions can compare.
 */
package at.ixronex.card360.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.melvitra.customerportal.DefaultFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.TestSession;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.fragments.NotificationsFragment;
import at.ixronex.card360.fragments.WebViewFragment;
import at.ixronex.card360.intro.IntroActivity;
import at.ixronex.card360.util.AppUser;
import host.Host;

/** Push in the running app: registration with the customer portal, a message, its tap and its tracking. */
@RunWith(RobolectricTestRunner.class)
public class PushInAppTest extends AppTest {

    @Test
    public void theIntrosYesRegistersTheDeviceAndTheLoginItsUser() throws Exception {
        Host host = TestSession.launchAndAgree();
        ((ViewPager) host.top(IntroActivity.class).findViewById(R.id.pager)).setCurrentItem(1);
        host.settle().tap(R.id.action_yes);
        // FCM hands the app its token
        fcm().onNewToken("token-1");
        // Registration reaches the server asynchronously, so the test waits for a record carrying
        // the token instead of checking at once.
        TestSession.await(() -> server.getRegistrations().stream()
                .anyMatch(recipient -> recipient.get("registration").getAsString().equals("token-1")));
        JsonObject device = server.getRegistrations().get(0);
        // The server receives the device id only as a SHA-512 hex digest, so the expected value is
        // the digest of the id the Host's device reports.
        assertEquals(sha512("host-device-0001"), device.get("deviceid").getAsString());
        // Before the login, the registration carries no user id.
        assertFalse(device.has("uid"));

        // Logged out, the Profil tab asks the user to log in, and the dialog's positive button
        // opens the login form.
        host.tap("Profil").tap(app.getString(R.string.alert_pos));
        host.type(R.id.et_username, "jonas.weber").type(R.id.et_password, "jonas-2010").tap(R.id.btn_login);
        host.top(HomeActivity.class);
        assertTrue(AppUser.isLoggedIn());
        // The same token is handed over again after the login. The size check below expects this
        // to update the existing registration rather than add a second one.
        fcm().onNewToken("token-1");
        TestSession.await(() -> server.getRegistrations().get(0).has("uid"));

        JsonObject user = server.getRegistrations().get(0);
        assertEquals(1, server.getRegistrations().size());
        // The user id is also sent hashed, taken from its decimal string.
        assertEquals(sha512(String.valueOf(AppUser.getInstance().getLoggedUser().getId())), user.get("uid").getAsString());
    }

    @Test
    public void aMessageWhileTheAppRunsOpensItsNewsInHomeAndIsTracked() throws Exception {
        Host host = startLoggedIn();
        String page = server.baseUrl() + "web/quests/410";

        // The interaction holds one openNews action whose custom link is the page on the test
        // server.
        tapNotificationOf(host, "{\"action\":\"openNews\",\"custom\":{\"link\":\"" + page + "\"}}");

        host.top(HomeActivity.class);
        WebViewFragment news = host.find(WebViewFragment.class);
        assertTrue(host.fragmentsOnScreen().containsKey(news));
        // The WebView is expected to load the link with Webview=1 appended as its query.
        assertEquals(page + "?Webview=1",
                shadowOf((WebView) news.requireView().findViewById(R.id.webview_in_fragment)).getLastLoadedUrl());
        // the tracker sends its events in batches
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        TestSession.await(() -> statuses().contains("opened"));
        assertTrue(statuses().contains("received"));
        // The delivery label is the message's msgid, m-7, which tapNotificationOf sets.
        assertEquals("m-7", server.getTrackingEvents().get(0).get("deliveryLabel").getAsString());
    }

    @Test
    public void aMessageAboutTheInboxOpensIt() throws Exception {
        Host host = startLoggedIn();
        // Switching to Karten first means the notification's action has to bring the inbox over
        // another tab.
        host.tap("Karten");

        tapNotificationOf(host, "{\"action\":\"notification\",\"custom\":{}}");

        host.top(HomeActivity.class);
        assertTrue(host.fragmentsOnScreen().containsKey(host.find(NotificationsFragment.class)));
        assertTrue(host.texts().contains("New reward"));
    }

    /** FCM hands the message over; the user taps the notification it shows. */
    private void tapNotificationOf(Host host, String action) throws Exception {
        // The interaction field is the text of a JSON array wrapping the single action. msgid,
        // title and message are fixed so the tests can check the title and the tracking label.
        fcm().onMessageReceived(new RemoteMessage.Builder("sender").addData("msgid", "m-7")
                .addData("title", "Festival").addData("message", "Neue Quests")
                .addData("interaction", "[" + action + "]").build());
        host.settle();
        // The first notification posted is taken, so each test expects this message to be the only
        // one.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Festival", notification.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent acts like the user's tap. Settling afterwards lets the
        // started activity and its fragments run.
        notification.contentIntent.send();
        host.settle();
    }

    /**
     * Lists the status of each tracking event in the order the server got them, for example
     * received followed by opened.
     */
    private static List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        for (JsonObject event : server.getTrackingEvents()) {
            statuses.add(event.get("status").getAsString());
        }
        return statuses;
    }

    private static DefaultFirebaseMessagingService fcm() {
        // Every call builds and creates a new service, so each token or message passes through a
        // freshly created instance.
        return Robolectric.buildService(DefaultFirebaseMessagingService.class).create().get();
    }

    private static String sha512(String text) throws Exception {
        // Hashes the UTF-8 bytes of the text.
        byte[] hash = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 makes BigInteger read the digest as positive, and %0128x restores the leading
        // zeros it drops. A digest starting with the byte 0x0a prints as 0a… rather than a….
        return String.format("%0128x", new BigInteger(1, hash));
    }
}
