/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase. SQLCipher's native library
 * cannot load on the JVM, so this package hands the database work on to android.database.sqlite
 * (run for real by Robolectric) and keeps only the members the app calls. The database file is
 * not encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;

import net.sqlcipher.Cursor;

/**
 * An open database; each call is handed on to the android.database.sqlite database it wraps.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return new QueryCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public void close() {
        db.close();
    }

    private static final class QueryCursor extends android.database.CursorWrapper implements Cursor {
        QueryCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
