package com.melvitra.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.melvitra.customerportal.NotificationDismissReceiver

/**
 * Broadcast for NotificationDismissReceiver when the notification is dismissed, carrying the
 * notification and message ids.
 */
fun deleteIntent(context: Context, requestCode: Int, notificationId: Int, messageId: String): PendingIntent {
    val intent = Intent(context, NotificationDismissReceiver::class.java)
    intent.putExtra(IntentKey.NOTIFICATION_ID, notificationId)
    intent.putExtra(IntentKey.MESSAGE_ID, messageId)
    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent, so
    // notifications shown at the same time need distinct request codes.
    return PendingIntent.getBroadcast(
        context, requestCode, intent,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
}

/**
 * Sets up the activity intent for a notification. The bundle and the data map are only added
 * if [addData] is set; title, message, notification id and message id are always added when
 * available.
 *
 * @param context
 * @param requestCode request code for intent
 * @param notificationId notification id
 * @param title title of notification
 * @param message message body.
 * @param intent intent that is used for launching the next screen.
 * @param bundle extra bundle
 * @param data key, value map that contains if any extra data was passed
 * @param addData if the bundle and data should be added to the intent
 * @return [PendingIntent] the customized intent for opening the notification.
 */
fun contentIntent(
    context: Context,
    requestCode: Int,
    notificationId: Int,
    title: String,
    message: String,
    intent: Intent,
    bundle: Bundle?,
    data: Map<String, String?>,
    addData: Boolean
): PendingIntent {
    /*
     * Clear the activities above the target so the screen is not stacked twice.
     */
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

    //If we have custom data to add, we add that here
    if (addData) {
        if (bundle != null) {
            intent.putExtras(bundle)
        } else {
            Log.v(Companion.TAG, "[contentIntent] bundle null")
        }

        // Added after the bundle, so data values win on duplicate keys.
        for (entry in data.entries) {
            intent.putExtra(entry.key, entry.value)
        }
    }
    //Adding specific key-value pairs for notifications
    if (!TextUtils.isEmpty(title)) {
        intent.putExtra(IntentKey.TITLE, title)
    } else {
        Log.v(Companion.TAG, "[contentIntent] title null")
    }
    if (!TextUtils.isEmpty(message)) {
        intent.putExtra(IntentKey.MESSAGE, message)
    } else {
        Log.v(Companion.TAG, "[contentIntent] message null")
    }
    // Written last, so these override same-named keys from the bundle or data.
    intent.putExtra(IntentKey.NOTIFICATION_ID, notificationId.toString())
    // Taken from data even when addData is false, and null when msgid is absent.
    intent.putExtra(IntentKey.MESSAGE_ID, data[PayloadKey.MSGID])
    // The caller's intent is modified in place, and its earlier flags were replaced by CLEAR_TOP.
    return PendingIntent.getActivity(
        context,
        requestCode,
        intent, PendingIntent.FLAG_UPDATE_CURRENT
    )
}
