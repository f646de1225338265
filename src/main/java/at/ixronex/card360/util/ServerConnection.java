package at.ixronex.card360.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import at.ixronex.card360.constants.Urls;

import com.lorsatra.ease_connect.EaseConnect;
import com.lorsatra.ease_connect.connections.HttpConnection;
import com.lorsatra.ease_connect.settings.HttpConnectionSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The app's ease_connect connections: the main API under API_URL and the legacy push server. The
 * login sends the user's credentials as HTTP Basic auth; afterwards every main API call carries
 * the user id and the token the login returned, which are kept in a private preferences file named
 * after this class, so they survive a restart.
 */
public final class ServerConnection {

    private static final String CONNECTION_API = "card360_api";
    private static final String CONNECTION_PUSH = "card360_push";

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_ACCESS_ID = "melvitra-Access-Id";
    private static final String HEADER_ACCESS_TOKEN = "melvitra-Access-Token";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";

    /**
     * The main API, e.g. "http://127.0.0.1:8089/api/". Set by initServerConnection from
     * Urls.BASE_URL.
     */
    public static String API_URL;
    /**
     * Web page of an item: format it with the kind ("rewards", "quests") and the item id.
     */
    public static String LINK_TEMPLATE;

    private static HttpConnection connection;
    private static HttpConnection pushConnection;
    private static volatile String token = "";
    private static volatile long userId;

    private ServerConnection() {
    }

    /**
     * Reads the stored user id and token and sets up both connections, or points them at a
     * changed server root. Connections that already serve that root are kept, with their pending
     * requests and credentials.
     */
    public static synchronized void initServerConnection(Context context) {
        EaseConnect.setContext(context);
        API_URL = Urls.BASE_URL + "api/";
        LINK_TEMPLATE = Urls.BASE_URL + "web/%s/%s";
        String pushUrl = Urls.BASE_URL + "push/";

        SharedPreferences preferences = getPreferences(context);
        token = preferences.getString(KEY_TOKEN, "");
        userId = preferences.getLong(KEY_USER_ID, 0);

        if (connection == null || !API_URL.equals(connection.getConnectionSettings().getMainUrl())) {
            connection = createConnection(CONNECTION_API, new HttpConnectionSettings(API_URL));
        }
        if (pushConnection == null || !pushUrl.equals(pushConnection.getConnectionSettings().getMainUrl())) {
            pushConnection = createConnection(CONNECTION_PUSH, new HttpConnectionSettings(pushUrl));
        }
        setAccessHeaders(connection.getConnectionSettings());
    }

    /**
     * The main API connection, or null before initServerConnection.
     */
    public static HttpConnection getInstance() {
        return connection;
    }

    /**
     * The legacy push server connection, or null before initServerConnection.
     */
    public static HttpConnection getPushConnectionInstance() {
        return pushConnection;
    }

    /**
     * The token of the logged-in user, or "" when there is none.
     */
    public static String getToken() {
        return token;
    }

    /**
     * The id of the logged-in user, or 0 when there is none.
     */
    public static long getUserId() {
        return userId;
    }

    /**
     * Stores the user id and token and sends them with every later main API call. After a login
     * (newSession) the connection gets fresh settings, so nothing of the login call stays on it;
     * a refreshed token only replaces the old one.
     */
    public static synchronized void setToken(Context context, String newToken, long newUserId, boolean newSession) {
        getPreferences(context).edit()
                .putString(KEY_TOKEN, newToken)
                .putLong(KEY_USER_ID, newUserId)
                .commit();
        token = newToken;
        userId = newUserId;
        if (connection == null) {
            initServerConnection(context);
        } else if (newSession) {
            HttpConnectionSettings settings = new HttpConnectionSettings(API_URL);
            setAccessHeaders(settings);
            connection.setNewConnectionSettings(settings);
        } else {
            setAccessHeaders(connection.getConnectionSettings());
        }
    }

    /**
     * The next main API calls (the login) carry these credentials as HTTP Basic auth, until
     * clearCredentials.
     */
    public static synchronized void setCredentials(Context context, String login, String password) {
        if (connection == null) {
            initServerConnection(context);
        }
        String credentials = Base64.encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        connection.addHeader(HEADER_AUTHORIZATION, "Basic " + credentials);
    }

    public static synchronized void clearCredentials() {
        if (connection != null) {
            connection.getConnectionSettings().getHeaders().remove(HEADER_AUTHORIZATION);
        }
    }

    /**
     * Forgets the user id and token (logout): the main API connection starts over with plain
     * settings.
     */
    public static synchronized void resetConnection(Context context) {
        getPreferences(context).edit().clear().commit();
        token = "";
        userId = 0;
        if (connection == null) {
            initServerConnection(context);
        } else {
            connection.setNewConnectionSettings(new HttpConnectionSettings(API_URL));
        }
    }

    private static void setAccessHeaders(HttpConnectionSettings settings) {
        if (token.isEmpty()) {
            settings.getHeaders().remove(HEADER_ACCESS_ID);
            settings.getHeaders().remove(HEADER_ACCESS_TOKEN);
        } else {
            settings.addHeader(HEADER_ACCESS_ID, String.valueOf(userId));
            settings.addHeader(HEADER_ACCESS_TOKEN, token);
        }
    }

    private static HttpConnection createConnection(String key, HttpConnectionSettings settings) {
        try {
            return (HttpConnection) EaseConnect.createConnection(key, settings);
        } catch (IOException e) {
            // an HTTP connection opens nothing when it is created
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(ServerConnection.class.getSimpleName(), Context.MODE_PRIVATE);
    }
}
