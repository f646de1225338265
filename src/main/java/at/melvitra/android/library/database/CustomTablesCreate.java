package at.melvitra.android.library.database;

/**
 * A table: its name and its columns.
 */
public abstract class CustomTablesCreate {

    public abstract GenericColumn[] getColumns();

    public abstract String getTableName();

    /**
     * @return the names of the columns, in the order of getColumns()
     */
    public String[] getColumnNames() {
        GenericColumn[] columns = getColumns();
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].getFieldName();
        }
        return names;
    }
}
