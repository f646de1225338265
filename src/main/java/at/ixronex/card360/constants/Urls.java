package at.ixronex.card360.constants;

/**
 * The addresses of the app's backends. They hang off one root, a setting: the system property
 * card360.server (the launcher and the tests point it at the stand-in server on this machine).
 */
public class Urls {

    public static final String SERVER_PROPERTY = "card360.server";
    private static final String DEFAULT_SERVER = "http://localhost:8089/";

    /** The root of all backends, ending with "/". */
    public static String BASE_URL;
    public static String URL_ADVANTAGES;

    /**
     * Reads the setting; the application calls this first when it starts.
     */
    public static void init() {
        BASE_URL = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        URL_ADVANTAGES = BASE_URL + "web/benefits";
    }
}
