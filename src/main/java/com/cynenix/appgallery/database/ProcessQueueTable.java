/*
 * Owns the process_queue table, which keeps at most one row per app id with its type, status,
 * URLs, download id and command. The SQL is built once, and each static method hands it, or the
 * table name and the caller's values, to the DatabaseManager singleton reached through mAGObj.
 * createTable must have run before records can be read or written, and deleteTable removes the
 * table along with its rows.
 */
package com.cynenix.appgallery.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.cynenix.appgallery.AGApplication;

public class ProcessQueueTable {
    /**
     * Captured once at class load and reused for every DatabaseManager.getInstance call.
     */
    private static AGApplication mAGObj = AGApplication.getInstance();

    private static final String INTEGER_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String NOT_NULL = " NOT NULL";
    private static final String UNIQUE_KEY = " UNIQUE";
    private static final String PRIMARY_KEY = " PRIMARY KEY";
    private static final String COMMA_SEP = ",";
    /**
     * app_id is INTEGER NOT NULL UNIQUE, so every row needs an app id and no two rows may share
     * one. A second insert for app 42 breaks the constraint, so an existing app's row has to be
     * changed through updateRecord. Result: "CREATE TABLE process_queue (_id INTEGER PRIMARY
     * KEY,app_id INTEGER NOT NULL UNIQUE,app_type TEXT,...,command TEXT )".
     */
    private static final String SQL_CREATE_TABLE =
                    "CREATE TABLE " + ProcessQueueTableConstants.TABLE_NAME + " (" +
                    ProcessQueueTableConstants._ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                    ProcessQueueTableConstants.COLUMN_APP_ID + INTEGER_TYPE + NOT_NULL + UNIQUE_KEY + COMMA_SEP +
                    ProcessQueueTableConstants.COLUMN_APP_TYPE + TEXT_TYPE + COMMA_SEP +
                    ProcessQueueTableConstants.COLUMN_APP_STATUS + TEXT_TYPE + COMMA_SEP +
                    ProcessQueueTableConstants.COLUMN_APP_URL + TEXT_TYPE + COMMA_SEP +
                    ProcessQueueTableConstants.COLUMN_BUNDLE_ID + TEXT_TYPE + COMMA_SEP +
                    ProcessQueueTableConstants.COLUMN_DATA_FILE_URL + TEXT_TYPE + COMMA_SEP +
                    ProcessQueueTableConstants.COLUMN_DOWNLOAD_ID + TEXT_TYPE + COMMA_SEP +
                    ProcessQueueTableConstants.COLUMN_COMMAND + TEXT_TYPE +
                    " )";

    /**
     * IF EXISTS lets the drop run without error whether or not the table is there.
     */
    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + ProcessQueueTableConstants.TABLE_NAME;

    /**
     * Private constructor: no instances can be made and no subclass can call it.
     */
    private ProcessQueueTable() {
    }

    /**
     * this method will create new table in the database
     */
    public static void createTable() {
        // No IF NOT EXISTS, so SQLite rejects this once process_queue exists.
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
     */
    public static void selectRecord (String[] pProjection, String pSelection, String[] pSelectionArgs, String pSortOrder,
                                     int pRequestId) {

        // Passes null where a callback would go, so pRequestId is the only thing identifying this
        // query to DatabaseManager.
        DatabaseManager.getInstance(mAGObj).onSelect(ProcessQueueTableConstants.TABLE_NAME, pProjection,
                pSelection, pSelectionArgs, pSortOrder, pRequestId, null);
    }

    /**
     * this method will insert the record to the database
     * @param pValues is content values containing the column name and its value
     */
    public static void insertRecord(ContentValues pValues) {
        // pValues has to carry an app_id that no other row already has, because the column is NOT
        // NULL and UNIQUE.
        DatabaseManager.getInstance(mAGObj).onInsert(ProcessQueueTableConstants.TABLE_NAME, pValues);
    }

    /**
     * this method will update records present in the table
     * @param pValues is content values containing the column name and its values
     * @param pSelection is where clause to filer record based on some selection argument
     * @param pSelectionArgs is bind arguments of where clause
     */
    public static void updateRecord(ContentValues pValues, String pSelection, String[] pSelectionArgs) {
        // An app_id set through pValues must still be unique across rows, or the update breaks the
        // constraint.
        DatabaseManager.getInstance(mAGObj).onUpdate(ProcessQueueTableConstants.TABLE_NAME, pValues, pSelection, pSelectionArgs);
    }

    /**
     * this method will delete the record, satisfying the given conditions, from the table
     * @param pSelection is where clause to filer record based on some selection argument
     * @param pSelectionArgs is bind arguments of where clause
     */
    public static void deleteRecord(String pSelection, String[] pSelectionArgs) {
        // Leaves the table in place; only rows matching the selection go.
        DatabaseManager.getInstance(mAGObj).onDelete(ProcessQueueTableConstants.TABLE_NAME, pSelection, pSelectionArgs);
    }

    /**
     * this method will delete the table
     */
    public static void deleteTable() {
        DatabaseManager.getInstance(mAGObj).onDeleteTable(SQL_DELETE_TABLE);
    }

    /**
     * Column names for the DDL and for callers' ContentValues and selections, with _ID from
     * BaseColumns. TABLE_NAME is package-private, so outside code reaches the table only through
     * these methods.
     */
    public static class ProcessQueueTableConstants implements BaseColumns {
        static final String TABLE_NAME = "process_queue";
        public static final String COLUMN_APP_ID = "app_id";
        public static final String COLUMN_APP_TYPE = "app_type";
        public static final String COLUMN_APP_STATUS = "app_status";
        public static final String COLUMN_APP_URL = "app_url";
        public static final String COLUMN_BUNDLE_ID = "bundle_id";
        public static final String COLUMN_DATA_FILE_URL = "data_file_url";
        public static final String COLUMN_DOWNLOAD_ID = "download_id";
        public static final String COLUMN_COMMAND = "command";
    }
}
