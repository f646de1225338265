/*
 * Drives the app on a simulated device through a logged-in user's wallet card. The first test taps
 * the card to open the full-screen card view and checks the portrait and clock layout. It then
 * opens the control screen and the QR code, backs out, and checks that the feedback dialog leads
 * to the feedback screen with the account name attached. The second test breaks the card's
 * validity one way at a time: no end date, an end date one day past, and a stored server time six
 * hours ahead. Each tap on the card must then show its own dialog. Both tests start from wallet(),
 * which seeds the session and pauses frames.
 */
package at.ixronex.card360.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.TestSession;
import at.ixronex.card360.fragments.CardFragment;
import at.ixronex.card360.fragments.CardPagerFragment;
import at.ixronex.card360.fragments.QRCodeFragment;
import at.ixronex.card360.fragments.WalletCardFragment;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.util.AppPreferences;
import host.Host;

/**
 * Jobs 17 and 18: a wallet card full screen after its validity checks, its control screen with the
 * QR code, and the feedback when the code did not work.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScreenTest extends AppTest {

    /** Lena, logged in on her device, on her wallet: the start downloaded her card. */
    private Host wallet() throws Exception {
        // Seeds a stored login for this device and account, so the launch below starts already
        // logged in.
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        // Marks the notification question as asked before launch, so the first screens come
        // without it.
        SharedPreferencesHelper.setNotificationAsked();
        // The consent screen is accepted first, before any tab can be reached.
        Host host = Host.launch().settle().tap(R.id.consent_accept);
        host.tap("Karten");
        host.find(WalletCardFragment.class);
        // The card screens animate without end: from here frames come as the device's clock moves
        // on, not all at once.
        ShadowChoreographer.setPaused(true);
        // and the card screen's clock changes the screen every second
        return host.patience(300, 5000);
    }

    @Test
    public void aWalletCardOpensFullScreenThenItsControlScreenAndItsQrCode() throws Exception {
        Host host = wallet();

        host.touch(R.id.iv_card, 1);
        // The card screen is reached only after the validity checks pass, so getting here shows
        // the seeded card counts as valid.
        host.top(CardActivity.class);
        host.find(CardFragment.class);
        // the portrait, half the card's height, lies on the card and leaves the tap hint's text free
        ImageView card = host.find(R.id.iv_card);
        TextView hint = host.find(R.id.ctv_info_hud);
        ViewGroup root = (ViewGroup) card.getParent();
        // The portrait is taken as the last child of the card's parent, which is the view drawn
        // over the card.
        View portrait = root.getChildAt(root.getChildCount() - 1);
        assertTrue(portrait instanceof RoundedImageView);
        // Integer division: a card 801 px high must give a 400 px portrait.
        assertEquals(card.getHeight() / 2, portrait.getHeight());
        assertTrue(portrait.getBottom() <= card.getBottom());
        assertTrue(portrait.getBottom() <= hint.getTotalPaddingTop());
        // and the close button leaves it free
        Rect close = new Rect();
        Rect onScreen = new Rect();
        host.find(R.id.btn_close).getGlobalVisibleRect(close);
        portrait.getGlobalVisibleRect(onScreen);
        // Global visible rectangles put both views in window coordinates even when they sit in
        // different parents. The message prints both rectangles when they overlap.
        assertFalse(close + " " + onScreen, Rect.intersects(close, onScreen));
        String clock = ((TextView) host.find(CardPagerFragment.class).getView().findViewById(R.id.time_task)).getText().toString();
        // The pattern is a two-digit day, a month word, a four-digit year, then hours, minutes and
        // seconds with two digits each. The actual text is printed on failure.
        assertTrue(clock, clock.matches("\\d\\d \\S+ \\d{4} - \\d\\d:\\d\\d:\\d\\d"));

        // A touch on the card screen's root opens the control screen.
        host.touch(R.id.root, 2);
        host.top(ControlActivity.class);
        assertTrue(host.texts().contains("Lena"));
        assertTrue(host.texts().contains("Berger"));
        // Lena is 18: the card shows the colour of the adults
        assertEquals(R.drawable.card_above18, shadowOf(((ImageView) host.find(R.id.card)).getDrawable()).getCreatedFromResId());

        host.tap(R.id.ll_qr_code_show);
        host.find(QRCodeFragment.class);
        // Two backs leave the QR code and then the control screen, so the card screen is on top
        // again and asks whether the code worked.
        host.back().back();

        host.top(CardActivity.class);
        assertTrue(host.describe(), host.dialogTexts().contains(app.getString(R.string.qr_code_feedback_title)));
        // Answering no opens the feedback screen, whose card_id extra is the account name, not a
        // numeric id.
        host.tap(app.getString(R.string.qr_code_feedback_no));
        assertEquals("lena.berger", host.top(FeedbackActivity.class).getIntent().getStringExtra("card_id"));
    }

    @Test
    public void aCardWithoutValidityOrPastItOrAClockBehindTheServerIsNotShown() throws Exception {
        Host host = wallet();
        WalletCardFragment page = host.find(WalletCardFragment.class);

        // The card object is changed in place on the page, so the next tap checks the changed
        // value without a new download.
        page.getCard().setValidUntil(null);
        host.touch(R.id.iv_card, 1);
        assertTrue(host.describe(), host.dialogTexts().contains(app.getString(R.string.card_valid_until_missing_title)));
        host.tap(app.getString(R.string.card_valid_until_missing_mail));
        // The mail button starts an outside chooser, and the mail intent is the one wrapped inside
        // it.
        Intent mail = host.outside().get(host.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());

        // One day back: the validity exists but has ended.
        page.getCard().setValidUntil(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        host.touch(R.id.iv_card, 1);
        assertTrue(host.describe(), host.dialogTexts().contains(app.getString(R.string.card_validity_error_title)));
        host.tap(app.getString(R.string.ok));

        page = host.find(WalletCardFragment.class);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The stored server time is written as UTC text six hours ahead of the device clock, so
        // the device's clock counts as behind.
        AppPreferences.getInstance().setString("PREFS_SERVER_DATE",
                format.format(new Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(6))));
        host.touch(R.id.iv_card, 1);
        assertTrue(host.describe(), host.dialogTexts().contains(app.getString(R.string.user_time_validity_error_message)));
        // After this dialog the home screen stays on top instead of the card screen.
        host.top(HomeActivity.class);
    }
}
