package at.ixronex.card360.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings by key (e.g. PREFS_SERVER_DATE, back_from_landscape_mode,
 * should_update_user_avatar) in a private preferences file named after this class. init must run
 * before getInstance.
 */
public final class AppPreferences {

    private static AppPreferences instance;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(AppPreferences.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppPreferences(context.getApplicationContext());
    }

    public static boolean isInitialised() {
        return instance != null;
    }

    /**
     * Null until init has run.
     */
    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * False when nothing is stored under the key.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
