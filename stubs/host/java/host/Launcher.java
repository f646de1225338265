/*
 * The start command's host: it starts the stand-in server and runs the app in Robolectric the way a
 * device does. Not part of the app, and not part of the test run (its name ends in no "Test").
 */
package host;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import androidx.viewpager.widget.ViewPager;

import com.melvitra.consent.ConsentActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import at.ixronex.card360.R;
import at.ixronex.card360.constants.Urls;
import at.ixronex.card360.intro.IntroActivity;
import stubserver.StubServer;

/**
 * Starts the app from the manifest's launcher activity, through its Application, lets it run until
 * the screen settles, and prints the activity and fragments on screen with their texts; the screen
 * goes to target/launcher/screen.png. Settings (system properties): stubserver.port (default 8089,
 * the app's default server, which the web addresses in its resources name; 0: any free port),
 * launcher.log (true: the app's log goes to the output too), launcher.login (user:password of the
 * stand-in's seed: the launcher logs in first, typing them as a user would).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(Integer.getInteger("stubserver.port", 8089));
        // The app reads its server setting when its Application starts, after this.
        System.setProperty(Urls.SERVER_PROPERTY, server.baseUrl());
        System.out.println("[launcher] stand-in server at " + server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * As a user does it on a new device: agrees on the consent screen, answers the intro's push
     * question with yes, opens the login from the profile tab and types the credentials.
     */
    private static void logIn(Host host, String user, String password) {
        if (host.top() instanceof ConsentActivity) {
            host.tap(R.id.consent_accept);
        }
        if (host.top() instanceof IntroActivity) {
            ((ViewPager) host.find(R.id.pager)).setCurrentItem(1);
            host.settle().tap(R.id.action_yes);
        }
        host.tap("Profil").tap(RuntimeEnvironment.getApplication().getString(R.string.alert_pos));
        host.type(R.id.et_username, user).type(R.id.et_password, password).tap(R.id.btn_login);
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("launcher.log")) {
            ShadowLog.stream = System.out;
        }
        Host host = Host.launch().settle();
        String login = System.getProperty("launcher.login");
        if (login != null) {
            logIn(host, login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        File screen = new File("target/launcher/screen.png");
        host.screenshot(screen);
        System.out.println("[launcher] on screen:\n" + host.describe());
        System.out.println("[launcher] screen written to " + screen.getAbsolutePath());
    }
}
