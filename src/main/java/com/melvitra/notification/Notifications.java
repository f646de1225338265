/*
 * Collects the notification API behind static access. publisher() builds a new publisher from a
 * context and default texts, mode, icon and color; the caller then uses one of its publish
 * overloads and gets back a PublishResult holding a state and a notification id. handler() returns
 * one shared push handler, created on first request. The handler copies push data from one intent
 * to another and passes action data decoded from an intent to a caller-supplied callback.
 */
package com.melvitra.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.core.app.NotificationCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

public final class Notifications {
    /**
     * Each call creates a new publisher, so nothing is cached or shared between callers.
     */
    public static Publisher publisher(Context context, String title, String text, String info, Integer mode, Integer icon, Integer color) {
        return new NotificationPublisher(context, title, text, info, mode, icon, color);
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once the handler
     * exists, and the second check inside the lock stops two threads from both creating one.
     */
    public static Handler handler() {
        if (handler == null) synchronized (Notifications.class) {
            if (handler == null) handler = new NotificationHandler();
        }

        return handler;
    }

    /**
     * volatile is needed for the double-checked locking in handler(), so other threads never see a
     * handler that is only partly built.
     */
    private static volatile Handler handler;

    private Notifications() {
    }

    public interface PublishResult {
        Integer state();

        Integer notificationId();
    }

    public interface Publisher {
        PublishResult publish(String title, String text, Intent intent, Integer importance, Boolean autoCancel, Bundle extra, Map<String, String> custom);

        PublishResult publish(String title, String text, NotificationCompat.Style style, Intent intent, Integer importance, Boolean autoCancel, Bundle extra, Map<String, String> custom);

        PublishResult publish(String title, String text, NotificationCompat.Style style, Intent intent, Integer id, Integer importance, Boolean autoCancel, Bundle extra, Map<String, String> custom);

        /**
         * Unlike the other overloads, this one takes notification priority and channel importance
         * separately and accepts a list of actions.
         */
        PublishResult publish(String title, String text, NotificationCompat.Style style, Intent intent, Integer notificationPriority, Integer channelImportance, Boolean autoCancel, Bundle extra, Map<String, String> custom, List<Actions> actions);
    }

    public static class Actions {
        public String action;
        public PendingIntent pendingIntent;
        public String name;
        public Boolean sticky;
        public Map<String, String> custom;

        @Override
        public String toString() {
            return "Interaction{" +
                    "action='" + action + '\'' +
                    ", name='" + name + '\'' +
                    ", sticky=" + sticky +
                    ", custom=" + custom +
                    '}';
        }
    }

    /**
     * With SOURCE retention the annotation is only checked by lint and the compiler, so at runtime
     * the states are plain ints.
     */
    @IntDef({
            NotificationState.PUBLISHED,
            NotificationState.DISABLED,
            NotificationState.MUTED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationState {
        int PUBLISHED = 1;
        int DISABLED = 2;
        int MUTED = 3;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Push support
    ///////////////////////////////////////////////////////////////////////////

    public interface Handler {
        void forwardPushIntentData(Intent pushIntent, Intent nextIntent);

        boolean handleIntent(Intent intent, OnNotificationActionHandler onNotificationActionHandler);

        interface OnNotificationActionHandler {
            boolean onNotificationAction(ActionData actionData);
        }

        interface ActionData {
            String action();

            Map<String, String> data();
        }
    }
}
