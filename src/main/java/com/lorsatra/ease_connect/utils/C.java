/*
 * Shared flags and a tag; DEBUGGABLE, settable at runtime, gates Log's console output.
 */
package com.lorsatra.ease_connect.utils;

public class C {
    public static boolean DEBUGGABLE;
    public static final String COMM_LOG_TAG = "comm_logs";
    public static final boolean WRITE_LOGS = false;
}
