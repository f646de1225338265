/*
 * Turns notification intents into listener callbacks and copies push data between intents.
 * handleIntent takes only intents that carry the action extra. It gathers their string extras into
 * a map, passes the map with the action to the listener and returns true. forwardPushIntentData
 * copies a source intent's string extras onto a target intent.
 */
package com.melvitra.notification;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class NotificationHandler implements Notifications.Handler {

    private static final String TAG = "NotificationHandler";

    @Override public boolean handleIntent(Intent intent, OnNotificationActionHandler handler) {
        final String actionNew = intent.getStringExtra("com.melvitra.customerportal.notification.ACTION");
        if (actionNew == null) {
            // no interaction -> not handled in this handler!
            return false;
        }
        final Map<String, String> data = new HashMap<>();
        // Only String extras reach the data map. A ComponentName extra, such as the target saved
        // by the proxy, is logged, and so is any other type.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object val = intent.getExtras().get(key);
                if (val instanceof String) {
                    data.put(key, (String) val);
                } else if (val instanceof ComponentName) {
                    Log.i(TAG, "Target activity " + val);
                } else {
                    Log.w(TAG, "Object ?" + val);
                }
            }
        } else {
            Log.e(TAG, "| Extras   " + intent.getExtras());
        }
        Log.e(TAG, "| Action " + actionNew);
        Log.e(TAG, "| Data   " + data);

        // call handler
        handler.onNotificationAction(new ActionData() {
            @Override public Map<String, String> data() {
                return data;
            }

            @Override public String action() {
                return actionNew;
            }
        });

        return true;
    }

    @Override public void forwardPushIntentData(Intent source, Intent target) {
        final Bundle extras = source.getExtras();
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            Object o = extras.get(key);
            if (o instanceof String) {
                Log.d(TAG, String.format("%s %s (%s)", key, o.toString(), o.getClass().getName()));
                target.putExtra(key, (String) o);
            }
        }
        // setFlags replaces any flags already on the target, leaving only FLAG_ACTIVITY_CLEAR_TOP.
        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

}
