/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor. SQLCipher's native library cannot load on the
 * JVM, so this package hands the database work on to android.database.sqlite (run for real by
 * Robolectric) and keeps only the members the app calls.
 */
package net.sqlcipher;

/**
 * The rows a query returned. Like SQLCipher's own, it is an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
