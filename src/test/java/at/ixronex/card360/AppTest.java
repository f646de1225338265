package at.ixronex.card360;

import android.app.Application;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import host.Host;
import stubserver.StubServer;

/**
 * What the tests of the running app share: the stand-in server for the test class, and before each
 * test the server's seed and a fresh process.
 */
public abstract class AppTest {

    protected static StubServer server;
    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSession.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSession.stopServer();
    }

    @Before
    public void freshStart() throws Exception {
        TestSession.resetServer();
        TestSession.freshProcess();
    }

    /** Lena logged in on her device, and the app started to Home, past the intro's push question. */
    protected static Host startLoggedIn() throws Exception {
        SharedPreferencesHelper.setNotificationAsked();
        TestSession.logIn("dev-lena-0001", "lena.berger", "lena-2008");
        Host host = TestSession.launchAndAgree();
        host.top(HomeActivity.class);
        return host;
    }
}
