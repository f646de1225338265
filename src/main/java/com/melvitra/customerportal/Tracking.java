package com.melvitra.customerportal;

import android.content.Context;

import androidx.annotation.StringDef;

interface Tracking {

    void track(Context context, String messageId, @Tracking.Status String status, String action);

    /**
     * Tracking message status list
     */
    @StringDef({Status.RECEIVED, Status.DISMISSED, Status.OPENED, Status.DISABLED})
    @interface Status {

        String RECEIVED = "received";

        /**
         * the notification was dismissed
         */
        String DISMISSED = "dismissed";

        /**
         * the notification was selected - call-to-action action triggered
         */
        String OPENED = "opened";

        String DISABLED = "disabled";

    }

}
