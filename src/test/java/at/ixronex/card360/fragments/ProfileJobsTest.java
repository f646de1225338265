/*
 * Covers the profile tab's remaining jobs from the app's start: saving fields as the user moves
 * on, joining an organisation, switching notification topics, the privacy switches and the terms
 * page. Each test opens the profile logged in through openProfile, acts through Host, and checks
 * both the screen and the profile the server returns through TestSession.profile(). The helpers
 * find the full-screen page's WebView, look up one notification setting by item id, and create a
 * fresh messaging service to hand over tokens.
 */
package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.melvitra.customerportal.DefaultFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import at.ixronex.card360.AppTest;
import at.ixronex.card360.R;
import at.ixronex.card360.TestSession;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.NotificationSetting;
import at.ixronex.card360.models.User;
import host.Host;

/** The profile tab's jobs that ProfileTest leaves out, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTest {

    private Host openProfile() throws Exception {
        return startLoggedIn().tap("Profil");
    }

    @Test
    public void aFieldIsSavedWhenTheUserMovesOnAndARefusedOneShowsTheStoredValue() throws Exception {
        Host host = openProfile();
        // Moving on to the street field saves the phone, and settle lets its success toast show.
        host.type(R.id.et_user_phone, "+00 100 2000202");
        host.type(R.id.et_user_street, "Seeweg 9");
        host.settle();
        assertEquals(app.getString(R.string.profile_saved), ShadowToast.getTextOfLatestToast());
        // An invalid mail address, confirmed with Done, is expected to be refused.
        host.type(R.id.et_user_email, "no mail address");
        ((TextView) host.find(R.id.et_user_email)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // the street and the mail address are sent together: their answers come in either order
        TestSession.await(() -> ShadowToast.shownToastCount() == 3);
        host.settle();

        // The three toasts are the phone's save and the answers for street and mail, and one of
        // them must be the save error.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.profile_save_error)));
        // After the refusal the field shows the stored address again; the server kept the new
        // phone and street but not the new mail.
        assertEquals("lena.berger@mail.example", ((TextView) host.find(R.id.et_user_email)).getText().toString());
        User saved = TestSession.profile();
        assertEquals("+00 100 2000202", saved.getPhone());
        assertEquals("Seeweg 9", saved.getStreet());
        assertEquals("lena.berger@mail.example", saved.getEmail());
    }

    @Test
    public void aJoinedOrganisationIsConfirmedAndTheProfileShowsIt() throws Exception {
        Host host = openProfile();
        host.tap(R.id.tv_profile_add_organisation);
        host.tap("Volunteer Fire Brigade Youth");

        // The confirmation dialog names the chosen organisation through a formatted string
        // resource.
        assertTrue(host.dialogTexts().contains(app.getString(R.string.adding_organization_dialog_message, "Volunteer Fire Brigade Youth")));
        host.tap(app.getString(R.string.ok));

        // Confirming closes the organisation list, and the profile then shows two organisations,
        // the same count the server holds.
        assertFalse(host.fragmentsOnScreen().keySet().stream().anyMatch(f -> f instanceof OrganizationsFragment));
        LinearLayout organisations = host.find(R.id.ll_profile_organisations);
        assertEquals(2, organisations.getChildCount());
        assertEquals(2, TestSession.profile().getOrganizations().size());
    }

    @Test
    public void aNotificationTopicIsSwitchedOnTheServerAndAFixedOneIsNot() throws Exception {
        Host host = openProfile();
        LinearLayout topics = host.find(R.id.ll_profile_notification_settings);
        // Three topic rows; the third one's checkbox is disabled, so it cannot be switched.
        assertEquals(3, topics.getChildCount());
        CheckBox rewards = topics.getChildAt(0).findViewById(R.id.cb_notification_setting);
        assertFalse(((CheckBox) topics.getChildAt(2).findViewById(R.id.cb_notification_setting)).isEnabled());

        // Unchecking the first row turns server setting 1 off, and the row stays on screen
        // unchecked.
        rewards.performClick();
        host.settle();
        assertFalse(setting(1).isChecked());
        assertFalse(rewards.isChecked());
        assertTrue(rewards.isShown());

        // A second click turns it back on at the server.
        rewards.performClick();
        host.settle();
        assertTrue(setting(1).isChecked());
    }

    @Test
    public void thePrivacySwitchesStoreTheChoiceAndPushFollowsIt() throws Exception {
        // Consent is stored before the launch, so the start registers the device for pushes.
        SharedPreferencesHelper.storePushNotificationConsent(true);
        Host host = openProfile();
        // the start registered the device for pushes: FCM hands over the token
        fcm().onNewToken("token-1");
        // Waits until the server holds exactly one registration.
        TestSession.await(() -> server.getRegistrations().size() == 1);

        host.tap(R.id.tv_profile_privacy);
        Switch push = host.find(R.id.sw_push_notifications);
        assertTrue(push.isChecked());
        // Switching push off clears the stored consent and, once the app has told the server,
        // leaves no registration.
        push.performClick();
        host.settle();
        assertFalse(SharedPreferencesHelper.getStoredPushNotificationConsent());
        TestSession.await(() -> server.getRegistrations().isEmpty());
        // Switching push back on registers again when a new token arrives; the check looks for
        // token-2 among the registrations.
        push.performClick();
        fcm().onNewToken("token-2");
        TestSession.await(() -> server.getRegistrations().stream()
                .anyMatch(recipient -> recipient.get("registration").getAsString().equals("token-2")));

        Switch analytics = host.find(R.id.sw_firebase_analytics);
        // The analytics switch may start in either state, and a click must store the opposite
        // value.
        boolean before = analytics.isChecked();
        analytics.performClick();
        assertEquals(!before, SharedPreferencesHelper.getStoredFireBaseAnalyticsConsent());
    }

    @Test
    public void theTermsOpenOnlineOrFromTheAppWithoutAConnection() throws Exception {
        Host host = openProfile();
        host.tap(R.id.tv_profile_terms);
        WebView terms = fullScreenPage(host);
        // Online, the terms load from the web with ?Webview=1, in the container over the tabs.
        assertEquals("https://www.youth-info.example/nutzungsbedingungen-app?Webview=1", shadowOf(terms).getLastLoadedUrl());
        host.back();

        // Making a disconnected Wi-Fi network the active one leaves the app without a connection.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        host.tap(R.id.tv_profile_terms);
        terms = fullScreenPage(host);
        // Offline, a page from the app's assets loads instead; only the start of its address is
        // checked.
        assertTrue(shadowOf(terms).getLastLoadedUrl().startsWith("file:///android_asset/Datenschutzerkla"));
    }

    /**
     * Searches for the WebView only inside the container over the tabs, so a web view in a tab
     * cannot match.
     */
    private static WebView fullScreenPage(Host host) {
        View overTabs = host.find(R.id.fl_full_screen_additional_fragment_container);
        return overTabs.findViewById(R.id.webview_in_fragment);
    }

    /**
     * Reads the profile from the server and returns the setting with the given item id, failing
     * the test when none has it.
     */
    private static NotificationSetting setting(int id) throws InterruptedException {
        for (NotificationSetting setting : TestSession.profile().getNotificationSettings()) {
            if (setting.getItemId() == id) {
                return setting;
            }
        }
        throw new AssertionError("no setting " + id);
    }

    /**
     * Builds and creates a new service on each call; calling onNewToken on it hands a token over
     * the way FCM does.
     */
    private static DefaultFirebaseMessagingService fcm() {
        return Robolectric.buildService(DefaultFirebaseMessagingService.class).create().get();
    }
}
