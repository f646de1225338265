/*
 * Opens Home's card tab after the consent screens and checks what the card pager offers when
 * logged out, with a stored ticket card, with a provisional card and with power save on. wallet
 * launches the app and accepts up to three consent screens, since a stored ticket brings its own.
 * faqShown taps the FAQ row, reads the URL loaded into the WebView that opens in the card tab's
 * additional container, and goes back so the next step starts from the pager again.
 */
package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.melvitra.consent.ConsentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.TestSession;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.vvv.settings.VVVSettingsFragment;
import host.Host;

/**
 * Job 16: the wallet's pages for Card360 and SLF cards and its teasers, the FAQ and settings rows,
 * and the confirm-card and power-save dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTest {

    @Before
    public void notificationAsked() {
        // Runs before each test, so the notification question counts as answered when the app
        // starts.
        SharedPreferencesHelper.setNotificationAsked();
    }

    private Host wallet() {
        Host host = Host.launch().settle();
        // the app's consent, and with a ticket stored the ticket's consent too
        for (int i = 0; i < 3 && host.top() instanceof ConsentActivity; i++) {
            host.tap(R.id.consent_accept);
        }
        return host.tap("Karten");
    }

    private String faqShown(Host host) {
        host.tap(R.id.container_faq);
        // The FAQ page sits in the card tab's child fragment manager, not among the activity's
        // fragments.
        WebViewFragment page = (WebViewFragment) host.find(Tab1Fragment.class).getChildFragmentManager()
                .findFragmentById(R.id.fl_additional_fragment_container);
        String url = shadowOf((WebView) page.getView().findViewById(R.id.webview_in_fragment)).getLastLoadedUrl();
        host.back();
        return url;
    }

    @Test
    public void aLoggedOutWalletOffersTheCardAndTicketTeasersWithTheirFaqs() {
        Host host = wallet();
        assertTrue(host.texts().contains(app.getString(R.string.add_card_label)));
        assertTrue(faqShown(host).startsWith("https://www.aha.or.at/faq"));

        ((ViewPager) host.find(R.id.cvp_card_pager)).setCurrentItem(1);
        host.settle();
        assertTrue(host.texts().contains(app.getString(R.string.wallet_sl_plus_add)));
        assertTrue(faqShown(host).startsWith("https://www.vmobil.at/index.php?menuid=229"));
    }

    @Test
    public void aStoredTicketGetsItsPageWithTheSettingsRow() {
        Card ticket = new Card("slf", "12345678901");
        ticket.setName("Lukas");
        ticket.setSurname("Fischer");
        ticket.setBirthday(new Date(1171411200000L));
        ticket.setValidUntil(new Date(1819584000000L));
        ticket.setCardStatus(1);
        // The ticket is put into the app's data store before launch, so the wallet finds it when
        // it starts.
        Card360Application.getInstance().getDataProvider().insertCard(ticket);

        Host host = wallet();
        ((ViewPager) host.find(R.id.cvp_card_pager)).setCurrentItem(1);
        host.settle();
        // find serves as the check that the stored ticket gets its own card fragment on page 1.
        host.find(WalletVVVCardFragment.class);
        assertTrue(faqShown(host).startsWith("https://www.vmobil.at/index.php?menuid=229"));
        host.tap(R.id.container_settings);
        // The settings row opens the ticket's settings screen.
        host.find(VVVSettingsFragment.class);
    }

    @Test
    public void aProvisionalCardAsksTheUserToConfirmTheData() throws Exception {
        TestSession.logIn("dev-jonas-0001", "jonas.weber", "jonas-2010");
        Host host = wallet();
        host.find(WalletCardFragment.class);

        // Confirming a provisional card shows the verifying dialog; its button sends an intent to
        // a map page outside the app.
        host.tap(R.id.ll_confirm_card);
        assertEquals(app.getString(R.string.verifying_user_data_dialog_title), host.dialogTexts().get(0));
        host.tap(app.getString(R.string.provisional_card_dialog_button_text));
        assertTrue(host.outside().get(0).getDataString().startsWith("https://www.google.com/maps/d/viewer"));

        // the card itself asks the same instead of opening
        host.touch(R.id.iv_card, 1);
        assertEquals(app.getString(R.string.verifying_user_data_dialog_title), host.dialogTexts().get(0));
        host.top(HomeActivity.class);
    }

    @Test
    public void inPowerSaveModeTheWalletWarnsUntilToldNeverAgain() {
        // Power save is switched on in the shadow PowerManager before launch, so the wallet sees
        // it when it opens.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        Host host = wallet();
        assertEquals(app.getString(R.string.power_save_dialog_title), host.dialogTexts().get(0));

        ((CheckBox) host.find(R.id.check_never_show_again)).setChecked(true);
        host.tap(app.getString(R.string.power_save_dialog_positive));

        assertNull(Host.dialog());
        assertFalse(SharedPreferencesHelper.shouldShowPowerSavingAlert());
        // Leaving for the Card360 tab and coming back opens the wallet again, and no dialog
        // appears.
        host.tap("Card360").tap("Karten");
        assertNull(Host.dialog());
    }
}
