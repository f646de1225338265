package at.ixronex.card360.util;

import android.content.Context;
import android.content.SharedPreferences;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.models.User;

import com.google.gson.Gson;

/**
 * The logged-in user's profile. It is kept as JSON in a private preferences file named after this
 * class, so the user stays logged in across restarts until clearLoggedUser.
 */
public final class AppUser {

    private static final String KEY_LOGGED_USER = "logged_user";
    private static final Gson sGson = new Gson();
    private static AppUser instance;

    private AppUser() {
    }

    public static synchronized AppUser getInstance() {
        if (instance == null) {
            instance = new AppUser();
        }
        return instance;
    }

    public static boolean isLoggedIn() {
        return getInstance().getLoggedUser() != null;
    }

    /**
     * A copy read from the stored profile, or null when no user is logged in.
     */
    public User getLoggedUser() {
        String json = getPreferences().getString(KEY_LOGGED_USER, null);
        return json == null ? null : sGson.fromJson(json, User.class);
    }

    /**
     * A null user logs out, like clearLoggedUser.
     */
    public void setLoggedUser(User user) {
        if (user == null) {
            clearLoggedUser();
        } else {
            getPreferences().edit().putString(KEY_LOGGED_USER, sGson.toJson(user)).commit();
        }
    }

    public void clearLoggedUser() {
        getPreferences().edit().remove(KEY_LOGGED_USER).commit();
    }

    private static SharedPreferences getPreferences() {
        return Card360Application.getInstance().getSharedPreferences(AppUser.class.getSimpleName(), Context.MODE_PRIVATE);
    }
}
