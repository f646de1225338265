/*
 * Reports a dismissed notification to the tracker. When the broadcast carries a message id, a
 * dismissed event, together with the action extra, is handed to the tracker, which caches it and
 * batches it for reporting.
 */
package com.melvitra.customerportal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Handle all dismissed user interaction: delete
 */
@SuppressWarnings("unused")
public final class NotificationDismissReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String msgId = intent.getStringExtra("com.melvitra.customerportal.notification.MESSAGE_ID");
        // An absent or empty message id means there is nothing to report, so the broadcast is
        // ignored.
        if (!TextUtils.isEmpty(msgId)) {
            new NotificationTracker(context).track(context, msgId, Tracking.Status.DISMISSED, intent.getStringExtra("com.melvitra.customerportal.notification.ACTION"));
        }
    }

}
