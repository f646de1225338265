/*
 * Names the entries of the payload data map; contentIntent reads MSGID to set the intent's message
 * id extra, which is null when the entry is absent.
 */
package com.melvitra.notification

/**
 * Keys of the notification payload data.
 */
annotation class PayloadKey {
    companion object {
        const val INTERACTION = "interaction"
        const val CATEGORY = "category"
        const val TITLE = "title"
        const val MESSAGE = "message"
        const val IMAGEURL = "imageurl"
        const val ICONURL = "iconurl"
        const val MSGID = "msgid"
    }
}
