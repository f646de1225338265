/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException. SQLCipher's native library cannot load on
 * the JVM, so this package hands the database work on to android.database.sqlite (run for real by
 * Robolectric) and keeps only the members the app calls.
 */
package net.sqlcipher;

/**
 * A failed database operation.
 */
public class SQLException extends RuntimeException {

    public SQLException(String error) {
        super(error);
    }
}
