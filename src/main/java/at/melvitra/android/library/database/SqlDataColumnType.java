package at.melvitra.android.library.database;

/**
 * The SQL types a {@link GenericColumn} can have.
 */
public enum SqlDataColumnType {
    String("TEXT"),
    Integer("INTEGER");

    private final java.lang.String dataTypeName;

    SqlDataColumnType(java.lang.String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    /**
     * @return the type as written in a CREATE TABLE statement
     */
    public java.lang.String getDataTypeName() {
        return dataTypeName;
    }
}
