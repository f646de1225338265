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

import java.io.File;

import at.ixronex.card360.constants.Urls;
import stubserver.StubServer;

/**
 * Starts the app from the manifest's launcher activity, through its Application, lets it run until
 * the screen settles, and prints the activity and fragments on screen with their texts; the screen
 * goes to target/launcher/screen.png. Settings (system properties): stubserver.port (0: any free
 * port), launcher.log (true: the app's log goes to the output too).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(Integer.getInteger("stubserver.port", 0));
        // The app reads its server setting when its Application starts, after this.
        System.setProperty(Urls.SERVER_PROPERTY, server.baseUrl());
        System.out.println("[launcher] stand-in server at " + server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("launcher.log")) {
            ShadowLog.stream = System.out;
        }
        Host host = Host.launch().settle();
        File screen = new File("target/launcher/screen.png");
        host.screenshot(screen);
        System.out.println("[launcher] on screen:\n" + host.describe());
        System.out.println("[launcher] screen written to " + screen.getAbsolutePath());
    }
}
