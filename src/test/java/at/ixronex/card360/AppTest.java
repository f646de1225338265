package at.ixronex.card360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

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

    /**
     * The user's answer to the permission dialog in front. A permission that the manifest does not
     * request on this device's version is refused at once, as a device does, whatever the answer.
     */
    protected static void answerPermission(Host host, boolean allow) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity activity = host.top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean granted = allow && declared.contains(request.requestedPermissions[i]);
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (granted) {
                shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        host.settle();
    }
}
