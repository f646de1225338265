/*
 * Lists the intent extra keys that deleteIntent and contentIntent use to carry notification
 * details to the dismiss receiver and to launched screens.
 */
package com.melvitra.notification

annotation class IntentKey {
    companion object {
        const val INTERNAL_COMPONENT = "com.melvitra.customerportal.COMPONENT"
        const val NOTIFICATION_ID = "com.melvitra.customerportal.notification.ID"
        const val TITLE = "com.melvitra.customerportal.notification.TITLE"
        const val MESSAGE = "com.melvitra.customerportal.notification.MESSAGE"
        const val ACTION = "com.melvitra.customerportal.notification.ACTION"
        /**
         * contentIntent fills this from the payload's msgid entry.
         */
        const val MESSAGE_ID = "com.melvitra.customerportal.notification.MESSAGE_ID"
    }
}
