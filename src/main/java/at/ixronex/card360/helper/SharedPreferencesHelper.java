/*
 * Stores and reads the app's persisted state in one private SharedPreferences file named after
 * this class, reached through the application singleton's context: the uaid and its token, the
 * user's card order, one-off UI flags, counters, consents and a gcm registration id. Card order is
 * kept as two JSON string arrays, ids and types, matched by index, and getSortedCardList,
 * addCardToOrder and removeCardId rely on both arrays staying the same length. Most writes use
 * commit, which blocks until the file is written, while some later ones use apply. resetUAID
 * clears the whole file, not only the token.
 */
package at.ixronex.card360.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.models.UaidToken;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class SharedPreferencesHelper {

    /**
     * Value getUaid returns when no uaid has been stored.
     */
    public static final long NO_UAID = -1;
    private static final String TAG = SharedPreferencesHelper.class.getSimpleName();
    private static final String KEY_CARD_IDS_ORDER = "order";
    private static final String KEY_CARD_TYPES_ORDER = "order_types";

    private static final String KEY_UAID_TOKEN = "uaid_token";
    private static final String KEY_UAID = "uaid";


    private static final String KEY_INFO_HUD_SETTINGS = "settings_hud";

    private static final String KEY_QR_CODE_COUNTER = "qr_code_counter";
    private static final String KEY_STILL_SHOW_POWER_SAVING_ALERT = "key_stillShowPowerSavingAlert";

    private SharedPreferencesHelper() {
    }

    /**
     * Puts the uaid and its token into one editor, so a single synchronous commit writes both
     * together.
     */
    public static void saveUAID(final long _uaid, final String _uaid_token) {
        SharedPreferences preferences = getSharedPreferences();
        Log.w(TAG, "save it to share prefs. _uaid_token");
        Log.w(TAG, "save it to share prefs _uaid: " + _uaid);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_UAID, _uaid);
        editor.putString(KEY_UAID_TOKEN, _uaid_token);
        editor.commit();

    }

    /**
     * Builds a token only when both parts are stored. A missing uaid reads as 0 here rather than
     * NO_UAID, so an absent or zero uaid, or a missing token string, yields null.
     */
    public static UaidToken getUAID() {
        Log.w(TAG, "get the token from share prefs.");
        UaidToken token = null;
        Long tokenId = getSharedPreferences().getLong(KEY_UAID, 0);
        String tokenStr = getSharedPreferences().getString(KEY_UAID_TOKEN, null);
        if (tokenId != 0 && tokenStr != null) { // only if tokenId !=0 and tokenStr != null
            Log.w(TAG, "init the token from share prefs. initialize it.");
            token = new UaidToken(tokenId, tokenStr);
        }
        Log.w(TAG, "get the token. final call." + token);
        return token;
    }

    /**
     * The context argument is not read; the application context behind getSharedPreferences is
     * used instead.
     */
    public static long getUaid(Context context) {
        return getSharedPreferences().getLong(KEY_UAID, NO_UAID);
    }

    /**
     * Shows whether this is the first time the app has been launched. Default is true
     */
    public static boolean isFisrtAppStart(Context context) {
        return getSharedPreferences().getBoolean("app_start", true);
    }

    public static void setFisrtAppStart(Context context, boolean value) {
        getSharedPreferences().edit().putBoolean("app_start", value).commit();
    }

    /**
     * Returns the platform's ANDROID_ID setting, read through the application context's content
     * resolver rather than from this preferences file.
     */
    public static String getDeviceId() {

        return Settings.Secure.getString(getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Clears every key in the file. Besides the uaid and token, this drops the card order,
     * counters, flags, consents and the stored gcm id.
     */
    public static void resetUAID() {
        getSharedPreferences().edit().clear().commit();
    }

    public static String getUAIDToken() {
        return getSharedPreferences().getString(KEY_UAID_TOKEN, null);
    }

    /**
     * Every accessor opens the same file, named by this class's simple name, in private mode; the
     * gcm methods open it under the same name through the caller's context.
     */
    private static SharedPreferences getSharedPreferences() {
        return getAppContext().getSharedPreferences(SharedPreferencesHelper.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Requires Card360Application.getInstance() to return the running application before any
     * preference call is made.
     */
    private static Context getAppContext() {
        return Card360Application.getInstance().getApplicationContext();
    }

    /**
     * Stores the lists as JSON array strings in two separate commits. For example, ids ["a","b"]
     * and types ["x","y"] give "order" = ["a","b"] and "order_types" = ["x","y"]. Callers must
     * pass lists of the same length with matching indices.
     */
    public static void storeOrder(List<String> types, List<String> ids) {
        JSONArray idArray = new JSONArray(ids);
        getSharedPreferences().edit().putString(KEY_CARD_IDS_ORDER, idArray.toString()).commit();
        JSONArray array = new JSONArray(types);
        getSharedPreferences().edit().putString(KEY_CARD_TYPES_ORDER, array.toString()).commit();
    }

    /**
     * Pairs each id with the type at the same index via CardId.get, keeping stored order. Returns
     * an empty list when no order is stored, and assumes the types list is at least as long as the
     * ids list.
     */
    public static List<CardId> getSortedCardList() {
        List<CardId> cardIds = new ArrayList<>();
        List<String> ids = getSortedCardIds();
        List<String> types = getSortedCardTypes();

        if (ids == null || ids.size() == 0) {
            return cardIds;
        }

        for (int i = 0; i < ids.size(); i++) {
            CardId cardId = CardId.get(types.get(i), ids.get(i));
            cardIds.add(cardId);
        }

        return cardIds;
    }


    /**
     * Returns null when no order has been stored. Otherwise Gson parses the JSON into an untyped
     * ArrayList, which holds strings for the string arrays that storeOrder writes.
     */
    public static List<String> getSortedCardIds() {
        String json = getSharedPreferences().getString(KEY_CARD_IDS_ORDER, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, ArrayList.class);
    }

    public static List<String> getSortedCardTypes() {
        String json = getSharedPreferences().getString(KEY_CARD_TYPES_ORDER, null);
        if (json == null) {
            // no stored types: every stored id is treated as a Card360 card
            List<String> ids = getSortedCardIds();
            if (ids == null || ids.size() == 0) {
                return null;
            } else {
                List<String> types = new ArrayList<>();
                // For stored ids ["7","9"] this loop yields two entries, each the Card360 type.
                for (int i = 0; i < ids.size(); i++) {
                    types.add(CardType.Card360.getType());
                }
                return types;
            }
        }
        return new Gson().fromJson(json, ArrayList.class);
    }

    private static String getSortedIdsString() {
        return getSharedPreferences().getString(KEY_CARD_IDS_ORDER, null);
    }

    private static String getSortedCardTypesString() {
        return getSharedPreferences().getString(KEY_CARD_TYPES_ORDER, null);
    }

    /**
     * Appends a card to the end of the stored order unless its id is already present, in which
     * case nothing is written. The check is on the id alone, so the same id with another type is
     * not added.
     */
    public static void addCardToOrder(String type, String cardId) {
        String ids = getSortedIdsString();
        String types = getSortedCardTypesString();

        // With no ids stored, a fresh one-element order is written, replacing any stored types.
        if (ids == null) {
            List<String> tmp1 = new ArrayList<>();
            tmp1.add(cardId);

            List<String> tmp2 = new ArrayList<>();
            tmp2.add(type);
            storeOrder(tmp2, tmp1);

        } else {
            List<String> li = new Gson().fromJson(ids, ArrayList.class);
            // Types that were never stored are rebuilt by getSortedCardTypes, so the two lists
            // line up before the append.
            List<String> liTypes = types != null ? new Gson().fromJson(types, ArrayList.class) : getSortedCardTypes();
            if (liTypes == null) {
                liTypes = new ArrayList<>();
            }

            // For example, order ["a"] with types ["x"] plus type "y" and id "b" becomes ids
            // ["a","b"] and types ["x","y"].
            if (!li.contains(cardId)) {
                li.add(cardId);
                liTypes.add(type);
                storeOrder(liTypes, li);
            }
        }

    }

    /**
     * Removes only the first position where both id and type match, and reports whether one was
     * found. Returns false without writing when either list is missing.
     */
    public static boolean removeCardId(String id, String cardTypeToRemove) {
        boolean cardIdRemoved = false;

        List<String> cardIds = getSortedCardIds();
        List<String> cardTypes = getSortedCardTypes();

        if (cardIds == null || cardTypes == null) {
            return cardIdRemoved;
        }

        // The break right after the removal stops the loop from continuing over indices that have
        // shifted.
        for (int i = 0; i < cardIds.size(); i++) {
            if (cardIds.get(i).equals(id) && cardTypes.get(i).equals(cardTypeToRemove)) {
                cardIds.remove(i);
                cardTypes.remove(i);
                cardIdRemoved = true;
                break;
            }
        }

        // The order is rewritten even when nothing matched, which also persists any types
        // generated by the fallback in getSortedCardTypes.
        storeOrder(cardTypes, cardIds);

        return cardIdRemoved;
    }

    private static final String KEY_SERVER_TIME = "server_time";

    /**
     * Returns -1 when no server time has been stored.
     */
    public static Long getSeverTime() {
        return getSharedPreferences().getLong(KEY_SERVER_TIME, -1);
    }

    /**
     * serverTime is unboxed for putLong, so it must not be null.
     */
    public static void saveSeverTime(Long serverTime) {
        getSharedPreferences().edit().putLong(KEY_SERVER_TIME, serverTime).commit();
    }

    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    public static Boolean userLearnedDrawer() {
        return getSharedPreferences().getBoolean(PREF_USER_LEARNED_DRAWER, false);
    }

    public static void userLearnedDrawer(Boolean learned) {

        getSharedPreferences().edit().putBoolean(PREF_USER_LEARNED_DRAWER, learned).commit();
    }

    private static final String KEY_EVENTS_URl = "events_url";

    public static String getEventsUrl() {
        // Returns the stored events address, or a built-in default when setEventsUrl has never
        // stored one.
        return getSharedPreferences().getString(KEY_EVENTS_URl, "http://www.eventportal.example/events?layout=mobile&view=app&slideshow=false ");
    }

    public static void setEventsUrl(String url) {
        getSharedPreferences().edit().putString(KEY_EVENTS_URl, url).commit();
    }

    private static final String KEY_OFFLINE_NOTIFICATION = "notification";

    /**
     * Reads as enabled until a value is stored.
     */
    public static boolean isOfflineNotificationEnabled() {
        return getSharedPreferences().getBoolean(KEY_OFFLINE_NOTIFICATION, true);
    }

    public static void enableOfflineNotification(boolean enable) {
        getSharedPreferences().edit().putBoolean(KEY_OFFLINE_NOTIFICATION, enable).commit();
    }

    private static final String KEY_INFO_HUD_HOME_SETTINGS = "home_settings";

    public static boolean getInfoHudStateHomeSidebarSettings() {
        return getSharedPreferences().getBoolean(KEY_INFO_HUD_HOME_SETTINGS, false);
    }

    public static void setInfoHudStateHomeSidebarSettings(boolean visible) {
        getSharedPreferences().edit().putBoolean(KEY_INFO_HUD_HOME_SETTINGS, visible).commit();
    }

    private static final String KEY_CARD_ADDED = "card_added";

    public static boolean getOneCardAdded() {
        return getSharedPreferences().getBoolean(KEY_CARD_ADDED, false);
    }

    public static void setOneCardAdded(boolean oneCardAdded) {
        getSharedPreferences().edit().putBoolean(KEY_CARD_ADDED, oneCardAdded).commit();
    }

    private static final String KEY_CARD_ADDED_SETTINGS = "card_added_settings";

    public static boolean getOneCardAddedSettings() {
        return getSharedPreferences().getBoolean(KEY_CARD_ADDED_SETTINGS, false);
    }

    public static void setOneCardAddedSettings(boolean oneCardAdded) {
        getSharedPreferences().edit().putBoolean(KEY_CARD_ADDED_SETTINGS, oneCardAdded).commit();
    }

    public static boolean getInfoHudStateSettings() {
        return getSharedPreferences().getBoolean(KEY_INFO_HUD_SETTINGS, false);
    }

    public static void setInfoHudStateSettings(boolean visible) {
        getSharedPreferences().edit().putBoolean(KEY_INFO_HUD_SETTINGS, visible).commit();
    }


    private static final String KEY_INFO_HUD_HOME_ADD_CARD = "add_card_hud";

    private static final String KEY_APP_START_COUNTER = "app_start_counter";

    public static int getAppStartCounter() {
        return getSharedPreferences().getInt(KEY_APP_START_COUNTER, 0);
    }

    /**
     * Only overwrites the counter, so callers compute the new value, for example
     * getAppStartCounter() + 1, starting from 0.
     */
    public static void updateAppStartCounter(int value) {
        getSharedPreferences().edit().putInt(KEY_APP_START_COUNTER, value).commit();
    }

    private final static String KEY_GOOGLE_ANALYTICS = "google.analytics";

    /**
     * Defaults to true and goes through the getBoolean and put helpers.
     */
    public static boolean isAnalyticsEnabled() {
        return getBoolean(KEY_GOOGLE_ANALYTICS, true);
    }

    /**
     * The boxed value comes from the primitive getBoolean, so the default already applies when the
     * key is absent.
     */
    private static boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = getSharedPreferences().getBoolean(key, defaultValue);
        if (value == null) value = defaultValue;
        return value.booleanValue();
    }

    public static void setAnaylticsEnabled(boolean value) {
        putBoolean(KEY_GOOGLE_ANALYTICS, value);
    }

    private static void putBoolean(String key, boolean value) {
        put(key, (Boolean) value);
    }

    /**
     * A null value removes the key, so later reads fall back to their default; otherwise the value
     * is written with a synchronous commit.
     */
    private static void put(String key, Boolean value) {
        if (value == null)
            getSharedPreferences().edit().remove(key).commit();
        else
            getSharedPreferences().edit().putBoolean(key, value.booleanValue()).commit();
    }

    /**
     * Returns commit's result, which is true only when the write reached storage.
     */
    public static boolean setTimeout(boolean timeouted) {
        return getSharedPreferences().edit().putBoolean("timeout", timeouted).commit();
    }

    /**
     * Reads true until a value has been stored.
     */
    public static boolean getTimeout() {
        return getSharedPreferences().getBoolean("timeout", true);
    }

    public static boolean setDeleted(boolean deleted) {
        return getSharedPreferences().edit().putBoolean("deleted", deleted).commit();
    }

    public static boolean getDeleted() {
        return getSharedPreferences().getBoolean("deleted", false);
    }

    /**
     * Keeps one timestamp per card under a key built from the id; card "42", for example, uses
     * "lastUpdate42". apply writes asynchronously.
     */
    public static void setLastUpdate(long timestamp, String cardId) {
        getSharedPreferences().edit().putLong("lastUpdate" + cardId, timestamp).apply();
    }

    /**
     * Returns 0 for a card with no stored timestamp.
     */
    public static long getLastUpdate(String cardId) {
        return getSharedPreferences().getLong("lastUpdate" + cardId, 0);
    }

    /**
     * Global timestamp under the plain "lastUpdate" key, kept apart from the per-card ones.
     */
    public static void setLastUpdate(long timestamp) {
        getSharedPreferences().edit().putLong("lastUpdate", timestamp).apply();
    }

    public static long getLastUpdate() {
        return getSharedPreferences().getLong("lastUpdate", 0);
    }

    /**
     * Same string as the literal key used by isFisrtAppStart and setFisrtAppStart.
     */
    private static final String KEY_APP_START = "app_start";

    private static final String KEY_CARD_START_COUNTER = "card_start_counter";

    public static int getCardStartCounter() {
        return getSharedPreferences().getInt(KEY_CARD_START_COUNTER, 0);
    }

    public static void updateCardStartCounter(int value) {
        getSharedPreferences().edit().putInt(KEY_CARD_START_COUNTER, value).commit();
    }

    public static int getQRCodeCounter() {
        return getSharedPreferences().getInt(KEY_QR_CODE_COUNTER, 0);
    }

    public static void updateQRCodeCounter(int value) {
        getSharedPreferences().edit().putInt(KEY_QR_CODE_COUNTER, value).commit();
    }

    /**
     * False until set30DaysOffline stores a value.
     */
    public static boolean is30DaysOffline() {
        return getSharedPreferences().getBoolean("30_days_offline", false);
    }

    public static void set30DaysOffline(boolean value) {
        getSharedPreferences().edit().putBoolean("30_days_offline", value).commit();
    }

    /*
     * Push notification
     */

    private static final String PROPERTY_GCM_ID = "gcm_id";
    /**
     * Version code saved alongside the gcm id, so getGcmId can discard an id stored under another
     * build.
     */
    private static final String PROPERTY_APP_VERSION = "app_version";

    /**
     * Stores the gcm id together with the current app version code.
     */
    public static void storeGcmId(Context context, String gcmId) {
        // Both values go into one editor and one commit, so the id and its version are written
        // together.
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.d(TAG, "Saving gmcId for app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_GCM_ID, gcmId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * @param context Application's context.
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Reads the versionCode of this app's own package; a lookup failure is rethrown unchecked.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Same file name as getSharedPreferences, so these entries live beside all other keys and
     * resetUAID clears them too.
     */
    private static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(SharedPreferencesHelper.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return registration id, or empty string if there is no registration ID for the current app version.
     */
    public static String getGcmId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        // A missing id and an empty id both return the empty string.
        String registrationId = prefs.getString(PROPERTY_GCM_ID, "");
        if (registrationId.isEmpty()) {
            Log.d(TAG, "GCM registration not found");
            return "";
        }
        // an id stored for another app version is treated as missing
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.d(TAG, "App version changed");
            return "";
        }
        return registrationId;
    }

    private static final String KEY_TAP_TAP_MESSAGE_FLAG = "showTapTapMessage";

    /**
     * Shows the message until setTapTapMessageFlag stores false.
     */
    public static boolean getTapTapMessageFlag() {
        return getSharedPreferences().getBoolean(
                KEY_TAP_TAP_MESSAGE_FLAG, true);
    }

    public static void setTapTapMessageFlag(boolean show) {
        getSharedPreferences().edit()
                .putBoolean(KEY_TAP_TAP_MESSAGE_FLAG, show).apply();
    }

    private final static String PROPERTY_FIREBASE_CONSENT = "fire_base_consent";
    private final static String PROPERTY_PUSH_NOTIFICATIONS_CONSENT = "push_notification_consent";

    public static void storeFireBaseAnalyticsConsent(boolean value) {
        getSharedPreferences().edit().putBoolean(PROPERTY_FIREBASE_CONSENT, value).apply();
    }

    /**
     * Defaults to true when never stored, unlike the push consent below, which defaults to false.
     */
    public static boolean getStoredFireBaseAnalyticsConsent() {
        return getSharedPreferences().getBoolean(PROPERTY_FIREBASE_CONSENT, true);
    }

    public static void storePushNotificationConsent(boolean value) {
        getSharedPreferences().edit().putBoolean(PROPERTY_PUSH_NOTIFICATIONS_CONSENT, value).apply();
    }

    public static boolean getStoredPushNotificationConsent() {
        return getSharedPreferences().getBoolean(PROPERTY_PUSH_NOTIFICATIONS_CONSENT, false);
    }

    /**
     * Tells whether push consent was ever stored. getStoredPushNotificationConsent cannot show
     * this, since it returns false both when the key is absent and when consent was declined.
     */
    public static boolean isStoredPushNotificationConsent() {
        return getSharedPreferences().contains(PROPERTY_PUSH_NOTIFICATIONS_CONSENT);
    }

    public static boolean shouldShowPowerSavingAlert() {
        return getSharedPreferences().getBoolean(KEY_STILL_SHOW_POWER_SAVING_ALERT, true);
    }

    /**
     * Writes false with apply; only resetUAID clearing the key brings the default true back.
     */
    public static void neverShowAgainPowerSavingAlert() {
        getSharedPreferences().edit().putBoolean(KEY_STILL_SHOW_POWER_SAVING_ALERT, false).apply();
    }

    private static final String KEY_NOTIFICATION_ASKED = "key_notificationAsked";

    public static boolean getNotificationAsked() {
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION_ASKED, false);
    }

    public static void setNotificationAsked() {
        getSharedPreferences().edit().putBoolean(KEY_NOTIFICATION_ASKED, true).apply();
    }

    /**
     * Stores false rather than removing the key; getNotificationAsked returns false either way.
     */
    public static void resetNotificationAsked() {
        getSharedPreferences().edit().putBoolean(KEY_NOTIFICATION_ASKED, false).apply();
    }
}
