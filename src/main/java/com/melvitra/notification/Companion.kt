/*
 * Holds the log tag used by the notification helpers' verbose logging.
 */
package com.melvitra.notification

object Companion {

    val TAG: String = "PIU"

}
