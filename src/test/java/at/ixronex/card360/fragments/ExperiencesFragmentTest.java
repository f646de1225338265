package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import at.ixronex.card360.R;
import at.ixronex.card360.constants.Urls;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.UserAPICredentials;
import at.ixronex.card360.requests.LoginRequest;
import at.ixronex.card360.util.ServerConnection;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExperiencesFragmentTest {

    private static StubServer server;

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

    @Test
    public void listsTheUsersPointsPerExperienceAndOpensOneInDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7a1e0c55d2b94f31");
        logIn(app, "lena.berger", "lena-2008");

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ExperiencesFragment fragment = new ExperiencesFragment();
        show(activity, fragment);
        ListView list = fragment.requireView().findViewById(R.id.lv_experiences);
        await(() -> list.getAdapter() != null);

        assertEquals(3, list.getAdapter().getCount());
        View volunteering = list.getAdapter().getView(1, null, list);
        assertEquals("Volunteering", text(volunteering, R.id.tv_experience_name));
        assertEquals("50 Punkte", text(volunteering, R.id.tv_experience_points));

        list.performItemClick(volunteering, 1, 1);
        ExperienceDetailsFragment details = new ExperienceDetailsFragment();
        details.setArguments(activity.clickedItem);
        show(activity, details);
        assertEquals("Volunteering", text(details.requireView(), R.id.tv_experience_name));
        assertEquals("Helping others in the community", text(details.requireView(), R.id.tv_experience_description));
    }

    /**
     * As AGBsWebFragment logs in (here straight with overwrite_login, since the seeded card is
     * bound to another device): credentials, the login call, then the token.
     */
    private static void logIn(Application app, String login, String password) throws InterruptedException {
        CountDownLatch loggedIn = new CountDownLatch(1);
        ServerConnection.setCredentials(app, login, password);
        LoginRequest.send(SharedPreferencesHelper.getDeviceId(), true, new LoginRequest.Listener() {
            @Override
            public void onLogin(UserAPICredentials credentials) {
                ServerConnection.setToken(app, credentials.getAuthToken(), credentials.getId(), true);
                loggedIn.countDown();
            }

            @Override public void onLoginFail(int statusCode) { }
            @Override public void onLoginError() { }
            @Override public void onProvisionalCardExpired() { }
            @Override public void onCardAssignedToOtherDevice() { }
            @Override public void onConnectionError() { }
        });
        assertTrue(loggedIn.await(10, TimeUnit.SECONDS));
    }

    private static void show(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static class HostActivity extends FragmentActivity implements ExperiencesFragment.Listener {
        Bundle clickedItem;

        @Override
        public void onExperienceItemClick(Bundle itemBundle) {
            clickedItem = itemBundle;
        }

        @Override
        public void onProceedToUserExperiences() {
        }
    }
}
