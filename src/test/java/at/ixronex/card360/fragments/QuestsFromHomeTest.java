/*
 * Drives the app from its launcher through Home's Plus tab into the quest screens, reusing the
 * start and tapRow helpers of RewardsTest and a test session that logs in against the test server.
 * Each test logs in or stays logged out, moves on by tab labels, and waits for lists loaded from
 * the server. It then checks visible texts, the URL last loaded into the in-app web page, dialog
 * texts, or the intents that left the app. The scanner tests skip the camera by posting a Barcode
 * straight to the scanner fragment's private handler. The month test steps the month selector with
 * synthetic touches before reading the fragment's private list of rows.
 */
package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.TestSession;
import at.ixronex.card360.models.Quest;
import host.Host;

/**
 * Quests from Home's "Plus" tab: an event's quests, a quest's page with its share link, My quests by
 * month, and the check-in scanner's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestsFromHomeTest extends AppTest {

    @Test
    public void anEventListsItsQuestsAndAQuestsPageSharesItsLink() throws Exception {
        // Logging in before start() means Home opens with a session, so the quest list and the
        // share link are built for a logged-in user.
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        Host host = RewardsTest.start().tap("Plus").tap("Quests");

        // tapRow waits until a row showing this text appears, then clicks the view with the given
        // id inside it; here that is the event's show-all button, which opens the event's own
        // quest list.
        RewardsTest.tapRow(host, host.find(QuestsFragment.class), R.id.rv_in_fragment_quests, "Youth festival", R.id.btn_show_all_opened_quests);
        QuestsListInEventFragment event = host.find(QuestsListInEventFragment.class);
        // fragmentsOnScreen maps each visible fragment to the texts it shows, so the event's title
        // and one of its quests must both be on screen in the event fragment.
        List<String> texts = host.fragmentsOnScreen().get(event);
        assertTrue(texts.toString(), texts.containsAll(List.of("Youth festival", "Festival: stage helper")));

        RewardsTest.tapRow(host, event, R.id.rv_quests_in_event, "Festival: stage helper", R.id.btn_i_want_it);
        // The quest's page is a WebView; its URL must end with the quest's web path and the
        // Webview=1 query flag.
        WebView page = host.find(R.id.webview_in_fragment);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("web/quests/411?Webview=1"));

        host.tap(R.id.iv_share_button);
        // The last intent that left the app carries the actual share intent as its EXTRA_INTENT,
        // as a chooser intent does.
        Intent share = host.outside().get(host.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected link ends with the activity and participant ids as JSON, Base64-encoded
        // with NO_WRAP so no line break ends the string; any difference in the JSON's spacing
        // would change the encoded suffix.
        String participant = Base64.encodeToString("{\"activity\": 411,\"participant\": 1001}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("web/quests/411/" + participant));
    }

    @Test
    public void myQuestsShowTheMonthsOpenQuestsAndThePassedOnes() throws Exception {
        TestSession.logIn("dev-nina-0001", "nina.koch", "nina-2004");
        Host host = RewardsTest.start().tap("Plus").tap("Quests").tap("Meine");
        MyQuestsFragment myQuests = host.find(MyQuestsFragment.class);
        // The rows arrive from the server asynchronously; waiting for the private field to be set
        // and then settling lets the list reach the screen before titles() reads it.
        TestSession.await(() -> ReflectionHelpers.getField(myQuests, "viewModels") != null);
        host.settle();
        // December 2026: the quest that runs for months, then, under its label, the one that has ended
        assertEquals(List.of("Read three books", "Summer run 2026"), titles(myQuests));

        // back to April, when the one-day quest took place; open quests go by their start
        View months = host.find(R.id.smv_month_select_widget);
        // Each tap at x = 1, the selector's left edge, steps one month back, so eight taps go from
        // December back to April.
        for (int i = 0; i < 8; i++) {
            touch(months, 1);
        }
        host.settle();
        assertEquals(List.of("Read three books", "Bouldering taster", "Summer run 2026"), titles(myQuests));

        // A viewId of 0 makes tapRow click the row itself rather than a view inside it.
        RewardsTest.tapRow(host, myQuests, R.id.rv_in_fragment_my_quests, "Bouldering taster", 0);
        WebView page = host.find(R.id.webview_in_fragment);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("web/quests/404?Webview=1"));
    }

    @Test
    public void theScannerIsForLoggedInUsersWithTheCamera() throws Exception {
        Host host = RewardsTest.start().tap("Plus").tap("Scannen");
        // Logged out, the scanner tab shows a dialog whose first text is the not-logged-in
        // message.
        assertEquals(app.getString(R.string.user_not_logged), host.dialogTexts().get(0));
        // Declining the dialog puts the rewards list on screen instead of the scanner.
        host.tap(app.getString(R.string.alert_neg));
        assertTrue(host.fragmentsOnScreen().containsKey(host.find(RewardsFragment.class)));
    }

    @Test
    public void aDeniedCameraLeavesTheScannerForTheList() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        Host host = RewardsTest.start().tap("Plus").tap("Scannen");
        // Logged in, the tab shows the scanner fragment.
        assertTrue(host.fragmentsOnScreen().containsKey(host.find(QRCodeScannerFragment.class)));
        // The test answers the camera request itself on the top activity, with a denial and the
        // request code that Tab2Fragment declares.
        host.top().onRequestPermissionsResult(Tab2Fragment.PERMISSION_REQUEST_CAMERA_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        // A denied camera takes the scanner away and puts the rewards list back.
        assertTrue(host.fragmentsOnScreen().containsKey(host.find(RewardsFragment.class)));
        assertFalse(host.fragmentsOnScreen().containsKey(host.find(QRCodeScannerFragment.class)));
    }

    @Test
    public void theScannerRefusesAnExpiredQuestAndOneTakenPartIn() throws Exception {
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        Host host = RewardsTest.start().tap("Plus").tap("Scannen");
        // the scanner asks for the camera, and the user allows it
        assertEquals(Tab2Fragment.PERMISSION_REQUEST_CAMERA_CODE, shadowOf(host.top()).getLastRequestedPermission().requestCode);
        // The permission is granted in the shadow application as well as in the result, so later
        // permission checks also see it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        host.top().onRequestPermissionsResult(Tab2Fragment.PERMISSION_REQUEST_CAMERA_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle();
        QRCodeScannerFragment scanner = host.find(QRCodeScannerFragment.class);
        assertTrue(host.fragmentsOnScreen().containsKey(scanner));

        // A code for a quest that has ended is answered with the expired-quest message; that
        // dialog is dismissed before the next scan so it does not stay in front of the next
        // answer.
        scan(host, scanner, "Q405-RUN");
        assertTrue(host.dialogTexts().toString(), host.dialogTexts().contains(app.getString(R.string.expired_quest)));
        host.tap(app.getString(R.string.ok));

        // A code for a quest this user already took part in is answered with the message for the
        // server's 422 status.
        scan(host, scanner, "Q401-PARK");
        assertTrue(host.dialogTexts().toString(), host.dialogTexts().contains(app.getString(R.string.QR_CODE_SCAN_ERROR_422)));
    }

    /** What the camera hands over on a detection: the code as the obj of a message to the scanner's handler. */
    private static void scan(Host host, QRCodeScannerFragment scanner, String code) throws InterruptedException {
        Barcode barcode = new Barcode();
        // rawValue carries the scanned text, as the camera's detector would fill it.
        barcode.rawValue = code;
        Handler handler = ReflectionHelpers.getField(scanner, "handler");
        // what = 0 with the barcode as obj; sendToTarget only queues the message, which runs when
        // the handler's looper does.
        handler.obtainMessage(0, barcode).sendToTarget();
        // The code is checked with the server and either answer ends in a dialog; waiting for one
        // and settling lets its text be read.
        TestSession.await(() -> Host.dialog() != null);
        host.settle();
    }

    /** The quests that My quests lists for the month shown, in their order. */
    private static List<String> titles(MyQuestsFragment myQuests) {
        List<String> titles = new ArrayList<>();
        for (Object row : (List<?>) ReflectionHelpers.getField(myQuests, "viewModels")) {
            // Rows that are not Quest objects, such as the label before the ended quests, are
            // skipped so only quest titles are compared.
            if (row instanceof Quest) {
                titles.add(((Quest) row).getTitle());
            }
        }
        return titles;
    }

    private static void touch(View view, float x) {
        // A down and an up at the same x, at half the view's height and with one shared timestamp,
        // which the view takes as a tap at that point.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
