package at.melvitra.android.library.database;

/**
 * A column of a table: its name, its type and whether it is part of the primary key.
 */
public class GenericColumn {

    private final String fieldName;
    private final SqlDataColumnType dataType;
    private final boolean primaryKey;

    public GenericColumn(boolean primaryKey, String fieldName, SqlDataColumnType dataType) {
        this.primaryKey = primaryKey;
        this.fieldName = fieldName;
        this.dataType = dataType;
    }

    public GenericColumn(String fieldName, SqlDataColumnType dataType) {
        this(false, fieldName, dataType);
    }

    public String getFieldName() {
        return fieldName;
    }

    public SqlDataColumnType getDataType() {
        return dataType;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    /**
     * No constructor marks a column unique, so a primary key column goes into the table's
     * PRIMARY KEY clause.
     */
    public boolean isUnique() {
        return false;
    }
}
