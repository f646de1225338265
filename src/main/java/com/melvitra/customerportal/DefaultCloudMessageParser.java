/*
 * Concrete parser that supplies no receiver activity and uses the default publisher unchanged, so
 * taps open the app's launch activity.
 */
package com.melvitra.customerportal;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvitra.notification.Notifications;

/**
 * Subclass to use {@link AbstractCloudMessageParser}.
 */
public final class DefaultCloudMessageParser extends AbstractCloudMessageParser {

    @SuppressWarnings("unused")
    private static final String TAG = "DefaultCloudMsgParser";

    protected DefaultCloudMessageParser(@NonNull Context context, boolean isDebugMode) {
        super(context, isDebugMode);
    }

    /** {@inheritDoc} */
    @Nullable
    @Override
    protected Intent getReceiverActivityIntent(@NonNull Context context) {
        // Returning null makes the base class fall back to the package launch intent.
        return null;
    }

    /** {@inheritDoc} */
    @NonNull
    @Override
    protected Notifications.Publisher getNotificationPublisher(@Nullable String id,
                                                               @NonNull Notifications.Publisher publisher) {
        // The defaults are returned as given, for any id.
        return publisher;
    }
}
