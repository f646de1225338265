package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.constants.Urls;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.User;
import at.ixronex.card360.models.UserAPICredentials;
import at.ixronex.card360.requests.LoginRequest;
import at.ixronex.card360.requests.ProfileRequest;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.ServerConnection;
import stubserver.StubServer;

/**
 * The profile tab of HomeActivity against the stand-in server, for a user logged in the way
 * AGBsWebFragment does it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static StubServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(Urls.SERVER_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(Urls.SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void logInAndOpenTheProfileTab() throws Exception {
        // Picasso's provider comes with the library's manifest, which the build does not merge.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-lena-0001");
        AppUser.getInstance().setLoggedUser(logIn("lena.berger", "lena-2008"));

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        idle();
    }

    @Test
    public void aContactFieldIsSavedWhenConfirmed() throws Exception {
        EditText email = home.findViewById(R.id.et_user_email);
        assertEquals("lena.berger@mail.example", email.getText().toString());

        email.setText("lena@mail.example");
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "lena@mail.example".equals(AppUser.getInstance().getLoggedUser().getEmail()));

        assertEquals("lena@mail.example", profile().getEmail());
        assertEquals("4020 Lindenau", profile().getAddress());
    }

    @Test
    public void anOrganisationIsJoinedFromTheListAndLeftByLongPress() throws Exception {
        LinearLayout organisations = home.findViewById(R.id.ll_profile_organisations);
        assertEquals(1, organisations.getChildCount());

        home.findViewById(R.id.tv_profile_add_organisation).performClick();
        idle();
        RecyclerView list = home.findViewById(R.id.rv_organizations_list);
        await(() -> list.getChildCount() == 4);
        list.getChildAt(1).performClick();
        await(() -> organisations.getChildCount() == 2);
        assertEquals("Climbing Club Riverside", ((TextView) organisations.getChildAt(1).findViewById(R.id.tv_organisation_name)).getText());

        organisations.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> organisations.getChildCount() == 1);

        assertEquals(1, profile().getOrganizations().size());
        assertEquals("Climbing Club Riverside", profile().getOrganizations().get(0).getTitle());
    }

    private static User logIn(String login, String password) throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        ServerConnection.setCredentials(RuntimeEnvironment.getApplication(), login, password);
        LoginRequest.send(SharedPreferencesHelper.getDeviceId(), false, new LoginRequest.Listener() {
            @Override public void onLogin(UserAPICredentials credentials) { results.add(credentials); }
            @Override public void onLoginFail(int statusCode) { results.add(statusCode); }
            @Override public void onLoginError() { results.add("error"); }
            @Override public void onProvisionalCardExpired() { results.add("expired"); }
            @Override public void onCardAssignedToOtherDevice() { results.add("other device"); }
            @Override public void onConnectionError() { results.add("connection"); }
        });
        UserAPICredentials credentials = (UserAPICredentials) results.poll(10, TimeUnit.SECONDS);
        ServerConnection.setToken(RuntimeEnvironment.getApplication(), credentials.getAuthToken(), credentials.getId(), true);
        return profile();
    }

    /** The profile as the server now has it. */
    private static User profile() throws InterruptedException {
        BlockingQueue<User> results = new LinkedBlockingQueue<>();
        ProfileRequest.send(new ProfileRequest.Listener() {
            @Override public void onProfile(User user) { results.add(user); }
            @Override public void onProfileError(String message) { }
            @Override public void onConnectionError() { }
        });
        return results.poll(10, TimeUnit.SECONDS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
