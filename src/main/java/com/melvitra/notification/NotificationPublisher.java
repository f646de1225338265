/*
 * Builds and posts system notifications on one configured channel. publish first requires a title,
 * text or style. On Android 8 and later it then creates the channel group and channel. It stops
 * with state 2 when notifications are disabled and state 3 when the channel is muted. Otherwise it
 * reserves a block of ids and builds one pending intent for the body and one for each action. It
 * adds a delete intent keyed by the msgid data entry, posts the notification and returns state 1
 * with its id. Static helpers open the app's or a channel's notification settings.
 */
package com.melvitra.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.melvitra.customerportal.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class NotificationPublisher implements Notifications.Publisher {
    private static final String TAG = "Notifications.Publisher";

    private final Context context;

    private final NotificationManager notificationManager;
    private final NotificationManagerCompat notificationManagerCompat;

    private final @NonNull String channelGroupName;
    private final @NonNull String channelName;
    private final @NonNull String channelId;
    private final int channelImportance;
    private final @DrawableRes int notificationIconResId;
    private final @ColorRes int notificationColorId;

    /**
     * Only the group name falls back, to a string resource. The Integer arguments are unboxed into
     * int fields, so a null importance, icon or color throws NullPointerException here.
     */
    NotificationPublisher(Context context, String channelGroupName, String channelName, String channelId, Integer channelImportance, Integer notificationIconResId, Integer notificationColorId) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManagerCompat = NotificationManagerCompat.from(context);
        this.channelGroupName = channelGroupName != null ? channelGroupName : context.getString(R.string.default_notification_channel_group_name);
        this.channelName = channelName;
        this.channelId = channelId;
        this.channelImportance = channelImportance;
        this.notificationIconResId = notificationIconResId;
        this.notificationColorId = notificationColorId;
    }

    /**
     * Runs on every publish. NotificationManager accepts re-creating a channel or group with an
     * existing id, so repeated calls do not fail.
     */
    private void createChannelIfNecessary(@NonNull String channelId, @NonNull String channelName, @NonNull Integer channelImportance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannelGroup channelGroup = createNotificationChannelGroupIfNecessary();
            final NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
            channel.setDescription(context.getString(R.string.default_notification_channel_description));
            channel.setGroup(channelGroup.getId());
            notificationManager.createNotificationChannel(channel);
        }
    }

    private NotificationChannelGroup createNotificationChannelGroupIfNecessary() {
        // The group id is fixed, so channels from every publisher instance go into one group,
        // named from the constructor. A group description is only supported from API 28, hence the
        // version check.
        final NotificationChannelGroup channelGroup = new NotificationChannelGroup("channel-group-notifications-id", channelGroupName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            channelGroup.setDescription(context.getString(R.string.default_notification_channel_group_description));
        }
        notificationManager.createNotificationChannelGroup(channelGroup);
        return channelGroup;
    }

    private boolean areNotificationsEnabled() {
        return notificationManagerCompat.areNotificationsEnabled();
    }

    @SuppressWarnings("ConstantConditions")
    private boolean isChannelBlocked(String channelId) {
        boolean isChannelBlocked = false;
        // Channels exist only from Android 8, so on older versions no channel counts as blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isChannelBlocked = isChannelBlocked26(channelId);
        }
        return isChannelBlocked;
    }

    @TargetApi(26) private boolean isChannelBlocked26(String channelId) {
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        // A channel that cannot be found reads as not blocked. Only importance NONE counts as
        // blocked.
        return notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * Open global settings
     *
     * @param context Context to start intent
     */
    public static void openNotificationsSettings(Context context) {
        // From Android 8 the app's notification settings screen opens directly. Before that, the
        // app details screen is opened through a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            context.startActivity(intent);
        } else {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    /**
     * Open channel specific settings
     *
     * @param context   Context to start intent
     * @param channelId Channel to modify
     */
    public static void openChannelSettings(Context context, String channelId) {
        // Channel settings screens exist only from Android 8, so this helper is meant for those
        // versions.
        final Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    /**
     * The shorter overloads fill the missing style, defaults and actions with null or an empty
     * list, and all end in the full publish below.
     */
    @Override public final Notifications.PublishResult publish(String title, String text, Intent intent, Integer priority, Boolean autoCancel, Bundle platformBundle, Map<String, String> data) {
        return publish(title, text, null, intent, priority, null, autoCancel, platformBundle, data);
    }

    @Override public final Notifications.PublishResult publish(String title, String text, NotificationCompat.Style style, Intent intent, Integer priority, Boolean autoCancel, Bundle platformBundle, Map<String, String> data) {
        return publish(title, text, style, intent, priority, null, autoCancel, platformBundle, data);
    }

    @Override public final Notifications.PublishResult publish(String title, String text, NotificationCompat.Style style, Intent intent, Integer priority, Integer defaults, Boolean autoCancel, Bundle platformBundle, Map<String, String> data) {
        return publish(title, text, style, intent, priority, defaults, autoCancel, platformBundle, data, Collections.<Notifications.Actions>emptyList());
    }

    @Override public final Notifications.PublishResult publish(String title, String text, NotificationCompat.Style style, Intent intent, Integer priority, Integer defaults, Boolean autoCancel, Bundle platformBundle, Map<String, String> data, List<Notifications.Actions> interactions) {
        // At least one of title, text or style is required. If all three are empty,
        // IllegalArgumentException is thrown before any channel is touched.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text) && style == null) {
            throw new IllegalArgumentException("Either title or message OR style must not be null!");
        }

        // The channel is created before the checks, so the blocked check below looks at a channel
        // that exists.
        createChannelIfNecessary(channelId, channelName, channelImportance);

        if (!areNotificationsEnabled()) {
            Log.w(TAG, "[publish] not able to publish notification, disabled!");
            // Result states are 1 for published, 2 for notifications disabled for the app and 3
            // for a muted channel. Only state 1 carries a notification id.
            return new NPR(2);
        }

        if (isChannelBlocked(channelId)) {
            Log.w(TAG, "[publish] not able to publish notification, muted!");
            return new NPR(3);
        }

        // Reserves one id for the body plus one per action. uid is the notification id, and uid +
        // i is the request code of each pending intent, so every intent gets its own code.
        // Example: two actions give a count of 3 and reserve uid, uid+1 and uid+2.
        final int uid = nextNotificationId(interactions.size() + 1);

        // The body intent takes request code uid while i moves from 0 to 1, and each action takes
        // the next code in the reserved block.
        int i = 0;

        // default interaction (click on main body)
        final PendingIntent pendingIntent = NotificationsUtilKt.contentIntent(context, uid + i++, uid, title, text, intent, platformBundle, data, true);

        // custom interactions
        for (Notifications.Actions action : interactions) {
            // Each action copies the base intent, sets its own action extra and drops the
            // interaction extra. Its custom extras overwrite keys of the same name. The resulting
            // PendingIntent is stored on the action so that setupNotificationActions can attach
            // it.
            final Intent actionIntent = new Intent(intent);

            actionIntent.putExtra("com.melvitra.customerportal.notification.ACTION", action.action);
            actionIntent.removeExtra("interaction");
            for (Map.Entry<String, String> e : action.custom.entrySet()) {
                actionIntent.putExtra(e.getKey(), e.getValue());
            }

            action.pendingIntent = NotificationsUtilKt.contentIntent(context, uid + i++, uid, title, text, actionIntent, platformBundle, data, false);
        }

        // notification itself
        final Notification notification = notification(title, text, style, defaults, priority, autoCancel, pendingIntent, NotificationsUtilKt.deleteIntent(context, uid, uid, data.get("msgid")), interactions);
        publish(uid, notification);

        return new NPR(1, uid);
    }

    private Notification notification(String title, String text, NotificationCompat.Style style, Integer defaults, Integer priority, Boolean autoCancel, PendingIntent pendingIntent, PendingIntent deleteIntent, List<Notifications.Actions> interactions) {
        // Style and defaults are applied to the prepared builder before the actions. The actions'
        // pendingIntent fields must already be set, which publish does.
        final NotificationCompat.Builder builder = prepareNotification(title, text, priority, autoCancel, pendingIntent, deleteIntent);
        setupNotificationStyle(text, style, builder);
        // Null defaults leave the builder's defaults unchanged.
        if (defaults != null) {
            builder.setDefaults(defaults);
        }
        setupNotificationActions(interactions, builder);
        return builder.build();
    }

    private void setupNotificationActions(List<Notifications.Actions> interactions, NotificationCompat.Builder builder) {
        for (Notifications.Actions action : interactions) {
            // An action whose name is empty or is "default" in any letter case gets no button,
            // though publish still built a pending intent for it.
            if (!TextUtils.isEmpty(action.name) && !"default".equalsIgnoreCase(action.name)) {
                builder.addAction(0, action.name, action.pendingIntent);
            }
        }
    }

    private void setupNotificationStyle(String text, NotificationCompat.Style style, NotificationCompat.Builder builder) {
        // Without a given style, BigTextStyle lets the full text show when the notification is
        // expanded.
        if (style != null) {
            builder.setStyle(style);
        } else {
            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(text);
            builder.setStyle(bigTextStyle);
        }
    }

    private NotificationCompat.Builder prepareNotification(String title, String text, Integer priority, Boolean autoCancel, PendingIntent pendingIntent, PendingIntent deleteIntent) {
        // Priority and autoCancel are unboxed here, so a null value for either throws
        // NullPointerException.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setChannelId(channelId);
        builder.setPriority(priority);
        builder.setSmallIcon(notificationIconResId);
        builder.setAutoCancel(autoCancel);
        // notificationColorId is a color resource, resolved to a color value here, so it must name
        // an existing resource.
        builder.setColor(ContextCompat.getColor(context, notificationColorId));
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(deleteIntent);
        return builder;
    }

    private void publish(int uid, Notification notification) {
        notificationManager.notify(uid, notification);
    }

    /**
     * Shared by all instances and guarded by the class lock in nextNotificationId. It holds the
     * last id of the most recently reserved block.
     */
    private static int lastNotificationId;

    /**
     * Reserves count consecutive ids and returns the first one. Example: candidate 15103045 with
     * last 15103045 is not greater, so uid becomes 15103046 and last becomes 15103048 when count
     * is 3. A later candidate of 15103100 is greater than last and is used directly.
     */
    private int nextNotificationId(int count) {
        final int candidate = generateNotificationId();
        synchronized (NotificationPublisher.class) {
            final int uid = candidate > lastNotificationId ? candidate : lastNotificationId + 1;
            lastNotificationId = uid + count - 1;
            return uid;
        }
    }

    private int generateNotificationId() {
        try {
            // The ddHHmmss value is at most 31235959, so it fits in an int. Any exception falls
            // back to the current time in milliseconds, truncated to an int.
            return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.getDefault()).format(new Date()));
        } catch (Exception e) {
            return (int) System.currentTimeMillis();
        }
    }

    /**
     * Immutable publish result. The two-argument constructor carries the notification id for a
     * published notification, and the one-argument form leaves the id null.
     */
    private static final class NPR implements Notifications.PublishResult {
        private final Integer state;
        private final Integer notificationId;

        NPR(Integer state, Integer notificationId) {
            this.state = state;
            this.notificationId = notificationId;
        }

        NPR(Integer state) {
            this.state = state;
            this.notificationId = null;
        }

        @Override
        public Integer state() {
            return state;
        }

        @Override
        public Integer notificationId() {
            return notificationId;
        }

        @Override
        public String toString() {
            return "NotificationPublishResult{" +
                    "state=" + state +
                    ", notificationId=" + notificationId +
                    '}';
        }
    }

}
