/*
 * Drives Home's Plus tab through the rewards screens with the shared test session and Host,
 * checking texts on screen, the URL a WebView loaded, intents that left the app and dialog texts.
 * Besides its own tests it holds the start and tapRow helpers that QuestsFromHomeTest uses too.
 * start launches the app and passes the consent screen; tapRow waits for a list row with a given
 * text to come from the server and clicks it or a view inside it. The row search walks every
 * descendant of each attached list child and matches only a TextView's whole text.
 */
package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.melvitra.consent.ConsentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.TestSession;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import host.Host;

/**
 * Rewards from Home's "Plus" tab: the list under its points header, My rewards, a reward's details
 * with its redeem, and the refusals on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest extends AppTest {

    @Test
    public void theRewardsListShowsThePointsAndOpensARewardsPage() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        Host host = start().tap("Plus");

        // The reward's button opens its page; the list's texts are read afterwards from the
        // rewards fragment beneath it.
        tapRow(host, host.find(RewardsFragment.class), R.id.rv_in_fragment_rewards, "Cinema ticket", R.id.btn_i_want_it);
        List<String> texts = host.fragmentsOnScreen().get(host.find(RewardsFragment.class));
        // The two numbers come from the points header, next to the reward's title and its sponsor.
        assertTrue(texts.toString(), texts.containsAll(List.of("150", "420", "Cinema ticket", "Riverside Cinema")));
        WebView page = host.find(R.id.webview_in_fragment);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("web/rewards/301?Webview=1"));
    }

    @Test
    public void aReceivedRewardIsRedeemedFromMyRewardsAndShowsItsCode() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        Host host = start().tap("Plus").tap("Meine");
        MyRewardsFragment myRewards = host.find(MyRewardsFragment.class);
        tapRow(host, myRewards, R.id.rv_my_rewards, "Climbing day", R.id.btn_watch);
        RewardDetailsFragment details = host.find(RewardDetailsFragment.class);
        // The details open in the full-screen container rather than inside the list's own
        // container.
        assertEquals(R.id.fl_full_screen_additional_fragment_container, ((View) details.getView().getParent()).getId());

        host.tap(R.id.ctvbsb_buy_now_reedem_reward_button);
        // Redeeming first asks for confirmation, and that question is the first dialog text.
        assertEquals(app.getString(R.string.confirm_buy_reward_alert_claim), host.dialogTexts().get(0));
        host.tap(app.getString(R.string.yes));

        assertEquals(app.getString(R.string.obtained_code), text(details, R.id.ctvr_validated_reward));
        // After the redeem, the reward's code appears in the view that otherwise shows the expiry
        // date.
        assertEquals("RW-302-LB7Q", text(details, R.id.ctvbsb_expiration_date));
        // The lock button becomes visible once the reward is redeemed.
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.btn_lock_buy_reedem_reward).getVisibility());
        // My rewards beneath was asked again and now lists it as redeemed
        assertTrue(host.back().fragmentsOnScreen().get(myRewards).toString(),
                host.fragmentsOnScreen().get(myRewards).contains("Eingelöst"));
    }

    @Test
    public void aRewardWithoutCodeCountsDownAfterItsRedeem() throws Exception {
        TestSession.logIn("dev-nina-0001", "nina.koch", "nina-2004");
        Host host = start().tap("Plus").tap("Meine");
        tapRow(host, host.find(MyRewardsFragment.class), R.id.rv_my_rewards, "Cinema ticket", R.id.btn_watch);
        RewardDetailsFragment details = host.find(RewardDetailsFragment.class);

        // Host.tap returns the host, so the redeem and its confirmation chain in one line.
        host.tap(R.id.ctvbsb_buy_now_reedem_reward_button).tap(app.getString(R.string.yes));

        // A reward without a code shows the redeem-date label where a code would go.
        assertEquals(app.getString(R.string.redeem_date), text(details, R.id.ctvr_validated_reward));
        // the ring counted the minute down second by second, then went away with its label
        DonutProgress ring = details.getView().findViewById(R.id.dp_timer);
        // By the time the tap returns, the countdown has ended, so the progress sits at its
        // maximum.
        assertEquals(ring.getMax(), ring.getProgress(), 0f);
        assertEquals(View.GONE, details.getView().findViewById(R.id.tv_timer).getVisibility());
        assertEquals(View.GONE, ring.getVisibility());
    }

    @Test
    public void theSponsorsPageAndTheOfflineRedeemOpenFromTheDetails() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        Host host = start().tap("Plus").tap("Meine");
        tapRow(host, host.find(MyRewardsFragment.class), R.id.rv_my_rewards, "Climbing day", R.id.btn_watch);

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Reports the active network as disconnected Wi-Fi, then broadcasts the connectivity
        // change so the app notices it is offline before the redeem is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle().tap(R.id.ctvbsb_buy_now_reedem_reward_button);
        // Offline, the redeem is answered with the offline dialog.
        assertTrue(host.dialogTexts().toString(), host.dialogTexts().contains(app.getString(R.string.offline_dialog_text)));
        host.tap(app.getString(R.string.ok));

        // The sponsor row shows the sponsor's name; tapping its container opens the benefits page
        // in the in-app WebView.
        assertEquals("Climbing Club Riverside", ((TextView) host.find(R.id.ctvbsb_sponsor)).getText().toString());
        host.tap(R.id.fl_sponsor_container);
        WebView page = host.find(R.id.webview_in_fragment);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("web/benefits?Webview=1"));
    }

    @Test
    public void overTwentyFourTheRewardsAreRefused() throws Exception {
        TestSession.logIn("dev-max-0001", "max.huber", "max-1995");
        Host host = start().tap("Plus");
        // over 24 the tab opens on the quests
        assertTrue(host.fragmentsOnScreen().containsKey(host.find(QuestsFragment.class)));

        host.tap("Rewards");
        // For this user, switching to Rewards is answered with the age dialog.
        assertEquals(app.getString(R.string.age_dialog_text), host.dialogTexts().get(0));
        // Declining keeps the quests list on screen and leaves the rewards list off it.
        host.tap(app.getString(R.string.alert_neg));
        assertTrue(host.fragmentsOnScreen().containsKey(host.find(QuestsFragment.class)));
        assertFalse(host.fragmentsOnScreen().containsKey(host.find(RewardsFragment.class)));
    }

    @Test
    public void loggedOutTheHeaderOffersTheLoginAndARewardOpensInTheBrowser() throws Exception {
        Host host = start().tap("Plus");
        RewardsFragment rewards = host.find(RewardsFragment.class);
        // Logged out, the header shows the login prompt and the age note.
        assertEquals(View.VISIBLE, rewards.getView().findViewById(R.id.ll_not_logged_in_view).getVisibility());
        assertEquals(View.VISIBLE, rewards.getView().findViewById(R.id.ctv_over_24).getVisibility());

        rewards.getView().findViewById(R.id.ctvb_proceed_to_login).performClick();
        // The login button opens the login screen; back() returns to the list for the next step.
        assertTrue(host.settle().fragmentsOnScreen().containsKey(host.find(LoginFragment.class)));
        host.back();

        tapRow(host, rewards, R.id.rv_in_fragment_rewards, "Cinema ticket", R.id.btn_i_want_it);
        // Logged out, a reward opens outside the app as an ACTION_VIEW intent whose path lacks the
        // Webview=1 flag.
        Intent browser = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("web/rewards/301"));
    }

    @Test
    public void aListTheServerRefusesOffersItsRetry() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        Host host = start().tap("Plus");
        RewardsFragment rewards = host.find(RewardsFragment.class);
        RecyclerView list = rewards.getView().findViewById(R.id.rv_in_fragment_rewards);
        // This user's list holds four rewards; waiting for that count means the first load has
        // finished.
        TestSession.await(() -> list.getAdapter().getItemCount() == 4);

        // the server has lost the session: the list asked again is refused, and the retry shows
        TestSession.resetServer();
        // Switching to Quests and back makes the rewards list ask the server again, which now
        // refuses the lost session.
        host.tap("Quests").tap("Rewards");
        View retry = rewards.getView().findViewById(R.id.btn_retry);
        TestSession.await(() -> retry.getVisibility() == View.VISIBLE);
        // The refusal hides the spinner while it shows the retry button.
        assertEquals(View.GONE, rewards.getView().findViewById(R.id.pb_loading).getVisibility());

        // logged in again, the retry asks for the same page once more
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        // The retry reloads the list; once the four rewards are back, the retry button is hidden
        // again.
        retry.performClick();
        TestSession.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, retry.getVisibility());
    }

    /** The app from its launcher icon to Home, past the consent screen. */
    static Host start() {
        // The notification question is recorded as already asked before the app is launched.
        SharedPreferencesHelper.setNotificationAsked();
        Host host = Host.launch();
        // the splash waits for the session's refresh and the profile: on a busy machine longer than a quiet second
        for (int i = 0; i < 10 && !(host.top() instanceof ConsentActivity && host.top().findViewById(R.id.consent_accept) != null); i++) {
            host.settle();
        }
        return host.tap(R.id.consent_accept);
    }

    /** Taps the row of the fragment's list that shows the title, or the view with that id in it. */
    static void tapRow(Host host, Fragment fragment, int listId, String title, int viewId) throws InterruptedException {
        RecyclerView list = fragment.getView().findViewById(listId);
        // the list may still be on its way from the server
        TestSession.await(() -> row(list, title) != null);
        View row = row(list, title);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        // Settling lets the screen the click opens come up before the caller looks for it.
        host.settle();
    }

    private static View row(RecyclerView list, String title) {
        // Only rows attached to the RecyclerView are searched, so a row scrolled out of view is
        // not found; the first match wins, and null means no row shows the title yet.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Depth-first: true if this view or any descendant is a TextView whose whole text equals
        // the given text; a partial match does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(Fragment fragment, int id) {
        // The id must name a TextView in the fragment's view.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
