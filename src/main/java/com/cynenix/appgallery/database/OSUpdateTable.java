/*
 * Wraps the os_update table so callers never write its name or SQL. The DDL strings are built once
 * at class load. Each static method forwards either that SQL, or the table name plus the caller's
 * values, to the DatabaseManager singleton obtained with the shared mAGObj. createTable has to
 * have run before the record methods can find the table, and deleteTable drops it together with
 * every row.
 */
package com.cynenix.appgallery.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.interfaces.DatabaseCallBackInterface;

public final class OSUpdateTable {
    /**
     * Read once, when the class is first used; every method passes this same application object to
     * DatabaseManager.getInstance.
     */
    private static AGApplication mAGObj = AGApplication.getInstance();

    private static final String INTEGER_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String NOT_NULL = " NOT NULL";
    private static final String UNIQUE_KEY = " UNIQUE KEY";
    private static final String PRIMARY_KEY = " PRIMARY KEY";
    private static final String COMMA_SEP = ",";
    /**
     * Builds "CREATE TABLE os_update (_id INTEGER PRIMARY KEY,name TEXT,message
     * TEXT,...,package_url TEXT )". _id comes from BaseColumns, and as an INTEGER PRIMARY KEY
     * SQLite assigns it when an insert leaves it out. Every other column, file_size included, is
     * unconstrained TEXT, so any of them may be null or repeat across rows.
     */
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + OSUpdateTableConstants.TABLE_NAME + " (" +
                    OSUpdateTableConstants._ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                    OSUpdateTableConstants.COLUMN_NAME + TEXT_TYPE + COMMA_SEP +
                    OSUpdateTableConstants.COLUMN_MESSAGE + TEXT_TYPE + COMMA_SEP +
                    OSUpdateTableConstants.COLUMN_FILE_SIZE + TEXT_TYPE + COMMA_SEP +
                    OSUpdateTableConstants.COLUMN_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    OSUpdateTableConstants.COLUMN_DEVICE_MODEL + TEXT_TYPE + COMMA_SEP +
                    OSUpdateTableConstants.COLUMN_XML_URL + TEXT_TYPE + COMMA_SEP +
                    OSUpdateTableConstants.COLUMN_PACKAGE_URL + TEXT_TYPE +
            " )";

    /**
     * IF EXISTS lets the drop succeed even when the table was never created or has already been
     * dropped.
     */
    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + OSUpdateTableConstants.TABLE_NAME;

    /**
     * Private, so the class is never instantiated and everything is reached statically.
     */
    private OSUpdateTable() {
    }

    /**
     * this method will create new table in the database
     */
    public static void createTable() {
        // The statement has no IF NOT EXISTS, so SQLite rejects it if os_update is already
        // present.
        DatabaseManager.getInstance(mAGObj).onCreateTable(SQL_CREATE_TABLE);
    }

    /**
     * this method will select list of record present in the table
     * @param pProjection is list of columns for which record has to be fetched
     * (pass null if all columns are considered)
     * @param pSelection is where clause to filer record based on some selection argument
     * (pass null if all rows are considered)
     * @param pSelectionArgs is bind arguments of where clause
     * @param pSortOrder is used to order the fetch records according to the given parameter
     * @param pRequestId is used for identify against which request of service data is fetched
     * @param pDataCallback is listener for the database operation
     */
    public static void selectRecord (String[] pProjection, String pSelection, String[] pSelectionArgs, String pSortOrder, int pRequestId,
                                     DatabaseCallBackInterface pDataCallback) {
        // Returns nothing itself: this method fixes the table name, and DatabaseManager does the
        // query. pRequestId and pDataCallback are handed on so the caller can match the rows to
        // its request.
        DatabaseManager.getInstance(mAGObj).onSelect(OSUpdateTableConstants.TABLE_NAME, pProjection,
                pSelection, pSelectionArgs, pSortOrder, pRequestId, pDataCallback);
    }

    /**
     * this method will insert the record to the database
     * @param pValues is content values containing the column name and its value
     */
    public static void insertRecord(ContentValues pValues) {
        // Keys in pValues must be column names from OSUpdateTableConstants to match the DDL; a
        // missing _id is filled in by SQLite.
        DatabaseManager.getInstance(mAGObj).onInsert(OSUpdateTableConstants.TABLE_NAME, pValues);
    }

    /**
     * this method will update records present in the table
     * @param pValues is content values containing the column name and its values
     * @param pSelection is where clause to filer record based on some selection argument
     * @param pSelectionArgs is bind arguments of where clause
     */
    public static void updateRecord(ContentValues pValues, String pSelection, String[] pSelectionArgs) {
        DatabaseManager.getInstance(mAGObj).onUpdate(OSUpdateTableConstants.TABLE_NAME, pValues, pSelection, pSelectionArgs);
    }

    /**
     * this method will delete the record, satisfying the given conditions, from the table
     * @param pSelection is where clause to filer record based on some selection argument
     * @param pSelectionArgs is bind arguments of where clause
     */
    public static void deleteRecord(String pSelection, String[] pSelectionArgs) {
        // Removes matching rows only; the table and its schema stay, unlike deleteTable.
        DatabaseManager.getInstance(mAGObj).onDelete(OSUpdateTableConstants.TABLE_NAME, pSelection, pSelectionArgs);
    }

    /**
     * this method will delete the table
     */
    public static void deleteTable() {
        DatabaseManager.getInstance(mAGObj).onDeleteTable(SQL_DELETE_TABLE);
    }

    /**
     * Column names shared by the DDL above and by callers, with _ID inherited from BaseColumns as
     * the primary key. TABLE_NAME has package access, so only classes in this package refer to the
     * table by name.
     */
    public static class OSUpdateTableConstants implements BaseColumns {
        static final String TABLE_NAME = "os_update";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_FILE_SIZE = "file_size";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_DEVICE_MODEL = "device_model";
        public static final String COLUMN_XML_URL = "xml_url";
        public static final String COLUMN_PACKAGE_URL = "package_url";
    }
}
