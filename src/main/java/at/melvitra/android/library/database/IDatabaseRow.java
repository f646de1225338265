package at.melvitra.android.library.database;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * A row that writes itself to its table.
 */
public interface IDatabaseRow {

    void insert(SQLiteDatabase db) throws SQLException;

    void update(SQLiteDatabase db) throws SQLException;

    void delete(SQLiteDatabase db) throws SQLException;
}
