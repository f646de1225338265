package at.ixronex.card360.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.SharedPreferencesHelper;

/**
 * Facts about this device and app build, for requests and feedback mails.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * The id the servers know this device by, the same one SharedPreferencesHelper gives.
     */
    public static String getDeviceId() {
        return SharedPreferencesHelper.getDeviceId();
    }

    /**
     * The app's version name, e.g. "1.0".
     */
    public static String getAppVersion() {
        Context context = Card360Application.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen: the app asks about itself
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Android release, e.g. "15".
     */
    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Maker and model, e.g. "Google Pixel 8".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The full screen size in pixels, width first, e.g. "1080x2400".
     */
    public static String getResolution() {
        WindowManager wm = (WindowManager) Card360Application.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size.x + "x" + size.y;
    }
}
