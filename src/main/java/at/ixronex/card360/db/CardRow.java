/*
 * Maps one card to a row of the Card table and back. The constructors fill the fields from values
 * in memory, getContentValues turns them into column values for writing, and
 * readInternalDataFromCursor reads them back by column name. getWhereClause picks out the stored
 * row by id and type together, and find queries either one id or every row. The column name
 * constants are shared with TablesCreate, which builds the table from them, and with the schema
 * upgrade in SqliteDatabaseHelper.
 */
package at.ixronex.card360.db;

import android.content.ContentValues;
import android.util.Log;

import at.ixronex.card360.api.models.CardResponse;
import at.melvitra.android.library.database.ADatabaseRow;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class CardRow extends ADatabaseRow {

    private static final String TAG = CardRow.class.getSimpleName();

    private String cardType;
    private String cardId;
    private String cardName;
    private String cardSurName;
    private String password;
    private Long cardBirthday;
    private Long cardValidUntil;
    private Long cardUpdateTime;
    /**
     * Stays 0 when the four-argument constructor is used; the eight-argument constructor sets
     * STATUS_OK, and the nine-argument one takes the value from the caller.
     */
    private int cardStatus;


    /**
     * @param cardType : the type of card
     * @param cardId :  the card id
     * @param cardName : the card name
     * @param surname : the card surname, can be null
     */
    public CardRow(String cardType, String cardId, String cardName, String surname) {
        // Only type and id are set here, and status stays 0. SqlDatabaseAdapter.getCardRowById
        // uses such a row as a lookup probe, because getWhereClause matches on exactly these two
        // values.
        this.cardType = cardType;
        this.cardId = cardId;
        this.cardName = cardName;
        this.cardSurName = surname;
    }

    public CardRow(String cardId, String cardName, String cardSurName,
                   String password, String cardType, Long cardBirthday, Long cardValidUntil, Long cardUpdateTime) {

        this.cardId = cardId;
        this.cardName = cardName;
        this.password = password;
        this.cardSurName = cardSurName;
        this.cardBirthday = cardBirthday;
        this.cardValidUntil = cardValidUntil;
        this.cardUpdateTime = cardUpdateTime;
        // Rows built without an explicit status are marked STATUS_OK, which getContentValues then
        // writes to the active status column.
        this.cardStatus = CardResponse.CardStatus.STATUS_OK;
        Log.d("CardRow", "cardupdatetime is:" + this.cardUpdateTime);
        this.cardType = cardType;
    }

    public CardRow(String cardId, String cardName, String cardSurName,
                   String password, String cardType, Long cardBirthday, Long cardValidUntil, Long cardUpdateTime, int cardStatus) {

        this.cardId = cardId;
        this.cardName = cardName;
        this.password = password;
        this.cardSurName = cardSurName;
        this.cardBirthday = cardBirthday;
        this.cardValidUntil = cardValidUntil;
        this.cardUpdateTime = cardUpdateTime;
        this.cardStatus = cardStatus;
        Log.d("CardRow", "cardupdatetime is:" + this.cardUpdateTime);
        this.cardType = cardType;
    }

    public CardRow(Cursor cursor) throws Exception {
        super(cursor);
    }

    /**
     * These are the table's actual column names: TablesCreate builds the Card table from them, and
     * SqliteDatabaseHelper's upgrade adds the active status column by name. Renaming one without a
     * schema upgrade leaves existing databases with the old column.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_SURNAME = "surname";
    public static final String COLUMN_NAME_PASSWORD = "registerpass";
    public static final String COLUMN_NAME_BIRTHDAY = "birthday";
    public static final String COLUMN_NAME_TYPE = "object_type";
    public static final String COLUMN_NAME_VALID_UNTIL = "valid_until";
    public static final String COLUMN_NAME_LAST_ONLINE_CHECK = "last_online_check";
    public static final String COLUMN_ACTIVE_STATUS = "active_status_code";

    /**
     * @param cardId  optional params can be null
     */
    public static Cursor find(SQLiteDatabase db, String cardId) {
        // A null id leaves both the selection and its arguments null, so the query returns every
        // row of the Card table. Otherwise the id is bound to the _id =? placeholder; for example,
        // "42" selects only the row whose _id is 42.
        String selection = null;

        if (cardId != null) {
            selection = "";
            selection += COLUMN_NAME_ID + " =?";
        }

        return db.query(
                TablesCreate.Card.getTableName(),  // The table to query
                TablesCreate.Card.getColumnNames(),  // All columns of the table
                selection,                // The columns for the WHERE clause
                cardId != null ? new String[]{cardId} : null, // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                null                      // The sort order
        );
    }

    @Override
    public TablesCreate getTable() {
        return TablesCreate.Card;
    }

    @Override
    protected ContentValues getContentValues() throws SQLException {
        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_ID, getCardId());
        values.put(COLUMN_NAME_NAME, getCardName());
        values.put(COLUMN_NAME_SURNAME, getCardSurName());
        values.put(COLUMN_NAME_PASSWORD, getPassword());
        values.put(COLUMN_NAME_TYPE, getCardType());
        values.put(COLUMN_NAME_BIRTHDAY, getCardBirthday());
        values.put(COLUMN_NAME_VALID_UNTIL, getCardValidUntil());
        values.put(COLUMN_NAME_LAST_ONLINE_CHECK, getCardUpdateTime());
        values.put(COLUMN_ACTIVE_STATUS,getCardStatus());

        return values;
    }

    @Override
    protected void readDataFromCursor(Cursor c) throws SQLException {

        readInternalDataFromCursor(c);
    }

    /**
     * Each column is found by name, so the cursor's column order does not matter. cardUpdateTime
     * is read back from the last online check column, mirroring getContentValues.
     */
    private void readInternalDataFromCursor(Cursor cursor) throws SQLException {
        int tmpIdx = -1;
        tmpIdx = cursor.getColumnIndex(COLUMN_NAME_ID);
        cardId = getStringValue(cursor, tmpIdx);
        tmpIdx = cursor.getColumnIndex(COLUMN_NAME_NAME);
        cardName = getStringValue(cursor, tmpIdx);
        tmpIdx = cursor.getColumnIndex(COLUMN_NAME_SURNAME);
        cardSurName = getStringValue(cursor, tmpIdx);
        tmpIdx = cursor.getColumnIndex(COLUMN_NAME_PASSWORD);
        password = getStringValue(cursor, tmpIdx);
        tmpIdx = cursor.getColumnIndex(COLUMN_NAME_TYPE);
        cardType = getStringValue(cursor, tmpIdx);
        tmpIdx = cursor.getColumnIndex(COLUMN_NAME_BIRTHDAY);
        cardBirthday = getValueLong(cursor, tmpIdx);
        tmpIdx = cursor.getColumnIndex(COLUMN_NAME_VALID_UNTIL);
        cardValidUntil = getValueLong(cursor, tmpIdx);
        tmpIdx = cursor.getColumnIndex(COLUMN_NAME_LAST_ONLINE_CHECK);
        cardUpdateTime = getValueLong(cursor, tmpIdx);
        tmpIdx = cursor.getColumnIndex(COLUMN_ACTIVE_STATUS);
        cardStatus = getValueInt(cursor,tmpIdx);
    }

    /**
     * Matches id and type together; for example, id O'B and type x give _id = 'O''B' AND
     * object_type = 'x'. String.valueOf turns a null id or type into the text null, not an SQL
     * NULL.
     */
    @Override
    protected String getWhereClause() {
        // single quotes are doubled so the values stay inside their SQL string literals
        String where = COLUMN_NAME_ID + " = '" + String.valueOf(getCardId()).replace("'", "''") + "'";
        where += " AND " + COLUMN_NAME_TYPE + " = '" + String.valueOf(getCardType()).replace("'", "''") + "'";
        return where;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * A null surname is reported as an empty string, which is also the value getContentValues
     * stores.
     */
    public String getCardSurName() {
        if (cardSurName == null) return "";
        return cardSurName;
    }

    public Long getCardBirthday() {
        return cardBirthday;
    }

    public Long getCardValidUntil() {
        return cardValidUntil;
    }

    public Long getCardUpdateTime() {
        return cardUpdateTime;
    }

    public String getPassword() {
        return password;
    }

    public int getCardStatus() {return cardStatus;}


    /**
     * Prints every field except cardStatus.
     */
    @Override
    public String toString() {
        return "CardRow{" +
                "cardId='" + cardId + '\'' +
                ", cardName='" + cardName + '\'' +
                ", cardSurName='" + cardSurName + '\'' +
                ", password='" + password + '\'' +
                ", cardType='" + cardType + '\'' +
                ", cardBirthday=" + cardBirthday +
                ", cardValidUntil=" + cardValidUntil +
                ", cardUpdateTime=" + cardUpdateTime +
                '}';
    }
}
