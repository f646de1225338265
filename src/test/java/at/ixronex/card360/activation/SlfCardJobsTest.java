/*
 * Walks each job of the ticket feature through the screens from Home, tapping as a user does. It
 * checks both the app's card cache and what the server recorded: device binding, uploads and card
 * orders. The helpers at the end build on each other: openActivation reaches an activation page,
 * activate and pickBirthday fill it in, and agreeToTheTicketsConsent passes the ticket's consent.
 * lukasAtTheOrder and activateLukas chain these into a stored ticket, and SlfCardBranchesTest
 * imports them. Outside apps such as the camera are answered through the intents the host records,
 * and the scanner through its message handler.
 */
package at.ixronex.card360.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.textfield.TextInputLayout;
import com.melvitra.consent.ConsentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.activation.scan.QRCodeActivationFragment;
import at.ixronex.card360.activities.CardActivity;
import at.ixronex.card360.activities.ControlActivity;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.activities.WebActivity;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.constants.Urls;
import at.ixronex.card360.fragments.WalletCardTeaserFragment;
import at.ixronex.card360.fragments.WalletVVVCardFragment;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.imageupload.ImageUploadActivity;
import at.ixronex.card360.orderahacard.OrderAhaCardActivity;
import at.ixronex.card360.util.ClickableViewPager;
import at.ixronex.card360.vvv.settings.VVVSettingsFragment;
import host.Host;

/**
 * The SL-plus ticket jobs: manual and QR activation, picture upload, card order, the ticket's
 * settings and the wallet's background check, each reached from Home as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SlfCardJobsTest extends AppTest {

    @Test
    public void aTicketTypedInWithItsBirthdayIsStoredAndShownInTheWalletAndCardShapedOnTheCardScreen() {
        Host host = lukasAtTheOrder();

        // 19 years old and no Card360 card: the card order is offered, and declined here
        host.top(OrderAhaCardActivity.class);
        host.tap(R.id.action_cancel);
        // Declining the order still leaves the ticket stored: one card cached, its wallet page on
        // screen and the activation gone.
        assertEquals(1, DataCache.getInstance().getSortedCards().size());
        assertTrue(host.fragmentsOnScreen().keySet().stream().anyMatch(f -> f instanceof WalletVVVCardFragment));
        assertFalse(host.fragmentsOnScreen().keySet().stream().anyMatch(f -> f instanceof ActivationFragment));
        // The server binds the ticket to the id this device sent.
        assertEquals(SharedPreferencesHelper.getDeviceId(), server.getSlfCardDevice("12345678901"));

        // tapped, it shows card-shaped on the card screen, its portrait on it
        ShadowChoreographer.setPaused(true);
        host.patience(300, 5000).tap(R.id.bg);
        host.top(CardActivity.class);
        View ticket = host.find(R.id.container_vvv);
        View portrait = host.find(R.id.image_profile);
        // Wider than high is the card shape; if the check fails, the message gives the measured
        // size, such as 600x380.
        assertTrue(ticket.getWidth() + "x" + ticket.getHeight(), ticket.getWidth() > ticket.getHeight());
        // The portrait must fit within the ticket's height and width.
        assertTrue(portrait.getTop() >= 0 && portrait.getBottom() <= ticket.getHeight() && portrait.getRight() <= ticket.getWidth());
        // and its control screen stays open without a login
        host.touch(R.id.root, 2);
        host.top(ControlActivity.class);
    }

    @Test
    public void aScannedTicketCodeActivatesTheTicketOnceTheCameraIsAllowed() throws Exception {
        Host host = openActivation(R.id.btn_activation_scan);
        // The permission request the scanner made is answered first.
        answerPermission(host, true);
        scan(host, "{\"cardnumber\":\"12345678901\",\"bdate\":\"14.02.2007\"}");
        agreeToTheTicketsConsent(host);

        // Activation by code reaches the same card order as typing the ticket in.
        host.top(OrderAhaCardActivity.class);
        assertEquals(1, DataCache.getInstance().getSortedCards().size());
    }

    @Test
    public void aTicketWithoutPictureIsActivatedOnceAPictureFromTheCameraIsUploaded() throws Exception {
        Host host = openActivation(R.id.btn_activation_manual);
        activate(host, "23456789012", "8/1/2009");
        agreeToTheTicketsConsent(host);
        host.tap(app.getString(R.string.vvv_activation_manual_image_upload));

        ImageUploadActivity upload = host.top(ImageUploadActivity.class);
        // The use button stays disabled while no picture has been chosen.
        assertFalse(host.find(R.id.btn_use_image).isEnabled());
        host.tap(R.id.btn_camera);
        answerPermission(host, true);
        // the camera writes its picture to the address the app gave it
        Uri target = host.outside().get(host.outside().size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(target)) {
            ImageIO.write(new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // The camera's answer carries no data of its own, only RESULT_OK, since the picture
        // already sits at the address.
        answerOutside(host, new Intent());
        // The crop is confirmed, then the picture is used and the upload's dialog confirmed.
        host.tap(R.id.btn_crop_confirm);
        host.tap(R.id.btn_use_image);
        host.tap(app.getString(R.string.image_upload_ok));

        // The first upload the server recorded names the ticket.
        assertEquals("23456789012", server.getUploads().get(0).getCardNumber());
        // verified again: stored and active, then the order follows (her mail is missing)
        host.top(OrderAhaCardActivity.class);
        assertTrue(host.find(R.id.input_mail).isShown());
        assertEquals(1, DataCache.getInstance().getSortedCards().size());
    }

    @Test
    public void aTicketOnAnotherDeviceMovesHereAfterItsWarningAndTheOrderAsksForTheMissingPhone() throws Exception {
        Host host = openActivation(R.id.btn_activation_manual);
        activate(host, "34567890123", "12/22/2005");
        agreeToTheTicketsConsent(host);
        // Home's wallet checks its tickets as it comes back from the consent: it drops the new one
        // as bound elsewhere, before the activation itself hears code 75
        assertTrue(host.dialogTexts().contains(app.getString(R.string.vvv_invalid_device_id_message)));
        host.tap(app.getString(android.R.string.ok));
        assertTrue(host.dialogTexts().contains(app.getString(R.string.card_vvv_currently_tied_to_another_device)));
        // Choosing to activate here starts a forced activation, which is warned about first;
        // afterwards the server binds the ticket to this device.
        host.tap(app.getString(R.string.activate));
        assertTrue(host.dialogTexts().contains(app.getString(R.string.vvv_activation_force_warning_message)));
        host.tap(app.getString(android.R.string.ok));
        assertEquals(SharedPreferencesHelper.getDeviceId(), server.getSlfCardDevice("34567890123"));

        host.top(OrderAhaCardActivity.class);
        // The order stays disabled until the missing phone is typed in and the privacy box
        // checked.
        assertFalse(host.find(R.id.action_order).isEnabled());
        host.type(R.id.input_phone, "+00 100 2000003");
        host.tap(R.id.check_privacy);
        host.tap(R.id.action_order);
        assertTrue(host.dialogTexts().contains(app.getString(R.string.order_aha_card_dialog_description)));
        host.tap(app.getString(R.string.order_aha_card_dialog_ok));

        // The typed phone arrives on the server unchanged.
        assertEquals("+00 100 2000003", server.getCardOrders().get(0).getPhone());
        // After the order is confirmed, Home is in front again.
        host.top(HomeActivity.class);
    }

    @Test
    public void theTicketsSettingsOpenTheirPagesAndTheLogoutRemovesTheTicket() throws Exception {
        Host host = activateLukas();
        // Moves the wallet to the ticket's own page, where the settings button is.
        showPage(host, page -> page instanceof WalletVVVCardFragment);
        host.tap(R.id.container_settings);
        assertTrue(host.find(VVVSettingsFragment.class).isResumed());

        // Each tap starts one outside intent, so outside() holds them in tap order at indexes 0 to
        // 5, which the checks below read one by one.
        host.tap(R.id.out_contact).tap(R.id.out_mail).tap(R.id.out_info).tap(R.id.out_clevvver)
                .tap(R.id.out_privacy).tap(R.id.out_imprint);
        assertEquals(app.getString(R.string.vvv_settings_contact_url), host.outside().get(0).getDataString());
        // The mail button starts a chooser; the mail intent is the one wrapped in EXTRA_INTENT.
        Intent mail = host.outside().get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@card360.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.vvv_settings_info_url), host.outside().get(2).getDataString());
        assertEquals(app.getString(R.string.vvv_settings_clevvver_url), host.outside().get(3).getDataString());
        assertEquals(app.getString(R.string.vvv_activation_privacy), host.outside().get(4).getDataString());
        assertEquals(app.getString(R.string.vvv_settings_imprint_url), host.outside().get(5).getDataString());
        // without a connection the privacy page comes from the app itself
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The active network is set to disconnected and the connectivity broadcast sent, so the
        // app learns of the change the way a device reports it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle().tap(R.id.out_privacy);
        // Offline, the privacy button opens an in-app web screen whose URL ends in .html instead
        // of starting the outside link.
        assertTrue(host.top(WebActivity.class).getIntent().getStringExtra(WebActivity.KEY_URL).endsWith(".html"));
        host.back();
        // The connection comes back before the logout, which the server must hear to unbind the
        // ticket.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        host.settle().tap(R.id.out_logout);
        // The logout is confirmed by its toast, and the ticket is gone both from the cache and
        // from the server's bindings.
        assertEquals(app.getString(R.string.vvv_settings_logout_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataCache.getInstance().getSortedCards().size());
        assertNull(server.getSlfCardDevice("12345678901"));
    }

    @Test
    public void theWalletDropsATicketThatWasMovedToAnotherDevice() throws Exception {
        Host host = activateLukas();
        // the ticket's owner activates it on another phone
        HttpURLConnection call = (HttpURLConnection) new URL(Urls.BASE_URL
                + "rapi/vvv_card?id=12345678901&birthday=14.02.2007&force=true").openConnection();
        call.setRequestProperty("melvitra-Unique-Device-Id", "dev-other-0002");
        assertEquals(200, call.getResponseCode());

        // Switching to another tab and back to the wallet tab makes the wallet check its tickets.
        host.tap("Card360").tap("Karten");

        assertTrue(host.dialogTexts().contains(app.getString(R.string.vvv_invalid_device_id_message)));
        // The ticket's removal from the cache is awaited rather than checked at once.
        await(host, () -> DataCache.getInstance().getSortedCards().isEmpty());
    }

    // ---------------------------------------------------------------------------------------

    /** Home → "Karten" → the "add ticket" teaser → the way of activation the button names. */
    static Host openActivation(int way) {
        // Marks the notification question as asked, so the start skips it and goes on to the
        // consent screen.
        SharedPreferencesHelper.setNotificationAsked();
        Host host = Host.launch().settle();
        // Waits until the consent screen shows its accept button before tapping it.
        await(host, () -> host.top().findViewById(R.id.consent_accept) != null);
        host.tap(R.id.consent_accept).tap("Karten");
        // Selects the teaser page of type 2, the page that opens the activation.
        showPage(host, page -> page instanceof WalletCardTeaserFragment && ((WalletCardTeaserFragment) page).getType() == 2);
        // the pager takes the tap on its page
        ClickableViewPager pager = host.find(R.id.cvp_card_pager);
        // A down and an up at the pager's centre, 50 ms apart, make a tap; on a pager 1080 by 600
        // in size, both land at 540, 300.
        long now = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // settle() lets the activation's choice of ways appear before the button for the wanted
        // one is tapped.
        return host.settle().tap(way);
    }

    /** The ticket's own consent variant: agreed, and the app goes on once the screen closed. */
    static void agreeToTheTicketsConsent(Host host) {
        // Both conditions must hold: the consent screen is in front and its accept button is laid
        // out.
        await(host, () -> host.top() instanceof ConsentActivity && host.top().findViewById(R.id.consent_accept) != null);
        host.tap(R.id.consent_accept);
        // The helper is done only once another screen is in front; the flow goes on from there.
        await(host, () -> !(host.top() instanceof ConsentActivity));
    }

    static void await(Host host, BooleanSupplier condition) {
        // Up to a hundred rounds of settle(200, 1000), stopping as soon as the condition holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.settle(200, 1000);
        }
        // host.describe() is the failure message, so a timeout reports what is on screen.
        assertTrue(host.describe(), condition.getAsBoolean());
    }

    @Test
    public void aBirthdayPickedWestOfUtcIsTheDayPicked() {
        // The default time zone is set for the whole JVM, so it is restored in finally even when
        // the flow fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Reaching the order shows the picked 2/14/2007 was taken as that day: a shifted day
            // does not match the ticket and is refused, as 2/15/2007 is in the branch tests.
            lukasAtTheOrder().top(OrderAhaCardActivity.class);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Lukas' ticket typed in and agreed to: his card order comes next. */
    static Host lukasAtTheOrder() {
        Host host = openActivation(R.id.btn_activation_manual);
        // The ticket 12345678901, with its birthday as the picker shows it; its holder has no card
        // yet, so the order screen follows the consent.
        activate(host, "12345678901", "2/14/2007");
        agreeToTheTicketsConsent(host);
        return host;
    }

    /** A stored ticket (Lukas, no order), with the wallet on its page. */
    static Host activateLukas() {
        // Cancels the order offered after activation, leaving the stored ticket with the wallet
        // showing.
        return lukasAtTheOrder().tap(R.id.action_cancel);
    }

    /** Swipes the wallet to the first page that matches. */
    static void showPage(Host host, Predicate<Fragment> wanted) {
        ViewPager pager = host.find(R.id.cvp_card_pager);
        // Runs from the last page down, so the lowest matching index is set last and stays:
        // matches at 3 and 1 end on page 1.
        for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
            if (wanted.test(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i))) {
                pager.setCurrentItem(i);
            }
        }
        host.settle();
    }

    /** Types the ticket's number and picks the birthday, as shown in the picker, then activates. */
    static void activate(Host host, String number, String shownBirthday) {
        host.type(R.id.input_card_number, number);
        pickBirthday(host, shownBirthday);
        host.tap(R.id.action_login);
    }

    /** Taps the birthday field and types the date into the picker's text field, as shown there. */
    static void pickBirthday(Host host, String shownDate) {
        host.tap(R.id.input_birthday);
        // The Material date picker in its text input mode; the text must follow the picker's
        // displayed form, such as 2/14/2007.
        TextInputLayout field = host.find(com.google.android.material.R.id.mtrl_picker_text_input_date);
        field.getEditText().setText(shownDate);
        // The host settles first so the typed date is taken before confirm is tapped.
        host.settle().tap(com.google.android.material.R.id.confirm_button);
    }

    /** The app outside (gallery, camera) that the app started last answers it. */
    static void answerOutside(Host host, Intent data) {
        Intent asked = host.outside().get(host.outside().size() - 1);
        // Delivers RESULT_OK for that intent to the activity in front, through the request code it
        // was started with.
        shadowOf(host.top()).receiveResult(asked, Activity.RESULT_OK, data);
        host.settle();
    }

    /** The camera's detector found the code (the scanner hands it to the page's handler). */
    static void scan(Host host, String code) throws ReflectiveOperationException {
        QRCodeActivationFragment page = host.find(QRCodeActivationFragment.class);
        // The fragment's private handler is where the detector's results arrive; a message
        // carrying a Barcode with only rawValue set is treated as a detection.
        Field field = QRCodeActivationFragment.class.getDeclaredField("handler");
        field.setAccessible(true);
        Barcode barcode = new Barcode();
        barcode.rawValue = code;
        ((Handler) field.get(page)).obtainMessage(0, barcode).sendToTarget();
        host.settle();
    }
}
