/*
 * Creates, upgrades and downgrades the encrypted card database through SQLCipher's
 * SQLiteOpenHelper. On creation it builds one CREATE TABLE statement per entry of
 * TablesCreate.values() from that table's GenericColumn list, with either inline or composite
 * primary keys. The schema version comes from TablesCreate.VERSION. An upgrade from below 92 adds
 * the active status column to the Card table, while a downgrade drops every table and recreates it
 * empty.
 */
package at.ixronex.card360.db;

import android.content.Context;
import android.util.Log;

import at.melvitra.android.library.database.GenericColumn;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class SqliteDatabaseHelper extends SQLiteOpenHelper {

    public static final String DEFAULT_DATABASE_NAME = "card360";

    private static final String TAG = SqliteDatabaseHelper.class.getSimpleName();

    /**
     * The open helper compares this version with the one stored in the database to decide whether
     * onCreate, onUpgrade or onDowngrade runs.
     */
    public SqliteDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, TablesCreate.VERSION);
    }

    public SqliteDatabaseHelper(Context context) {
        this(context, DEFAULT_DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabase(db);
    }

    private void createDatabase(SQLiteDatabase db) {
        for (String s : getCreatedScripts(db)) {
            db.execSQL(s);
        }
    }

    /**
     * Builds one statement per table, in the order of TablesCreate.values(). IF NOT EXISTS makes
     * running them again harmless for tables that already exist.
     */
    private List<String> getCreatedScripts(SQLiteDatabase db) {
        TablesCreate[] tables = TablesCreate.values();
        List<String> tmpDropStrings = new ArrayList<String>();
        TablesCreate currentTable;
        List<String> primaryKeys;

        for (int i = 0; i < tables.length; i++) {
            primaryKeys = new ArrayList<String>();
            currentTable = tables[i];
            String creationString = "CREATE TABLE IF NOT EXISTS " + currentTable.getTableName() + "( "
                    + "\n";
            creationString = createColumnDefinitions(creationString, currentTable, primaryKeys);
            creationString = createPrimaryKeyDefinitions(creationString, currentTable, primaryKeys);
            creationString += ");";

            tmpDropStrings.add(creationString);
        }

        return tmpDropStrings;
    }

    /**
     * Appends a composite key clause after the last column; for example, primary columns a and b
     * collected earlier give ", PRIMARY KEY (a, b)". If none were collected, the string is
     * returned unchanged.
     */
    private String createPrimaryKeyDefinitions(String creationString, TablesCreate currentTable, List<String> primarykeys){
        if (!primarykeys.isEmpty()) {
            creationString +=", PRIMARY KEY (";
            for (int i = 0; i < primarykeys.size(); i++) {
                String prestring = primarykeys.get(i);
                creationString += prestring +(i == primarykeys.size() - 1 ? "" : ", ");
            }
            creationString += ")\n";
        }
        return creationString;
    }

    private String createColumnDefinitions(String creationString, TablesCreate currentTable, List<String> primarykeys) {
        GenericColumn[] columns = currentTable.getColumns();
        GenericColumn col;
        for (int j = 0; j < columns.length; j++) {
            col = columns[j];
            creationString += col.getFieldName() + " " + col.getDataType().getDataTypeName();
            // A column that is both primary and unique gets an inline PRIMARY KEY. A column that
            // is only primary is collected for the table-level clause, because SQLite allows one
            // primary key per table.
            if (col.isPrimaryKey() && col.isUnique()) {
                creationString += " PRIMARY KEY";
            }else if(col.isPrimaryKey()){
                primarykeys.add(col.getFieldName());
            } else if (col.isUnique()) {
                creationString += " UNIQUE";
            }

            // No comma follows the last column, because the primary key clause supplies its own
            // leading comma.
            creationString += (j == columns.length - 1 ? "" : ",") + "\n";
        }
        return creationString;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", destroying the old data");

            // Only databases older than 92 change: the active status column is added, existing
            // rows take 1 as its default, and all other data stays.
            if(oldVersion < 92) {
                upgradeVersion92(db);
            }
    }

    /**
     * Drops every table and recreates it from TablesCreate, so all stored data is lost on a
     * downgrade.
     */
    public void onDowngrade(SQLiteDatabase db,
                            int oldVersion,
                            int newVersion) {

        Log.w(TAG, "Downgrading database from version " + oldVersion + " to "
                + newVersion + ", destroying the old data");

        dropTables(db);

        createDatabase(db);
    }

    private void dropTables(SQLiteDatabase db) {
        List<String> dropScripts = createDropScripts();
        for (String s : dropScripts) {
            db.execSQL(s);
        }
    }

    private void upgradeVersion92(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE "+TablesCreate.CARD_TABLE_NAME +" ADD COLUMN "+ CardRow.COLUMN_ACTIVE_STATUS + " INTEGER DEFAULT 1;");
    }

    private List<String> createDropScripts() {
        TablesCreate[] tables = TablesCreate.values();
        List<String> tmpDropStrings = new ArrayList<String>();

        for (int i = 0; i < tables.length; i++) {
            TablesCreate currentTable = tables[i];
            tmpDropStrings.add("DROP TABLE IF EXISTS "
                    + currentTable.getTableName() + ";");
        }

        return tmpDropStrings;
    }
}
