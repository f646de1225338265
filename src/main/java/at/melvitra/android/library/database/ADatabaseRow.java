package at.melvitra.android.library.database;

import android.content.ContentValues;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * A row of the table getTable(), found by getWhereClause() and written from getContentValues().
 */
public abstract class ADatabaseRow implements IDatabaseRow {

    protected ADatabaseRow() {
    }

    /**
     * Reads the row the cursor is on (the first one if the cursor is before it) and moves the
     * cursor to the next row, so rows can be read until the cursor is after the last.
     */
    protected ADatabaseRow(Cursor cursor) throws Exception {
        if (cursor.isBeforeFirst() && !cursor.moveToFirst()) {
            throw new SQLException("The cursor holds no row.");
        }
        readDataFromCursor(cursor);
        cursor.moveToNext();
    }

    public abstract CustomTablesCreate getTable();

    protected abstract ContentValues getContentValues() throws SQLException;

    protected abstract void readDataFromCursor(Cursor cursor) throws SQLException;

    protected abstract String getWhereClause();

    /**
     * Fails if a row with the same primary key exists.
     */
    @Override
    public void insert(SQLiteDatabase db) throws SQLException {
        db.insertOrThrow(getTable().getTableName(), null, getContentValues());
    }

    @Override
    public void update(SQLiteDatabase db) throws SQLException {
        db.update(getTable().getTableName(), getContentValues(), getWhereClause(), null);
    }

    @Override
    public void delete(SQLiteDatabase db) throws SQLException {
        db.delete(getTable().getTableName(), getWhereClause(), null);
    }

    /**
     * Reads this row's data from the table.
     *
     * @throws SQLException if the table holds no such row
     */
    public void select(SQLiteDatabase db) throws SQLException {
        Cursor cursor = db.query(getTable().getTableName(), getTable().getColumnNames(), getWhereClause(),
                null, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new SQLException("No row in " + getTable().getTableName() + " where " + getWhereClause());
            }
            readDataFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the text in the column, or null if the column is missing or NULL
     */
    protected String getStringValue(Cursor cursor, int columnIndex) {
        return isMissing(cursor, columnIndex) ? null : cursor.getString(columnIndex);
    }

    /**
     * @return the number in the column, or null if the column is missing or NULL
     */
    protected Long getValueLong(Cursor cursor, int columnIndex) {
        return isMissing(cursor, columnIndex) ? null : cursor.getLong(columnIndex);
    }

    /**
     * @return the number in the column, or 0 if the column is missing or NULL
     */
    protected int getValueInt(Cursor cursor, int columnIndex) {
        return isMissing(cursor, columnIndex) ? 0 : cursor.getInt(columnIndex);
    }

    private static boolean isMissing(Cursor cursor, int columnIndex) {
        return columnIndex < 0 || cursor.isNull(columnIndex);
    }
}
