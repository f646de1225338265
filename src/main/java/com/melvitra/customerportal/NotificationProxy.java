/*
 * Sits between a notification tap and the activity it really targets. getLaunchIntent stores the
 * intent's original component in an extra and points the intent at this activity. When the proxy
 * starts, it records an opened event and cancels the notification by its id extra. It then
 * restores the saved component, forwards the same intent and finishes at once.
 */
package com.melvitra.customerportal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

/**
 * Utility class to add listener for internal/technical notification proxy usage only<br/>
 * <em>NEEDS to be registered inside the manifest</em>
 */
@SuppressWarnings("unused")
public final class NotificationProxy extends Activity {

    private static final String TAG = "NotificationProxy";

    /**
     * The target intent is changed in place and returned. The extra key written here must match
     * the one read back in onCreate.
     */
    public static Intent getLaunchIntent(Context context, Intent target) {
        target.putExtra("com.melvitra.customerportal.COMPONENT", target.getComponent());
        target.setComponent(new ComponentName(context, NotificationProxy.class));
        return target;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation. When the activity is recreated from saved state, the
        // intent was already forwarded, so the proxy just finishes.
        if (savedInstanceState == null) {
            final Intent proxiedIntent = getIntent();
            trackNotification(proxiedIntent);
            cancelNotification(proxiedIntent);
            proxiedIntent.setComponent((ComponentName) proxiedIntent.getParcelableExtra("com.melvitra.customerportal.COMPONENT"));
            startActivity(proxiedIntent);
        }
        finish();
    }

    private void cancelNotification(final Intent proxiedIntent) {
        try {
            final String id = proxiedIntent.getStringExtra("com.melvitra.customerportal.notification.ID");
            if (!TextUtils.isEmpty(id)) {
                // The id extra is a string. A non-numeric value throws NumberFormatException,
                // which is caught below, so tracking and forwarding still happen.
                NotificationManagerCompat.from(this).cancel(Integer.parseInt(id));
            }
        } catch (NumberFormatException nfe) {
            Log.w(TAG, "No notification id to cancel ", nfe);
        }
    }

    private void trackNotification(Intent proxiedIntent) {
        final String msgId = proxiedIntent.getStringExtra("com.melvitra.customerportal.notification.MESSAGE_ID");
        if (!TextUtils.isEmpty(msgId)) {
            new NotificationTracker(this).track(this, msgId, Tracking.Status.OPENED, proxiedIntent.getStringExtra("com.melvitra.customerportal.notification.ACTION"));
        }
    }

}
