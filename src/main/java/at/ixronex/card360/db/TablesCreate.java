/*
 * Describes the app's tables as fixed instances, each a name plus its GenericColumn list.
 * SqliteDatabaseHelper turns them into CREATE and DROP statements, and SqlDatabaseAdapter uses
 * them to clear data.
 */
package at.ixronex.card360.db;

import at.melvitra.android.library.database.CustomTablesCreate;
import at.melvitra.android.library.database.GenericColumn;
import at.melvitra.android.library.database.SqlDataColumnType;

public class TablesCreate extends CustomTablesCreate {


    /**
     * Passed to SqliteDatabaseHelper as the schema version. Raising it runs onUpgrade on existing
     * databases; lowering it runs onDowngrade, which wipes the tables.
     */
    public static final int VERSION = 92;

    public static final String CARD_TABLE_NAME = "Card";

    /**
     * Uses CardRow's column constants, so this schema and CardRow's reads and writes stay in step.
     */
    public static final TablesCreate Card = new TablesCreate(CARD_TABLE_NAME, new GenericColumn(true, CardRow.COLUMN_NAME_ID, SqlDataColumnType.String),
                new GenericColumn(CardRow.COLUMN_NAME_NAME, SqlDataColumnType.String),
                new GenericColumn(CardRow.COLUMN_NAME_SURNAME, SqlDataColumnType.String),
                new GenericColumn(CardRow.COLUMN_NAME_PASSWORD, SqlDataColumnType.String),
                new GenericColumn(CardRow.COLUMN_NAME_BIRTHDAY, SqlDataColumnType.Integer),
                new GenericColumn(CardRow.COLUMN_NAME_TYPE, SqlDataColumnType.String),
                new GenericColumn(CardRow.COLUMN_NAME_VALID_UNTIL, SqlDataColumnType.Integer),
                new GenericColumn(CardRow.COLUMN_NAME_LAST_ONLINE_CHECK,SqlDataColumnType.Integer),
                new GenericColumn(CardRow.COLUMN_ACTIVE_STATUS,SqlDataColumnType.Integer));


    /**
     * Static fields are initialized in textual order, so this array must stay below Card; placed
     * above it, it would hold null. Its order is the order in which tables are created, dropped
     * and cleared.
     */
    private static final TablesCreate[] values = {Card};

    private String name;

    private GenericColumn[] columns;

    /**
     * @param name the table name
     * @param columns the table columns
     */
    TablesCreate(String name,
                 GenericColumn... columns) {
        this.name = name;
        this.columns = columns;
    }

    public static final TablesCreate[] values() {
        return values;
    }

    @Override
    public GenericColumn[] getColumns() {
        return columns;
    }

    @Override
    public String getTableName() {
        return name;
    }

}
