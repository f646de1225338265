/*
 * Tests the quest list and the QR check-in without the Home screen: each test builds a bare
 * FragmentActivity, adds the fragment under test and logs in through the real login request. The
 * login, scan and await helpers all run the main looper by hand, since requests answer on other
 * threads and their callbacks run only when that looper is idled. QuestsTab stands in for the
 * app's tab, so a quest the scanner confirms is recorded as a line of text instead of opening a
 * page.
 */
package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.adapter.RewardsAndQuestsAdapter;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.UserAPICredentials;
import at.ixronex.card360.requests.LoginRequest;
import at.ixronex.card360.util.ServerConnection;

import com.google.android.gms.vision.barcode.Barcode;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class QuestsTest extends AppTest {

    @Test
    public void questsListLoadsTheQuestsAndEventsOfTheServer() {
        login("jonas.weber", "jonas-2010");
        // On a device Picasso's own provider starts it; the test manifest does not carry it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // setup() takes the activity to resumed, so the fragment added with commitNow gets its
        // view at once.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QuestsFragment quests = new QuestsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, quests).commitNow();

        // The list is asked for here; the test then waits for the adapter to fill from the
        // server's answer.
        quests.sendQuestsRequest();
        RecyclerView list = quests.getView().findViewById(R.id.rv_in_fragment_quests);
        await(() -> list.getAdapter().getItemCount() > 0);

        List<String> titles = new ArrayList<>();
        // getCurrentList gives the adapter's items, so titles come from the data rather than from
        // row views that may not all be laid out.
        for (Object quest : ((RewardsAndQuestsAdapter<?>) list.getAdapter()).getCurrentList()) {
            titles.add(((Quest) quest).getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Park clean-up") && titles.contains("Youth festival"));
        // Once the answer is shown, the loading spinner must be hidden.
        assertEquals(View.GONE, quests.getView().findViewById(R.id.pb_loading).getVisibility());
    }

    @Test
    public void scannedQuestCodeIsVerifiedAndTheQuestOpened() {
        login("jonas.weber", "jonas-2010");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QuestsTab tab = new QuestsTab();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        QRCodeScannerFragment scanner = QRCodeScannerFragment.newInstance();
        // Adding the scanner into the tab's own container makes the tab its parent fragment.
        tab.getChildFragmentManager().beginTransaction().add(R.id.container, scanner).commitNow();

        scan(scanner, "Q402-READ");
        await(() -> !tab.opened.isEmpty());
        // The recorded line is title, quest id and the already-awarded-or-activated flag that the
        // scanner passed on.
        assertEquals("Read three books 402 true", tab.opened.get(0));

        // An unknown code is refused with the server's message, and nothing is opened.
        scan(scanner, "NO-SUCH-CODE");
        // The refusal is a dialog fragment tagged QRCodeVerificationError in the scanner's child
        // fragment manager.
        await(() -> scanner.getChildFragmentManager().findFragmentByTag("QRCodeVerificationError") != null);
        View dialog = scanner.getChildFragmentManager().findFragmentByTag("QRCodeVerificationError").getView();
        assertEquals("This code does not belong to any quest.", ((TextView) dialog.findViewById(R.id.out_description)).getText().toString());
        // Still one entry: the refused code did not reach onClickIWantItInQuest.
        assertEquals(1, tab.opened.size());
    }

    /** What the camera hands over on a detection: the code as the obj of a message to the scanner's handler. */
    private static void scan(QRCodeScannerFragment scanner, String code) {
        Barcode barcode = new Barcode();
        barcode.rawValue = code;
        Handler handler = ReflectionHelpers.getField(scanner, "handler");
        handler.obtainMessage(0, barcode).sendToTarget();
        // idle runs the main-looper work already due, so the handler has taken the barcode when
        // scan returns; the server check that follows is awaited by the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void login(String user, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // Only onLogin adds to this list and the other callbacks do nothing, so a failed login
        // shows up as await failing after its rounds.
        List<UserAPICredentials> credentials = new ArrayList<>();
        ServerConnection.setCredentials(app, user, password);
        LoginRequest.send("device-1", false, new LoginRequest.Listener() {
            @Override public void onLogin(UserAPICredentials userAPICredentials) {
                credentials.add(userAPICredentials);
            }

            @Override public void onLoginFail(int statusCode) {  }

            @Override public void onLoginError() { }

            @Override public void onProvisionalCardExpired() { }

            @Override public void onCardAssignedToOtherDevice() { }

            @Override public void onConnectionError() { }
        });
        await(() -> !credentials.isEmpty());
        // The token and user id from the login are stored, so the requests that follow are sent as
        // this user.
        ServerConnection.setToken(app, credentials.get(0).getAuthToken(), credentials.get(0).getId(), true);
    }

    private static void await(BooleanSupplier condition) {
        // Up to 500 rounds: each advances the main looper's clock by 10 ms and runs what is due,
        // then sleeps 10 ms of real time for background threads, about five seconds in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition that never held fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** The tab that hosts the scanner page and opens the quests it reports, as the rewards and quests tab does. */
    public static class QuestsTab extends Fragment implements QuestsFragment.OnItemButtonClickListener {
        /**
         * Each confirmed quest as "title id flag", in the order the scanner reported them.
         */
        final List<String> opened = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A plain FrameLayout with the id container gives child fragments such as the scanner
            // a place to be added.
            FrameLayout pages = new FrameLayout(inflater.getContext());
            pages.setId(R.id.container);
            return pages;
        }

        @Override
        public void onClickIWantItInQuest(String url, String title, Integer questId, boolean isUserAlreadyAwardedOrActivated) {
            opened.add(title + " " + questId + " " + isUserAlreadyAwardedOrActivated);
        }

        @Override
        public void onClickRetryQuests() { }

        @Override
        public void onClickEvent(Bundle bundle) { }
    }
}
