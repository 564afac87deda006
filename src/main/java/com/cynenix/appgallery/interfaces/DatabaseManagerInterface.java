/*
 * Table-level database operations: create and drop tables, and insert, update, delete and select
 * rows. Rows are filtered by SQL-style where clauses with separate argument arrays, and rows to
 * write are passed as ContentValues.
 */
package com.cynenix.appgallery.interfaces;

import android.content.ContentValues;

public interface DatabaseManagerInterface {
    void onCreateTable(String sqlStatement);

    void onInsert(String table, ContentValues contentValues);

    void onDelete(String table, String whereClause, String[] whereArg);

    void onUpdate(String table, ContentValues contentValues, String whereClause, String[] whereArg);

    /**
     * Unlike the other operations, select has no return value; its result can only come back
     * through callBackInterface.
     */
    void onSelect(String tableName, String[] columns, String whereClause, String[] whereArg, String orderBy, int requestId, DatabaseCallBackInterface callBackInterface);

    void onDeleteTable(String sqlStatement);
}
