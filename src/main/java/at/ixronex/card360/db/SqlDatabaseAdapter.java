/*
 * Runs the row operations of IDatabaseAdapter against one SQLCipher database that it opens on
 * first use. Each row operation takes dbLock and calls getIsDatabaseOpened to open the database if
 * needed. It then passes getDB() to the row's own insert, update, delete or select. The password
 * given when the database is opened is stored and handed to the helper; later passwords are
 * ignored until closeAll clears the open flag. List methods log and collect failing rows,
 * transactional methods roll back the whole batch on the first exception, and single-row methods
 * report success as a boolean.
 */
package at.ixronex.card360.db;

import android.content.Context;
import android.util.Log;

import at.melvitra.android.library.database.IDatabaseRow;
import at.ixronex.card360.application.Card360Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public  class SqlDatabaseAdapter implements IDatabaseAdapter  {
    /** guards opening of and access to the databases */
    private final Object dbLock = new Object();

    private static final String TAG = SqlDatabaseAdapter.class.getSimpleName();

    private static final String DEFAULT_PASSWORD = "abc123";

    /**
     * Created on the first getInstance call and shared after that. The constructor is protected,
     * so code outside the package and its subclasses reaches the adapter through getInstance.
     */
    private static IDatabaseAdapter instance = null;

    /**
     * database helpers, keyed by database name
     */
    private final Map<String, SqliteDatabaseHelper> databaseHelpers = new HashMap<String, SqliteDatabaseHelper>();

    /**
     * opened databases, keyed by database name
     */
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    /**
     * Set only in openAccess, when the opened handle reports open, and cleared by closeAll. While
     * it is true, getIsDatabaseOpened skips opening, so a newly passed password is not applied.
     */
    protected boolean isDatabaseOpened = false;

    /** the default database password is {@link #DEFAULT_PASSWORD} */
    private String password = DEFAULT_PASSWORD;

    protected SqlDatabaseAdapter() {
    }

    public static IDatabaseAdapter getInstance() {
        if (instance == null) {
            instance = new SqlDatabaseAdapter();

        }
        return instance;
    }

    /**
     * returns the current state if the database is already opened.
     * If it is not opened the function tries to open it.
     * @return the current state if the database is opened.
     */
    private boolean getIsDatabaseOpened(String password) {
        // Once the flag is set, the given password is ignored; to open with a different password,
        // closeAll must run first. An exception thrown while opening is not caught here and
        // reaches the caller of the public method.
        if (!isDatabaseOpened) {
            Log.d(TAG,"data is opened now.");
            openAccess(true,password);
        }
        return isDatabaseOpened;
    }

    /**
     * returns the current state if the database is already opened.
     * If it is not opened the function tries to open it.
     * @return the current state if the database is opened.
     */
    protected boolean getIsDatabaseOpened() {
        return getIsDatabaseOpened(null);
    }

    protected void openAccess(boolean writeAccess) throws net.sqlcipher.SQLException {
        openAccess(writeAccess, null);
    }


    /**
     * Opens read or write access to the database
     * @throws SQLException
     */
    private void openAccess(boolean writeAccess, final String pwd) throws net.sqlcipher.SQLException {
        // initPassword runs on every call, so the stored password is replaced even when a handle
        // already exists. dbLock is reentrant, so callers that already hold it can enter here.
        synchronized (dbLock) {
            initPassword(pwd);

            Context context = getAppContext();

            SqliteDatabaseHelper queryMappingDatabaseHelper;

            if (!databaseHelpers.containsKey(SqliteDatabaseHelper.DEFAULT_DATABASE_NAME)) {
                queryMappingDatabaseHelper = new SqliteDatabaseHelper(context);
                databaseHelpers.put(SqliteDatabaseHelper.DEFAULT_DATABASE_NAME, queryMappingDatabaseHelper);
            } else {
                queryMappingDatabaseHelper = databaseHelpers.get(SqliteDatabaseHelper.DEFAULT_DATABASE_NAME);
            }

            SQLiteDatabase queryMappingDatabase = databases.get(SqliteDatabaseHelper.DEFAULT_DATABASE_NAME);

            // A read-only handle cannot serve a write request, so it is closed and the block below
            // opens a writable one in its place. A read request reuses any existing handle.
            if (writeAccess && queryMappingDatabase != null && queryMappingDatabase.isReadOnly()) {
                queryMappingDatabase.close();
                databases.remove(queryMappingDatabase);
                queryMappingDatabase = null;
            }

            if (queryMappingDatabase == null) {
                if (writeAccess) {
                    queryMappingDatabase = queryMappingDatabaseHelper.getWritableDatabase(this.password);
                } else {
                    queryMappingDatabase = queryMappingDatabaseHelper.getReadableDatabase(this.password);
                }
                // The handle is stored for getDB, and the open flag is set only if the handle
                // reports open.
                databases.put(SqliteDatabaseHelper.DEFAULT_DATABASE_NAME, queryMappingDatabase);
                if (queryMappingDatabase.isOpen()) {
                    isDatabaseOpened = true;
                }
            }
        }
    }

    protected Context getAppContext() {
         return getApp().getApplicationContext();
    }

    private Card360Application getApp() {
        return Card360Application.getInstance();
    }

    /**
     * inits the password, is the given password is empty or null, it is set to
     * the default password.
     * @param pwd the password to be set, if password is null or empty is set to
     * the default password
     */
    private void initPassword(final String pwd) {
        // For example, null and "" both select DEFAULT_PASSWORD, while any other string, even a
        // single space, is used unchanged.
        if (pwd == null || pwd.equals("")) {
            password = DEFAULT_PASSWORD;
        } else {
            password = pwd;
        }
    }

    /**
     * Updates each row on its own. A row that throws is logged and added to the returned list
     * while the rest continue, so an empty result means no row threw. Null entries are not skipped
     * here: one throws inside the try and appears in the list as null.
     */
    @Override
    public List<IDatabaseRow> update(List<IDatabaseRow> dbRows) {
        List<IDatabaseRow> failedEntries = new ArrayList<IDatabaseRow>();
        synchronized (dbLock) {
            getIsDatabaseOpened();
            for (IDatabaseRow row : dbRows) {
                try {
                    row.update(getDB());
                } catch (Exception e) {
                    Log.e(TAG, "update failed", e);
                    failedEntries.add(row);
                }
            }
        }
        return failedEntries;
    }

    /**
     * Returns null before the database has been opened and after closeAll.
     */
    protected SQLiteDatabase getDB() {
        return databases.get(SqliteDatabaseHelper.DEFAULT_DATABASE_NAME);
    }

    /**
     * Works like update, but null entries are skipped instead of counted as failures.
     */
    @Override
    public List<IDatabaseRow> insert(List<IDatabaseRow> dbRows) {
        List<IDatabaseRow> failedEntries = new ArrayList<IDatabaseRow>();
        synchronized (dbLock) {
            getIsDatabaseOpened();
            for (IDatabaseRow row : dbRows) {
                if (row != null) {
                    try {
                        row.insert(getDB());
                    } catch (Exception e) {
                        Log.e(TAG, "Insertion failed", e);
                        failedEntries.add(row);
                    }
                }
            }
        }
        return failedEntries;
    }

    /**
     * Uses the same per-row pattern for deletion and skips null entries.
     */
    @Override
    public List<IDatabaseRow> delete(List<IDatabaseRow> dbRows) {
        List<IDatabaseRow> failedEntries = new ArrayList<IDatabaseRow>();
        synchronized (dbLock) {
            getIsDatabaseOpened();
            for (IDatabaseRow row : dbRows) {
                if (row != null) {
                    try {
                        row.delete(getDB());
                    } catch (Exception e) {
                        Log.e(TAG, "Database deletion failed", e);
                        failedEntries.add(row);
                    }
                }
            }
        }
        return failedEntries;
    }

    /**
     * All-or-nothing insert. The first exception, including one from a null entry, stops the loop
     * before setTransactionSuccessful, so endTransaction rolls back every row inserted so far and
     * false is returned.
     */
    @Override
    public boolean insertTransactional(List<IDatabaseRow> rows) {
        synchronized (dbLock) {
            getIsDatabaseOpened();
            boolean success = false;
            getDB().beginTransaction();
            try {
                for (IDatabaseRow row : rows) {
                    row.insert(getDB());
                }
                success = true;
                getDB().setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "Insertion transactional failed", e);
            }
            getDB().endTransaction();
            return success;
        }
    }

    /**
     * Builds a CardRow carrying only the type and id and selects it from the database. A null id
     * returns null without querying. Any exception during the select, which the log treats as a
     * missing card, also yields null. The password takes effect only if this call is the one that
     * opens the database.
     */
    @Override
    public CardRow getCardRowById(String cardType, String cardId, String password) {
        synchronized (dbLock) {
            getIsDatabaseOpened(password);
            CardRow cardrow = null;
            if (cardId != null) {
                try {
                    cardrow = new CardRow(cardType, cardId, null, null);
                    cardrow.select(getDB());
                } catch (Exception e) {
                    Log.e(TAG, "Exception in querying for the CardRow. Card with id : "+cardId + " doesn't exist!");
                    cardrow = null;
                }
            }
            return cardrow;
        }
    }

    @Override
    public CardRow getCardRowById(String cardType, String cardId) {
        return this.getCardRowById(cardType, cardId, null);
    }

    /**
     * Lists every card row: find with a null id selects the whole table, and each CardRow built
     * from the cursor adds one entry. The cursor is closed in finally, even when the query or a
     * row fails.
     */
    @Override
    public List<CardRow> getCardRows(String password) {
        List<CardRow> cardrows = new ArrayList<CardRow>();

        synchronized (dbLock) {
            getIsDatabaseOpened(password);

            Cursor c = null;

            try {
                c = CardRow.find(getDB(), null);

                while (!c.isAfterLast()) {
                    try {
                        cardrows.add((new CardRow(c)));
                    } catch (Exception e) {
                        // Discards the rows read so far, so one unreadable row makes the whole
                        // result null; callers must handle null as well as an empty list.
                        cardrows = null;
                        Log.e(TAG, "exception in reading the rows", e);
                        break;
                    }
                }
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            return cardrows;
        }
    }

    /**
     * All-or-nothing like insertTransactional, except that null entries are skipped rather than
     * aborting the batch.
     */
    @Override
    public boolean updateTransactional(List<IDatabaseRow> rows) {
        synchronized (dbLock) {
            getIsDatabaseOpened();
            boolean success = false;
            getDB().beginTransaction();
            try {
                for (IDatabaseRow row : rows) {
                    if (row != null) {
                        row.update(getDB());
                    }
                }
                success = true;
                getDB().setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "Insertion transactional failed", e);
            }
            getDB().endTransaction();
            return success;
        }
    }


    /**
     * All-or-nothing deletion that skips null entries; any exception rolls back every delete in
     * the batch.
     */
    @Override
    public boolean deleteTransactional(List<IDatabaseRow> rows) {
        synchronized (dbLock) {
            getIsDatabaseOpened();
            boolean success = false;
            getDB().beginTransaction();
            try {
                for (IDatabaseRow row : rows) {
                    if (row != null) {
                        row.delete(getDB());
                    }
                }
                success = true;
                getDB().setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "deletion failed", e);
            }
            getDB().endTransaction();
            return success;
        }
    }

    /**
     * Deletes one row. A null row or an exception yields false, and the exception is only logged.
     */
    @Override
    public boolean delete(IDatabaseRow dbRows) {
        synchronized (dbLock) {
            getIsDatabaseOpened();
            boolean success = false;
            if (dbRows != null) {
                try {
                    dbRows.delete(getDB());
                    success = true;
                } catch (Exception e) {
                    Log.e(TAG, "deletion failed", e);
                }
            }
            return success;
        }
    }

    /**
     * Inserts one row; returns false for a null row or a logged exception.
     */
    @Override
    public boolean insert(IDatabaseRow row) {
        synchronized (dbLock) {
            getIsDatabaseOpened();
            boolean success = false;
            if (row != null) {
                try {
                    row.insert(getDB());
                    success = true;
                } catch (Exception e) {
                    Log.e(TAG, "Insertion failed", e);
                }
            }
            return success;
        }
    }

    /**
     * Updates one row; returns false for a null row or a logged exception.
     */
    @Override
    public boolean update(IDatabaseRow dbRow) {
        synchronized (dbLock) {
            getIsDatabaseOpened();
            boolean success = false;
            if (dbRow != null) {
                try {
                    dbRow.update(getDB());
                    success = true;
                } catch (Exception e) {
                    Log.e(TAG, "Insertion failed", e);
                }
            }
            return success;
        }
    }


    /**
     * Closes every helper whose database is in the map and forgets the handles. The key set is
     * copied first because entries are removed while iterating. Clearing the flag makes the next
     * operation reopen the database and apply the password that operation passes.
     */
    @Override
    public void closeAll() {
        synchronized (dbLock) {
            Set<String> databasenames = new HashSet<String>(databases.keySet());
            for (String name: databasenames){

                SqliteDatabaseHelper dbHelper = databaseHelpers.get(name);
                if (dbHelper != null) {
                    dbHelper.close();
                    databases.remove(name);
                }
            }
            isDatabaseOpened = false;
        }
    }

    /**
     * deletes all data from the database
     */
    @Override
    public void deleteAll() {
        synchronized (dbLock) {
            // openAccess with no password resets the stored password to the default before it
            // reuses or opens a writable handle. An exception while opening is not caught here;
            // one while clearing is only logged.
            openAccess(true);
            try {
                clearAllTables(getDB());
            } catch (Exception e) {
                Log.e(SqlDatabaseAdapter.class.getSimpleName(),"Error occured while deleting data.", e);
            }
        }
    }

    private void clearTable(SQLiteDatabase db, TablesCreate table) {
        db.delete(table.getTableName(), null, null);
    }

    /**
     * Deletes every row of each table listed in TablesCreate.values(); the tables and their
     * columns remain.
     */
    private void clearAllTables(SQLiteDatabase db) {
        for(TablesCreate t: TablesCreate.values()) {
            clearTable(db, t);
        }
    }
}
