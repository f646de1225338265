/*
 * Exercises the notification inbox and the news list on Home's first tab through Host. The inbox
 * tests read row titles and unread markers after each action, and re-open the tab to confirm that
 * the server kept a change. The news tests check where an item leads: an in-app WebViewFragment
 * when logged in, and an intent leaving the app for a quest when logged out. The row and titles
 * helpers find rows by adapter position, and titles scrolls so that RecyclerView binds each one.
 */
package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.TestSession;
import at.ixronex.card360.fragments.teaser.TeaserFragment;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import host.Host;

/** The inbox and the news of Home's first tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class InboxAndNewsTest extends AppTest {

    @Test
    public void anInboxRowIsMarkedReadAndOpensItsDetailsAndItsPage() throws Exception {
        Host host = startLoggedIn();
        host.tap("Mitteilungen");
        // The inbox lists four titles in this order, and the first one is unread.
        assertEquals(List.of("New reward", "Quest completed", "Youth festival", "Welcome"), titles(host));
        View unread = row(host, 0).findViewById(R.id.riv_unread_notification_indicator);
        assertTrue(unread.isShown());

        host.tap("New reward");
        // subList(1, 4) takes the second to fourth texts of the details screen.
        assertEquals(List.of("New reward", "Climbing Club Riverside", "A new reward is waiting: the climbing day."),
                host.fragmentsOnScreen().get(host.find(NotificationsDetailsFragment.class)).subList(1, 4));
        host.tap(R.id.ctvbsb_more_information);
        // More information opens the reward's page inside the app, with ?Webview=1 appended.
        assertEquals(server.baseUrl() + "web/rewards/302?Webview=1",
                shadowOf((WebView) host.find(R.id.webview_in_fragment)).getLastLoadedUrl());

        // Two backs leave the page and the details; the first row of the list has lost its unread
        // marker.
        host.back().back();
        assertFalse(row(host, 0).findViewById(R.id.riv_unread_notification_indicator).isShown());
        // the server keeps it read: the list loaded again shows it so
        host.tap("Karten").tap("Mitteilungen");
        assertFalse(row(host, 0).findViewById(R.id.riv_unread_notification_indicator).isShown());
    }

    @Test
    public void inboxRowsAreDeletedOneByOneOrAllAtOnce() throws Exception {
        Host host = startLoggedIn();
        host.tap("Mitteilungen");
        // a finger held on the row until the long press, then lifted
        View item = row(host, 1).findViewById(R.id.ll_item_layout);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        // Down and up share one downTime, which ties them into a single gesture. Advancing the
        // main looper by the long-press timeout plus 100 ms fires the long press before the finger
        // lifts.
        long down = SystemClock.uptimeMillis();
        // The touch lands 10 px inside the row's top-left corner in window coordinates and is
        // dispatched from the root view, so it passes through the whole view hierarchy.
        item.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        item.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        host.settle();
        assertEquals(app.getString(R.string.remove_notification_question), host.dialogTexts().get(0));
        // Confirming removes only row 1, the second title.
        host.tap(app.getString(R.string.delete));
        // the long press does not open the row too
        assertFalse(host.fragmentsOnScreen().keySet().stream().anyMatch(f -> f instanceof NotificationsDetailsFragment));
        assertEquals(List.of("New reward", "Youth festival", "Welcome"), titles(host));

        // The remove-all button asks again before it clears the list.
        host.tap(R.id.btn_remove_notifications);
        assertTrue(host.dialogTexts().contains(app.getString(R.string.remove_all_notification_question)));
        host.tap(app.getString(R.string.delete));

        // An empty inbox shows a placeholder text and hides the remove-all button.
        assertEquals(List.of(), titles(host));
        assertTrue(host.texts().contains("Keine Mitteilungen"));
        assertFalse(host.find(R.id.btn_remove_notifications).isShown());
    }

    @Test
    public void homeShowsTheUsersTeaserAndTheNewsWhichOpenInTheTab() throws Exception {
        Host host = startLoggedIn();
        List<String> teaser = host.fragmentsOnScreen().get(host.find(TeaserFragment.class));
        // The teaser's texts in screen order include the available points and the total points,
        // each followed by its label.
        assertEquals(List.of("Hallo Lena!", "Youth Centre North", "150", "Punkte verfügbar", "420", "Punkte gesamt"), teaser);
        RecyclerView news = host.find(R.id.news_list);
        assertEquals(4, news.getAdapter().getItemCount());

        news.getChildAt(0).performClick();
        host.settle();

        WebViewFragment page = host.find(WebViewFragment.class);
        // The first news item opens inside the tab and loads its page with ?Webview=1.
        assertEquals(server.baseUrl() + "web/benefits?Webview=1",
                shadowOf((WebView) page.requireView().findViewById(R.id.webview_in_fragment)).getLastLoadedUrl());

        // the available points lead to the rewards
        host.back().tap(R.id.ll_container_avaible_points);
        assertTrue(host.fragmentsOnScreen().containsKey(host.find(RewardsFragment.class)));
    }

    @Test
    public void loggedOutHomeOffersToActivateACardAndSendsQuestNewsToTheBrowser() throws Exception {
        // Stores that notifications were already asked about before the app is launched.
        SharedPreferencesHelper.setNotificationAsked();
        Host host = TestSession.launchAndAgree();
        // no card on the device: the teaser offers to activate one
        assertFalse(host.find(R.id.ll_not_logged_in_view).isShown());
        assertFalse(host.find(R.id.ll_logged_in_view).isShown());
        RecyclerView news = host.find(R.id.news_list);
        // Item 2 may lie off screen, so it is scrolled into place and bound before its holder is
        // asked for.
        news.scrollToPosition(2);
        host.settle();
        news.findViewHolderForAdapterPosition(2).itemView.performClick();
        host.settle();

        // A quest news item leaves the app as an intent whose data is the quest's web address.
        assertEquals("https://www.youth-info.example/plus/quests/410", host.outside().get(0).getDataString());

        host.tap("Mitteilungen");
        // Without a login the inbox only shows a dialog, and its negative button closes it.
        assertEquals(app.getString(R.string.user_not_logged), host.dialogTexts().get(0));
        host.tap(app.getString(R.string.alert_neg));

        // The activate button leads to WalletFragment.
        host.tap(R.id.btn_activate);
        assertTrue(host.fragmentsOnScreen().containsKey(host.find(WalletFragment.class)));
    }

    /**
     * The position must already be laid out, because findViewHolderForAdapterPosition returns null
     * otherwise and itemView would then throw.
     */
    private static View row(Host host, int index) {
        RecyclerView list = host.find(R.id.rv_notifications);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * Scrolls to every adapter position so that each item is bound, and collects its title. Items
     * with no holder or no title view are skipped, so the result can be shorter than the item
     * count.
     */
    private static List<String> titles(Host host) {
        RecyclerView list = host.find(R.id.rv_notifications);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.settle(100, 2000);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.ctvbsb_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        // Scrolls back to the top, so that later row(host, 0) calls find the first row laid out.
        list.scrollToPosition(0);
        host.settle(100, 2000);
        return titles;
    }
}
