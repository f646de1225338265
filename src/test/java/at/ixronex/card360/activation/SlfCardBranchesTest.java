/*
 * Pushes the ticket activation into its failure paths from Home, reusing the UI helpers of
 * SlfCardJobsTest. After each path it checks that no ticket reached the app's card cache, or that
 * the server no longer binds it. Each ticket number selects the answer the server gives for it, so
 * a test consists of its number, the birthday as the picker shows it, and the dialog texts that
 * follow. The last tests start from a stored ticket, change its data on the server, then switch
 * back to the wallet tab so that its check runs.
 */
package at.ixronex.card360.activation;

import static at.ixronex.card360.activation.SlfCardJobsTest.agreeToTheTicketsConsent;
import static at.ixronex.card360.activation.SlfCardJobsTest.activateLukas;
import static at.ixronex.card360.activation.SlfCardJobsTest.lukasAtTheOrder;
import static at.ixronex.card360.activation.SlfCardJobsTest.await;
import static at.ixronex.card360.activation.SlfCardJobsTest.activate;
import static at.ixronex.card360.activation.SlfCardJobsTest.openActivation;
import static at.ixronex.card360.activation.SlfCardJobsTest.pickBirthday;
import static at.ixronex.card360.activation.SlfCardJobsTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.constants.Urls;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.imageupload.ImageUploadActivity;
import at.ixronex.card360.orderahacard.OrderAhaCardActivity;
import host.Host;

/**
 * The ticket activation's checks and the server's refusals, the scanner's camera permission and
 * unreadable codes, and a picture upload that is given up.
 */
@RunWith(RobolectricTestRunner.class)
public class SlfCardBranchesTest extends AppTest {

    @Test
    public void missingOrMalformedInputIsRefusedBeforeAnythingIsSent() {
        Host host = openActivation(R.id.btn_activation_manual);
        // Activating with an empty number fails on the field itself: its error text is set and no
        // dialog opens.
        host.tap(R.id.action_login);
        assertEquals(app.getString(R.string.vvv_activation_manual_card_input_error),
                ((EditText) host.find(R.id.input_card_number)).getError().toString());

        // Eleven characters, one of them a letter, get past the number field; with no birthday
        // picked, the refusal now comes as a dialog.
        host.type(R.id.input_card_number, "1234567890A");
        host.tap(R.id.action_login);
        assertEquals(app.getString(R.string.vvv_activation_manual_birthday_input_error), host.dialogTexts().get(0));
        host.tap(app.getString(android.R.string.ok));

        // the presenter wants eleven digits first
        pickBirthday(host, "2/14/2007");
        host.tap(R.id.action_login);
        // With both fields filled in, the letter still fails the number, reported as invalid
        // credentials, and the empty cache shows nothing was stored.
        assertTrue(host.dialogTexts().contains(app.getString(R.string.vvv_activation_manual_credentials_invalid)));
        assertTrue(DataCache.getInstance().getSortedCards().isEmpty());
    }

    @Test
    public void theServersRefusalsEachShowTheirDialogAndStoreNothing() {
        Host host = openActivation(R.id.btn_activation_manual);
        // 20: the birthday does not belong to the ticket
        activate(host, "12345678901", "2/15/2007");
        assertTrue(host.dialogTexts().contains(app.getString(R.string.vvv_activation_manual_credentials_invalid)));
        host.tap(app.getString(android.R.string.ok));
        // 80: the ticket's credentials were invalidated; the user may write or call
        activate(host, "45678901234", "5/5/2006");
        assertTrue(host.dialogTexts().contains(app.getString(R.string.vvv_error_80_title)));
        host.tap(app.getString(R.string.vvv_error_80_phone));
        // The phone button starts an outside intent whose data is the phone resource's text;
        // last() reads the newest such intent.
        assertEquals(app.getString(R.string.vvv_invalid_device_id_phone), last(host).getDataString());
        // 102: this ticket may not be activated in the app
        activate(host, "56789012345", "10/10/2010");
        assertTrue(host.dialogTexts().contains(app.getString(R.string.vvv_activation_not_allowed_error)));
        host.tap(app.getString(android.R.string.ok));

        // None of the three refusals put a ticket into the cache.
        assertTrue(DataCache.getInstance().getSortedCards().isEmpty());
        // built anew, as after turning the phone, a refusal's dialog has lost its texts and closes
        activate(host, "56789012345", "10/10/2010");
        host.top().recreate();
        // settle() returns the host, so the dialog texts are read after the rebuilt activity has
        // settled; both the host's view and the global dialog list must be empty.
        assertTrue(host.settle().dialogTexts().isEmpty());
        assertTrue(Host.dialogs().isEmpty());
    }

    @Test
    public void anExpiredTicketFailsAfterTheConsentAndIsRemovedAgain() {
        Host host = openActivation(R.id.btn_activation_manual);
        activate(host, "67890123456", "3/3/2006");
        agreeToTheTicketsConsent(host);
        // Home's wallet, back from the consent, checks the new ticket first and drops it (76)
        assertTrue(host.dialogTexts().contains(app.getString(R.string.vvv_error_76_message)));
        // Cancelling the wallet's dialog lets the activation's own check show its failure next.
        host.tap(app.getString(R.string.vvv_error_dialog_cancel));

        // the activation's own check answers 76 too: the failure offers a mail to the ticket's office
        assertTrue(host.dialogTexts().contains(app.getString(R.string.vvv_activation_failed_title)));
        host.tap(app.getString(R.string.vvv_activation_failed_contact));
        // The contact button starts a chooser; the mail intent wrapped in its EXTRA_INTENT is
        // matched by its mailto text.
        assertTrue(last(host).getParcelableExtra(android.content.Intent.EXTRA_INTENT).toString().contains("mailto"));
        assertTrue(DataCache.getInstance().getSortedCards().isEmpty());
    }

    @Test
    public void theScannerLeavesWithoutTheCameraAndAnUnreadableCodeShowsTheScanError() throws Exception {
        Host host = openActivation(R.id.btn_activation_scan);
        // The code is scanned before the camera permission is answered; the handler is reached
        // directly, so the code is judged without any camera frame.
        scan(host, "https://not.a.ticket.example/");
        assertTrue(host.dialogTexts().contains(app.getString(R.string.qr_code_scan_error_title)));
        host.tap(app.getString(R.string.qr_code_scan_error_positive));

        // Refusing the camera closes the activation: no ActivationFragment is left on screen, and
        // Home must be in front.
        answerPermission(host, false);
        assertFalse(host.fragmentsOnScreen().keySet().stream().anyMatch(f -> f instanceof ActivationFragment));
        host.top(HomeActivity.class);
    }

    @Test
    public void aGivenUpPictureUploadDropsTheTicketAndLogsItOut() throws Exception {
        Host host = openActivation(R.id.btn_activation_manual);
        activate(host, "23456789012", "8/1/2009");
        agreeToTheTicketsConsent(host);
        host.tap(app.getString(R.string.vvv_activation_manual_image_upload));

        // the camera needs its permission first; the picker hears the answer through the screen
        host.tap(R.id.btn_camera);
        // Allowing the camera lets the picker go on to it, and its capture intent is the last one
        // started outside.
        answerPermission(host, true);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, last(host).getAction());

        // Cancelling from the upload screen's menu asks for confirmation, and the yes button gives
        // the upload up.
        shadowOf(host.top(ImageUploadActivity.class)).clickMenuItem(R.id.action_cancel);
        host.settle().tap(app.getString(R.string.image_upload_cancel_yes));

        host.top(HomeActivity.class);
        assertFalse(host.fragmentsOnScreen().keySet().stream().anyMatch(f -> f instanceof ActivationFragment));
        // Giving up removes the device binding on the server as well as the ticket in the cache.
        assertNull(server.getSlfCardDevice("23456789012"));
        assertTrue(DataCache.getInstance().getSortedCards().isEmpty());
    }

    @Test
    public void aScannedTicketWhosePictureUploadIsGivenUpIsDroppedAndLoggedOut() throws Exception {
        Host host = openActivation(R.id.btn_activation_scan);
        // Here the camera is allowed first; the code then carries the number and birthday as JSON,
        // in the form the scanner reads.
        answerPermission(host, true);
        scan(host, "{\"cardnumber\":\"23456789012\",\"bdate\":\"01.08.2009\"}");
        agreeToTheTicketsConsent(host);
        // the scanner, back in front, finds no Google Play services on this device
        host.tap(app.getString(android.R.string.ok));
        host.tap(app.getString(R.string.vvv_activation_manual_image_upload));

        shadowOf(host.top(ImageUploadActivity.class)).clickMenuItem(R.id.action_cancel);
        host.settle().tap(app.getString(R.string.image_upload_cancel_yes));

        // The unbinding is awaited rather than checked at once; the helper settles the host up to
        // a hundred times.
        await(host, () -> server.getSlfCardDevice("23456789012") == null);
        assertFalse(host.fragmentsOnScreen().keySet().stream().anyMatch(f -> f instanceof ActivationFragment));
    }

    @Test
    public void theWalletReloadsATicketWhoseDataChangedOnTheServer() throws Exception {
        Host host = activateLukas();
        // The last update stored for the ticket, the value that the wallet's reload must raise.
        long stored = SharedPreferencesHelper.getLastUpdate("12345678901");
        // the ticket's picture is replaced, so the server's data is newer than the stored copy
        Response upload = new OkHttpClient().newCall(new Request.Builder()
                .url(Urls.BASE_URL + "rapi/vvv_card/upload_picture?cardnumber=12345678901")
                .header("melvitra-Unique-Device-Id", SharedPreferencesHelper.getDeviceId())
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("picture", "new.jpeg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
                        .build())
                .build()).execute();
        assertEquals(200, upload.code());

        // Switching to another tab and back to the wallet tab makes the wallet check its tickets.
        host.tap("Card360").tap("Karten");

        // 426: the wallet fetches the ticket again and keeps it
        await(host, () -> SharedPreferencesHelper.getLastUpdate("12345678901") > stored);
        // One ticket still in the cache and no dialog: the reload kept the ticket rather than
        // dropping it.
        assertEquals(1, DataCache.getInstance().getSortedCards().size());
        assertNull(Host.dialog());
    }

    @Test
    public void aTicketWhosePhotoTheOfficeRejectedLeadsTheWalletToThePictureUpload() throws Exception {
        Host host = activateLukas();
        // The server marks the ticket's photo as rejected before the wallet next checks it.
        server.rejectPhoto("12345678901");

        host.tap("Card360").tap("Karten");

        // 426, and the ticket fetched again waits for its photo (status 3): the wallet offers the upload
        await(host, () -> host.dialogTexts().contains(app.getString(R.string.vvv_activation_manual_image_title)));
        host.tap(app.getString(R.string.vvv_activation_manual_image_upload));
        // The upload screen is opened for this ticket, whose number travels in the intent extra.
        assertEquals("12345678901", host.top(ImageUploadActivity.class).getIntent().getStringExtra(ImageUploadActivity.CARD_NUMBER_ID));
    }

    @Test
    public void aTicketWithMailAndPhoneOnFileIsOrderedWithThePrivacyBoxAlone() {
        // The test ticket's data already holds mail and phone, so the order screen hides both
        // fields.
        Host host = lukasAtTheOrder();
        host.top(OrderAhaCardActivity.class);
        assertFalse(host.find(R.id.input_mail).isShown());
        assertFalse(host.find(R.id.input_phone).isShown());
        host.tap(R.id.check_privacy).tap(R.id.action_order);
        // host.describe() is the failure message, so a missing confirmation dialog reports the
        // screen's state.
        assertTrue(host.describe(), host.dialogTexts().contains(app.getString(R.string.order_aha_card_dialog_description)));
        // The first order the server recorded names the ticket's number.
        assertEquals("12345678901", server.getCardOrders().get(0).getCardNumber());
    }

    /**
     * The newest intent the app started toward another app; it throws if none was started.
     */
    private static android.content.Intent last(Host host) {
        List<android.content.Intent> outside = host.outside();
        return outside.get(outside.size() - 1);
    }
}
