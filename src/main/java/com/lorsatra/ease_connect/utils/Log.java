/*
 * Wraps android.util.Log so console output appears only when C.DEBUGGABLE is set, and appends
 * timestamped lines to a per-session text file in a Logs folder on external storage. The public
 * logMessageToFile overloads turn text, a Bundle or an exception into one message, ensure the
 * folder exists, then hand off to the private writer. The writer picks the session file name once
 * and keeps it in static state, so later calls append to the same file. Errors while writing are
 * printed and swallowed.
 */
package com.lorsatra.ease_connect.utils;

import android.os.Bundle;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class Log {
    /**
     * Set on the first write attempt and reused for every later append in this process.
     */
    private static String sessionFileName;
    private static boolean fileForSessionCreated = false;


    /**
     * Each of these four methods forwards to the platform logger only when C.DEBUGGABLE is true;
     * otherwise the message is dropped.
     */
    public static void d(String tag, String msg) {
        if (C.DEBUGGABLE) android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (C.DEBUGGABLE) android.util.Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (C.DEBUGGABLE) android.util.Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (C.DEBUGGABLE) android.util.Log.i(tag, msg);
    }

    public static void logMessageToFile(String tag, String msg) {
        try {
            // The result of mkdir is not checked; if the folder is still missing, createNewFile in
            // logMessage throws and the exception is printed.
            File root = new File(Environment.getExternalStorageDirectory(), "Logs");
            if (!root.exists()) {
                root.mkdir();
            }

            logMessage(tag, msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logMessage(String tag, String msg) {
        try {

            //Create the file for this session on first use; next logs are appended to it.
            if (!fileForSessionCreated) {
                Date date = Calendar.getInstance().getTime();
                // Names the file by hour, minute, day, month and year, so sessions started in the
                // same minute get the same name.
                String format = new SimpleDateFormat("HH-mm-dd-MM-yyyy", Locale.getDefault()).format(date);
                sessionFileName = format + ".txt";

                File root = new File(Environment.getExternalStorageDirectory(), "Logs");
                File logFile = new File(root, sessionFileName);

                // If the file already exists, createNewFile leaves it alone and the exists check
                // still passes, so the session appends to it.
                logFile.createNewFile();
                if (!logFile.exists()) {
                    android.util.Log.e("logMessageToFile", "Error while attempting to create file");
                    return;
                }
                // Set only after the file is confirmed, so a failed attempt picks a new name on
                // the next call.
                fileForSessionCreated = true;
            }


            Date date = Calendar.getInstance().getTime();
            String format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS", Locale.getDefault()).format(date);
            format = "[" + format + "]" + " ";


            String path = Environment.getExternalStorageDirectory() + File.separator + "Logs" + File.separator + sessionFileName;
            File location = new File(path);

            // Append mode keeps earlier lines of the session.
            FileOutputStream out = new FileOutputStream(location, true);
            try {
                OutputStreamWriter writer = new OutputStreamWriter(out);
                String message = format + tag + " - " + msg + " \n";


                writer.append(message);

                // Closing the writer flushes its buffered text; out is closed again in finally to
                // cover a failure before this point.
                writer.close();
            } finally {
                out.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the values, one per line; a value that is not a String comes back from getString
     * as null. A null Bundle throws inside the try, so an empty message is logged.
     */
    public static void logMessageToFile(String tag, Bundle extras) {
        String message = "";
        try {
            //noinspection Convert2streamapi
            for (String key : extras.keySet()) {
                message += (extras.getString(key) + " \n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logMessageToFile(tag, message);
    }

    public static void logMessageToFile(String tag, Exception exception) {
        String message = exceptionStacktraceToString(exception);
        logMessageToFile(tag, message);
    }

    /**
     * Captures the full trace, including causes, into an in-memory buffer; closing the PrintStream
     * flushes it before the bytes are decoded with the default charset.
     */
    public static String exceptionStacktraceToString(Exception e) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        e.printStackTrace(ps);
        ps.close();
        return bos.toString();
    }
}
