package at.ixronex.card360;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.constants.Urls;
import at.ixronex.card360.db.SqlDatabaseAdapter;
import at.ixronex.card360.factory.DataFactory;
import at.ixronex.card360.notification.ContentChangePublisher;
import at.ixronex.card360.notification.Notifier;
import at.ixronex.card360.parser.ContentParser;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.util.AppPreferences;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.User;
import at.ixronex.card360.models.UserAPICredentials;
import at.ixronex.card360.requests.LoginRequest;
import at.ixronex.card360.requests.ProfileRequest;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.ServerConnection;
import host.Host;
import stubserver.StubServer;

/**
 * What the app's tests share: the stand-in server, which a test class starts in @BeforeClass (the
 * application reads the server setting when it starts, before each test), a user logged in the way
 * AGBsWebFragment does it, and waiting for the app.
 */
public final class TestSession {

    private static StubServer server;

    private TestSession() {
    }

    public static StubServer startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(Urls.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /** The server, back at its seed: for each test of a class that shares it. */
    public static StubServer resetServer() throws java.io.IOException {
        server.reset();
        return server;
    }

    public static void stopServer() {
        System.clearProperty(Urls.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Logs the user in from this device (the id the server binds the card to): the token is stored
     * and the profile too, so the app starts logged in.
     */
    public static User logIn(String deviceId, String login, String password) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        ServerConnection.setCredentials(app, login, password);
        LoginRequest.send(SharedPreferencesHelper.getDeviceId(), false, new LoginRequest.Listener() {
            @Override public void onLogin(UserAPICredentials credentials) { results.add(credentials); }
            @Override public void onLoginFail(int statusCode) { results.add(statusCode); }
            @Override public void onLoginError() { results.add("error"); }
            @Override public void onProvisionalCardExpired() { results.add("expired"); }
            @Override public void onCardAssignedToOtherDevice() { results.add("other device"); }
            @Override public void onConnectionError() { results.add("connection"); }
        });
        UserAPICredentials credentials = (UserAPICredentials) results.poll(10, TimeUnit.SECONDS);
        ServerConnection.clearCredentials();
        ServerConnection.setToken(app, credentials.getAuthToken(), credentials.getId(), true);
        User user = profile();
        AppUser.getInstance().setLoggedUser(user);
        return user;
    }

    /** The profile as the server now has it. */
    public static User profile() throws InterruptedException {
        BlockingQueue<User> results = new LinkedBlockingQueue<>();
        ProfileRequest.send(new ProfileRequest.Listener() {
            @Override public void onProfile(User user) { results.add(user); }
            @Override public void onProfileError(String message) { }
            @Override public void onConnectionError() { }
        });
        return results.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Robolectric runs every test in one process with a new Application each time: the app's
     * singletons of the last test (an open database, caches, preferences, listeners) are dropped,
     * as a new process would start without them.
     */
    public static void freshProcess() throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[]{SqlDatabaseAdapter.class, DataFactory.class, DataProvider.class,
                DataCache.class, ContentParser.class, AppPreferences.class, ContentChangePublisher.class, Notifier.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // the push tracker's cache of unsent events lives as long as the process
        Field trackingCache = Class.forName("com.melvitra.customerportal.NotificationTracker").getDeclaredField("cache");
        trackingCache.setAccessible(true);
        trackingCache.set(null, null);
        // Firebase too: the new Application sets it up again
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to ten seconds for the condition, letting the main thread run meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Starts the app from its launcher and agrees on the consent screen; the splash may wait for
     * the server longer than the host's quiet second.
     */
    public static Host launchAndAgree() {
        return agree(Host.launch().settle());
    }

    /** Waits out the splash, then agrees on the consent screen. */
    public static Host agree(Host host) {
        for (int i = 0; i < 10 && host.top() instanceof at.ixronex.card360.activities.SplashActivity; i++) {
            host.settle();
        }
        return host.tap(R.id.consent_accept);
    }
}
