/*
 * Turns each incoming remote message into a tracked and, unless vetoed, published notification.
 * onCloudMessage logs the message in debug mode and records it as "received" under its "msgid"
 * value. When preventNotificationPublishing allows it, onCloudMessage then starts a background
 * task that parses the "interaction" JSON into actions and downloads the "imageurl" and "iconurl"
 * bitmaps. When the task finishes, it calls the shared listener, which builds the tap intent from
 * the first default interaction, picks a big-picture or big-text style, publishes through the
 * subclass-adjusted publisher, and records "disabled" when the publish state is not 1. Subclasses
 * supply the receiver activity intent and the publisher customization.
 */
package com.melvitra.customerportal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.melvitra.notification.Notifications;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of {@link CloudMessageParser}.
 */
public abstract class AbstractCloudMessageParser implements CloudMessageParser<RemoteMessage> {

    private static final String TAG = "AbstractMessageParser";

    /**
     * Shared by every PrepareNotificationData task this parser starts. It runs from onPostExecute,
     * so publishing and tracking happen on the main thread after both downloads have finished or
     * failed.
     */
    private final NotificationReadyListener notificationReadyListener = new NotificationReadyListener() {
        @Override
        public void onNotificationReady(@NonNull Map<String, String> data,
                                        @NonNull List<Notifications.Actions> interactions,
                                        @NonNull Bitmap[] bitmaps) {

            if (isDebugMode) {
                Log.i(TAG, "[onNotificationReady]"
                        + " data: " + data
                        + ", interactions: " + interactions
                        + ", bitmaps: " + bitmaps);
            }

            // Built before publishing so the intent already carries the default interaction's
            // extras when it reaches the publisher.
            final Intent contentIntent = createContentIntent(interactions);
            String title = data.get("title");
            // A missing or empty "title" becomes "Notification" and a missing "message" becomes an
            // empty string, so the publisher never receives null text.
            if (TextUtils.isEmpty(title)) {
                title = "Notification";
            }
            String message = data.get("message");
            if (TextUtils.isEmpty(message)) {
                message = "";
            }

            // The style depends only on whether the main image loaded. With bitmaps[0] present,
            // the big-picture style shows it, using bitmaps[1] (the icon, possibly null) as the
            // expanded large icon. Otherwise the big-text style shows the full message, so a
            // failed image download falls back to text.
            final NotificationCompat.Style style = bitmaps[0] != null
                    ? new NotificationCompat.BigPictureStyle().bigPicture(bitmaps[0])
                    .bigLargeIcon(bitmaps[1])
                    .setBigContentTitle(title)
                    : new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(message);

            // A null id is passed to the subclass hook, so a customization made there cannot
            // depend on a per-message id.
            Notifications.PublishResult result = getNotificationPublisher(null)
                    .publish(
                            title,
                            message,
                            style,
                            contentIntent,
                            1,
                            -1,
                            true,
                            new Bundle(),
                            data,
                            interactions
                    );

            Log.i(TAG, "Result " + result);

            // The subclass hook runs for every result, published or not, before the disabled
            // tracking below.
            onNotificationPublished(result);

            // Not published: track the message as disabled
            if (result.state() != 1) {
                // The id is read again from the data map because the listener receives only the
                // map, not the original message.
                String messageId = data.get("msgid");
                if (!TextUtils.isEmpty(messageId)) {
                    new NotificationTracker(getContext())
                            .track(getContext(), messageId, "disabled", null);
                } else {
                    Log.w(TAG, "[trackMessage] Unable to track message without id.");
                }
            }
        }
    };

    /**
     * Creates a new instance with the given {@link Context}.
     *
     * @param context A context.
     * @param isDebugMode Debug mode.
     */
    protected AbstractCloudMessageParser(@NonNull Context context, boolean isDebugMode) {
        this.context = context;
        this.isDebugMode = isDebugMode;
    }

    /** {@inheritDoc} */
    @Override
    public final void onCloudMessage(@NonNull RemoteMessage message) {
        // Logging and "received" tracking happen before the veto check, so a vetoed message is
        // still recorded as received.
        logMessage(message);
        trackMessage(message);

        // The method returns right after starting the task; publishing finishes later in the
        // listener.
        if (!preventNotificationPublishing(message)) {
            parseMessage(message);
        } else {
            if (isDebugMode) {
                Log.w(TAG, "Prevented notification publishing for " + message);
            }
        }
    }

    private void parseMessage(@NonNull RemoteMessage message) {
        // Each message gets its own task, and all tasks report to the one shared listener.
        new PrepareNotificationData(message.getData(), notificationReadyListener).execute();
    }

    /**
     * Resolves the intent opened when the notification body is tapped and passes it through
     * NotificationProxy.getLaunchIntent before returning it.
     */
    private Intent createContentIntent(@NonNull List<Notifications.Actions> interactions) {
        Intent contentIntent = getReceiverActivityIntent(getContext());
        // Without a receiver activity the tap opens the app's launcher activity.
        if (contentIntent == null) {
            contentIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // Applies the first interaction without a name or named "default"
        for (Notifications.Actions interaction : interactions) {
            // Only the first interaction whose name is null, empty or "default" in any letter case
            // is applied, and the loop stops there. Example: names "reply", "" and "Default" apply
            // only the second entry.
            if (TextUtils.isEmpty(interaction.name) || "default".equalsIgnoreCase(interaction.name)) {
                // The action is stored under a fixed extra key. Custom entries are written after
                // it, so a custom key equal to that key replaces the action.
                contentIntent.putExtra("com.melvitra.customerportal.notification.ACTION", interaction.action);
                for (Map.Entry<String, String> entry : interaction.custom.entrySet()) {
                    contentIntent.putExtra(entry.getKey(), entry.getValue());
                }
                break;
            }
        }
        return NotificationProxy.getLaunchIntent(context, contentIntent);
    }

    private void trackMessage(@NonNull RemoteMessage message) {
        // A missing or empty "msgid" only logs a warning; the message still goes on to the veto
        // check and publishing.
        String messageId = message.getData().get("msgid");
        if (!TextUtils.isEmpty(messageId)) {
            new NotificationTracker(getContext()).track(getContext(), messageId, "received", null);
        } else {
            Log.w(TAG, "[trackMessage] Unable to track message without id.");
        }
    }

    /**
     * Logs the message into the verbose channel for debug mode.
     *
     * @param message The message to log.
     */
    private void logMessage(@NonNull RemoteMessage message) {
        // All verbose output, including every data key and value, is skipped unless debug mode is
        // on.
        if (!isDebugMode) {
            return;
        }

        Log.v(TAG, "[logMessage] " + message);
        Log.v(TAG, "[logMessage] from " + message.getFrom());
        Log.v(TAG, "[logMessage] to " + message.getTo());
        Log.v(TAG, "[logMessage] id " + message.getMessageId());
        Log.v(TAG, "[logMessage] type " + message.getMessageType());
        Log.v(TAG, "[logMessage] priority " + message.getPriority());

        for (String key : message.getData().keySet()) {
            Log.v(TAG, "[logMessage] key: " + key + ", value:" + message.getData().get(key));
        }

        Log.v(TAG, "[logMessage] notification " + message.getNotification());
    }

    /**
     * Returns the configured {@link Context}.
     *
     * @return The context.
     */
    protected Context getContext() {
        return context;
    }

    /**
     * Returns the configured receiver activity intent to handle the {@link Notifications.Actions}.
     *
     * @return Receiver activity intent.
     */
    @Nullable
    protected abstract Intent getReceiverActivityIntent(@NonNull Context context);

    /**
     * Customizes the {@link Notifications.Publisher} from the given defaults.
     *
     * @param id The notification id, may be null.
     * @param publisher The default publisher.
     * @return The {@link Notifications.Publisher} to publish with.
     */
    @NonNull
    protected abstract Notifications.Publisher getNotificationPublisher(@Nullable String id,
                                                                        @NonNull Notifications.Publisher publisher);


    /**
     * Provide a way to prevent publishing notifications.
     *
     * @param message Currently received message.
     * @return True if no notification shall published.
     */
    protected boolean preventNotificationPublishing(@NonNull RemoteMessage message) {
        // By default every message is published. Subclasses return true to skip publishing; the
        // message is still tracked as received.
        return false;
    }

    /**
     * Callback when notification was published.
     *
     * @param result The publish result.
     */
    protected void onNotificationPublished(@NonNull Notifications.PublishResult result) {
    }

    @NonNull
    private Notifications.Publisher getNotificationPublisher(@Nullable String id) {
        // Builds the default publisher on each call, with fixed channel details and a fallback
        // icon and color, then lets the subclass adjust or replace it.
        return getNotificationPublisher(id, Notifications.publisher(context,
                "Customer Portal Notifications",
                "Notifications",
                "Channel Id",
                NotificationManager.IMPORTANCE_DEFAULT,
                R.drawable.ic_notification_fallback,
                R.color.notification_fallback));
    }

    /**
     * Blocking download called from the background task. Any exception, such as a malformed URL or
     * a network error, is logged and yields null instead of propagating.
     * BitmapFactory.decodeStream also returns null for data it cannot decode.
     */
    private static Bitmap loadBitmapFromUrl(@NonNull String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection)(new URL(url)).openConnection();
            conn.setDoInput(true);
            conn.connect();
            // try-with-resources closes the stream, and the finally block disconnects even when
            // connecting or decoding throws.
            try (InputStream is = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            Log.w(TAG, "[loadBitmapFromUrl] Error loading bitmap, url: " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * Receives the prepared data once the background step ends. bitmaps always has length 2, with
     * the image at index 0 and the icon at index 1, and either may be null.
     */
    public interface NotificationReadyListener {
        void onNotificationReady(@NonNull Map<String, String> data,
                                 @NonNull List<Notifications.Actions> interactions,
                                 @NonNull Bitmap[] bitmaps);
    }

    /**
     * Static, so the task holds no reference to the parser; it reaches the parser only through the
     * listener.
     */
    private static class PrepareNotificationData extends AsyncTask<Void, Void, Bitmap[]> {

        private final NotificationReadyListener listener;
        private final Map<String, String> data;
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible to the later main-thread callback.
         */
        private final List<Notifications.Actions> interactions = new ArrayList<>();

        private final String imageUrl;
        private final String iconUrl;

        PrepareNotificationData(@NonNull Map<String, String> data,
                                @NonNull NotificationReadyListener listener) {
            this.data = data;
            this.listener = listener;

            // The URLs are read at construction, so the background step only consults these
            // fields.
            this.imageUrl = data.get("imageurl");
            this.iconUrl = data.get("iconurl");
        }

        @Override
        protected Bitmap[] doInBackground(Void... voids) {

            try {
                String interactionJson = data.get("interaction");
                // If "interaction" is absent, Gson returns null and Arrays.asList then throws; the
                // catch absorbs this and leaves the list empty. Malformed JSON likewise leaves it
                // empty, and an empty list adds no extras to the tap intent.
                Notifications.Actions[] intersArray =
                        new Gson().fromJson(interactionJson, Notifications.Actions[].class);
                interactions.addAll(Arrays.asList(intersArray));
                Log.i(TAG, "[onCloudMessage] interactionList " + interactions);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An entry stays null when its URL is empty or its download fails.
            Bitmap[] bitmaps = new Bitmap[2];
            if (!TextUtils.isEmpty(imageUrl)) {
                bitmaps[0] = loadBitmapFromUrl(imageUrl);
            }
            if (!TextUtils.isEmpty(iconUrl)) {
                bitmaps[1] = loadBitmapFromUrl(iconUrl);
            }

            return bitmaps;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            // Runs on the main thread with the data map, the parsed interactions and the two-slot
            // bitmap array.
            listener.onNotificationReady(data, interactions, bitmaps);
        }
    }

    /**
     * Declared after the listener but read only when the listener runs, so the listener always
     * sees the values set in the constructor.
     */
    private final Context context;
    private final boolean isDebugMode;

}
