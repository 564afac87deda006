/*
 * Runs database requests one at a time on IntentService's worker thread, choosing the action from
 * the operation extra that DatabaseManager sets. Every action follows the same sequence: an open
 * method gets the database from the DatabaseManager singleton and begins a transaction, the SQL
 * runs, setTransactionSuccessful marks it for commit, and closeDatabase ends the transaction and
 * closes the handle. Any exception before the mark therefore leaves the work rolled back.
 * mDatabase is the handle shared by those three helpers. Only select reports back, sending its
 * rows as a JSON string through the ResultReceiver in the Intent; the other actions only log.
 */
package com.cynenix.appgallery.database;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <h1><b>DatabaseManagerIntentService</b></h1>
 * This class handles the database related requests coming from DatabaseManager based on their nature of operation.
 *
 * Here, we have CREATE TABLE, DELETE TABLE, SELECT, INSERT, UPDATE and DELETE operations.
 * The operations are identified based on the value of OPERATION parameter, which is being sent along with the request from DatabaseManager.
 * This class derives the IntentService,so that the database related request operations has to be performed in a separate thread, different from the UI/Main thread.
 * By this way we can avoid slower operations of database in the UI thread.
 * SQLiteDatabase is the object which is used to perform the database related operations.
 *
 * STATUS_FINISHED is used in the context of DatabaseResultReceiver. This status is sent when some resultant data is available.
 */


public class DatabaseManagerIntentService extends IntentService {

    //local variables
    private SQLiteDatabase mDatabase = null;
    private final String TAG = DatabaseManagerIntentService.class.getSimpleName();


    //Public constants
    public static final int STATUS_RUNNING = 0;
    /**
     * DatabaseManager.onReceiveResult reads this code as success; STATUS_ERROR is read as a
     * failure.
     */
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;


    /**
     * Default constructor of IntentService
     */
    public DatabaseManagerIntentService() {
        // The name labels the worker thread that IntentService creates.
        super(DatabaseManagerIntentService.class.getName());
    }


    @Override
    public void onCreate() {
        // super.onCreate starts the worker thread on which onHandleIntent runs.
        super.onCreate();

        Log.d(TAG, "DATABASE MANAGER INTENT SERVICE STARTED.");
    }

    /**
     * This method is implemented from IntentService.
     * This method gets invoked when ever there is a request raised from DatabaseManager to interact with database.
     * @param intent this intent which holds the operation value and its relative parameters.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A missing or empty operation, or one matching no case, does no database work.
        String lOperation = intent.getStringExtra("operation");

        if(lOperation!=null && !lOperation.isEmpty())
        {
            switch(lOperation)
            {
                case "create_table":
                {
                    Log.d(TAG, "INSIDE CREATE!");
                    String lSqlCreateTable = intent.getStringExtra("sql_statement");

                    // Opening also begins a transaction, so the statement below is committed only
                    // if it reaches setTransactionSuccessful.
                    openWritableDatabase();

                    if(mDatabase!=null && mDatabase.isOpen())
                    {
                        try
                        {
                            if(lSqlCreateTable != null && !lSqlCreateTable.isEmpty())
                            {
                                mDatabase.execSQL(lSqlCreateTable);
                                // Without this mark, endTransaction in closeDatabase would roll
                                // the statement back.
                                mDatabase.setTransactionSuccessful(); //to commit the transaction

                                Log.d(TAG, "TABLE CREATION SUCCESSFUL: "+lSqlCreateTable);
                            }
                        }
                        catch (Exception e) {
                            Log.e(TAG, "TABLE CREATION EXCEPTION: " + e.toString());
                        }
                        finally
                        {
                            // Runs even after an exception, so the transaction begun on open is
                            // always ended.
                            closeDatabase();
                        }
                    }
                    break;
                }

                case "select":
                {
                    Log.d(TAG, "INSIDE SELECT!");
                    ResultReceiver lReceiver = intent.getParcelableExtra("receiver");
                    // Defaults to 0 when the extra is absent, and DatabaseManager's switch has no
                    // case for 0.
                    int lRequestId = intent.getIntExtra("request_id", 0);
                    Bundle lBundle = new Bundle();

                    String lSelectTableName = null;
                    String[] lSelectProjection = null;
                    String lSelectSelection = null;
                    String[] lSelectSelectionArgs = null;
                    String lSelectSortOrder = null;

                    Cursor lSelectCursor = null;
                    JSONArray lJArr = new JSONArray();

                    // Each extra may be null; for the query, a null projection means all columns
                    // and a null selection means all rows, but the projection is also iterated
                    // below.
                    lSelectTableName = intent.getStringExtra("table_name");
                    lSelectProjection = intent.getStringArrayExtra("projection");
                    lSelectSelection = intent.getStringExtra("selection");
                    lSelectSelectionArgs = intent.getStringArrayExtra("selection_args");
                    lSelectSortOrder = intent.getStringExtra("sort_order");

                    openReadableDatabase();

                    if(mDatabase!=null && mDatabase.isOpen())
                    {
                        // Proceeds when either the table name or the selection is present;
                        // otherwise the database is closed without running a query.
                        if(lSelectTableName != null || lSelectSelection != null)
                        {
                            try
                            {
                                lSelectCursor = mDatabase.query(lSelectTableName, lSelectProjection, lSelectSelection, lSelectSelectionArgs, null, null, lSelectSortOrder);

                                // On an empty cursor moveToFirst leaves it after the last row, so
                                // the loop body never runs and lJArr stays empty.
                                lSelectCursor.moveToFirst();

                                while(!lSelectCursor.isAfterLast())
                                {
                                    JSONObject lJObj = new JSONObject();

                                    //iterate through projection array and insert the fetched record value into JSONObject.
                                    for(String lProjection : lSelectProjection)
                                    {
                                        // Each value is read as a string whatever the column type;
                                        // getColumnIndex returns -1 for a name the cursor does not
                                        // hold, and a null projection throws here and is caught
                                        // below.
                                        lJObj.put(lProjection, lSelectCursor.getString(lSelectCursor.getColumnIndex(lProjection)));
                                        Log.d(TAG, lProjection +" AND "+lSelectCursor.getString(lSelectCursor.getColumnIndex(lProjection)));
                                    }

                                    //Insert the selected record into JSONArray
                                    lJArr.put(lJObj);
                                    Log.d(TAG, "SELECTED RECORD JSON ARRAY: "+lJObj.toString());

                                    lSelectCursor.moveToNext();
                                }

                                // If no rows matched or no receiver was supplied, nothing is sent,
                                // so DatabaseManager never hears about selects that find no rows.
                                mDatabase.setTransactionSuccessful();

                                //If any data is found, send the result to the DatabaseManager.
                                if(lJArr.length() > 0 && lReceiver!=null)
                                {
                                    //Insert Request ID into the bundle
                                    lBundle.putInt("request_id", lRequestId);

                                    //insert the resultant data into the bundle
                                    lBundle.putString("selected_result", String.valueOf(lJArr));

                                    //Start the Receiver
                                    lReceiver.send(STATUS_FINISHED, lBundle);

                                    Log.d(TAG, "RECORD SELECTION SUCCESSFUL: "+lRequestId+"=>"+lJArr);
                                }
                                else
                                    Log.d(TAG, "RECORD SELECTION FAILED.");

                            }
                            catch(Exception e)
                            {
                                Log.e(TAG, "RECORD SELECTION EXCEPTION: " + e.toString());
                            } finally {
                                // The cursor is closed before the database, so this finally block
                                // releases both even after an exception.
                                if (lSelectCursor != null) lSelectCursor.close();

                                closeDatabase();
                            }
                        }
                        else
                            closeDatabase();
                    }
                    break;
                }

                case "insert":
                {
                    Log.d(TAG, "INSIDE INSERT!");
                    String lInsertTableName = intent.getStringExtra("table_name");
                    // ContentValues is Parcelable, which is how DatabaseManager placed it in the
                    // Intent.
                    ContentValues lInsertValues = intent.getParcelableExtra("values");
                    Cursor lInsertCursor = null;


                    openWritableDatabase();

                    if(mDatabase!=null && mDatabase.isOpen())
                    {
                        // The insert is skipped only when both the table name and the values are
                        // null.
                        if(lInsertTableName != null || lInsertValues != null)
                        {
                            try
                            {
                                // process_queue is the only table where a second row with the same
                                // app_id is refused.
                                if(lInsertTableName != null && lInsertTableName.equals("process_queue"))
                                {
                                    //Project only the app ID.
                                    String projection[] = new String[]{"app_id"};

                                    //WHERE clause
                                    String selection = "app_id=?";
                                    // For values {app_id=42} the lookup argument is "42"; if
                                    // app_id is absent, String.valueOf turns the null into the
                                    // text "null".
                                    String[] selectionArgs = new String[]{String.valueOf(lInsertValues.get("app_id"))};

                                    //prepare the select query with where clause
                                    lInsertCursor = mDatabase.query(lInsertTableName, projection, selection, selectionArgs, null, null, null);

                                    //if any records found, then it means, the app is already added.
                                    boolean lRecordExists = lInsertCursor.getCount() > 0;

                                    //if there is no record found, then add the record. else, don't add to avoid duplicates.
                                    if(!lRecordExists)
                                    {
                                        // insert returns the new row id, or -1 when SQLite rejects
                                        // the row; either value is logged.
                                        long lStatus = mDatabase.insert(lInsertTableName, null, lInsertValues);
                                        mDatabase.setTransactionSuccessful();

                                        Log.d(TAG, "RECORD INSERTION SUCCESSFUL: " + lInsertValues.toString() + "STATUS:" + lStatus);
                                    }
                                    else
                                        Log.e(TAG, "RECORD INSERTION FAILED.");
                                }
                                else
                                {
                                    // Other tables accept every insert, including repeats, limited
                                    // only by the table's own constraints.
                                    long lStatus = mDatabase.insert(lInsertTableName, null, lInsertValues);
                                    mDatabase.setTransactionSuccessful();

                                    Log.d(TAG, "RECORD INSERTION SUCCESSFUL: " + lInsertValues.toString() + "STATUS:" + lStatus);
                                }
                            }
                            catch(Exception e)
                            {
                                Log.e(TAG, "RECORD INSERTION EXCEPTION: " + e.toString());
                            } finally {
                                if (lInsertCursor != null) lInsertCursor.close();
                                closeDatabase();
                            }
                        }
                        else
                            closeDatabase();
                    }
                    break;
                }

                case "update":
                {
                    Log.d(TAG, "INSIDE UPDATE!");
                    String lUpdateTableName = intent.getStringExtra("table_name");
                    ContentValues lUpdateValues = intent.getParcelableExtra("values");
                    String lUpdateSelection = intent.getStringExtra("selection");
                    String[] lUpdateSelectionArgs = intent.getStringArrayExtra("selection_args");

                    openReadableDatabase();

                    if(mDatabase!=null && mDatabase.isOpen())
                    {
                        // Proceeds when either the table name or the selection is set; otherwise
                        // the database is closed without changes.
                        if(lUpdateTableName != null || lUpdateSelection != null)
                        {
                            try
                            {
                                // update returns how many rows the selection matched; a null
                                // selection updates every row in the table.
                                int count = mDatabase.update(lUpdateTableName, lUpdateValues, lUpdateSelection, lUpdateSelectionArgs);
                                mDatabase.setTransactionSuccessful();

                                Log.d(TAG, "RECORD UPDATION SUCCESSFUL: " + lUpdateValues.toString() + "COUNT:" + count);
                            }
                            catch(Exception e)
                            {
                                Log.e(TAG, "RECORD UPDATION EXCEPTION: " + e.toString());
                            } finally {
                                closeDatabase();
                            }
                        }
                        else
                            closeDatabase();
                    }
                    break;
                }

                case "delete":
                {
                    Log.d(TAG, "INSIDE DELETE RECORD!");
                    String lDeleteTableName = intent.getStringExtra("table_name");
                    String lDeleteSelection = intent.getStringExtra("selection");
                    String[] lDeleteSelectionArgs = intent.getStringArrayExtra("selection_args");

                    openWritableDatabase();

                    if(mDatabase!=null && mDatabase.isOpen())
                    {
                        try
                        {
                            // A null table name throws here instead of being skipped, and the
                            // exception is only logged before the finally block closes the
                            // database.
                            if(!lDeleteTableName.isEmpty())
                            {
                                // A null selection removes all rows of the table.
                                mDatabase.delete(lDeleteTableName, lDeleteSelection, lDeleteSelectionArgs);
                                mDatabase.setTransactionSuccessful();

                                Log.d(TAG, "RECORD DELETION SUCCESSFUL: "+lDeleteSelection);
                            }
                        }
                        catch (Exception e) {
                            Log.e(TAG, "RECORD DELETION EXCEPTION: " + e.toString());
                        }
                        finally
                        {
                            closeDatabase();
                        }
                    }
                    break;
                }

                case "delete_table":
                {
                    Log.d(TAG, "INSIDE DELETE!");
                    String lSqlDeleteTable = intent.getStringExtra("sql_statement");

                    openWritableDatabase();

                    if(mDatabase!=null && mDatabase.isOpen())
                    {
                        try
                        {
                            // Null or empty SQL opens and closes the database without running
                            // anything, and the empty transaction simply ends.
                            if(lSqlDeleteTable != null  && !lSqlDeleteTable.isEmpty())
                            {
                                mDatabase.execSQL(lSqlDeleteTable);
                                mDatabase.setTransactionSuccessful(); //to commit the transaction

                                Log.d(TAG, "TABLE DELETION SUCCESSFUL: "+lSqlDeleteTable);
                            }
                        }
                        catch (Exception e) {
                            Log.e(TAG, "TABLE DELETION EXCEPTION: " + e.toString());
                        }
                        finally
                        {
                            closeDatabase();
                        }
                    }
                    break;
                }
            }
        }
    }


    /**
     * <b>METHOD</b>: openReadableDatabase<br>
     * This method is used to open a readable database and begin a transaction.<br>
     */
    public synchronized void openReadableDatabase()
    {
        // Synchronized on this service instance so that opening and closing never interleave on
        // mDatabase.
        try
        {
            //Returns an instance of database
            mDatabase = DatabaseManager.getInstance(this).getReadableDatabase();

            //If database opens successfully, create a transaction.
            if(mDatabase!=null && mDatabase.isOpen())
                mDatabase.beginTransaction();
        }catch(Exception e) {
            Log.e(TAG, "READABLE DATABASE EXCEPTION: "+e.toString());
        }
    }

    /**
     * <b>METHOD</b> openWritableDatabase<br>
     * This method is used to open Writable database.
     */
    public synchronized void openWritableDatabase()
    {
        // Same as openReadableDatabase but asks for a writable handle; if opening throws,
        // mDatabase keeps its previous value, which the callers' isOpen check then tests.
        try
        {
            //Returns an instance of database
            mDatabase = DatabaseManager.getInstance(this).getWritableDatabase();

            //If database opens successfully, create a transaction.
            if(mDatabase!=null && mDatabase.isOpen())
                mDatabase.beginTransaction();
        }
        catch(Exception e) {
            Log.e(TAG, "WRITABLE DATABASE EXCEPTION: "+e.toString());
        }
    }

    /**
     * <b>METHOD</b> closeDatabase <br>
     * This method is used to end the transaction and close the database which is opened for read or write operation.
     */
    public synchronized void closeDatabase()
    {
        try
        {
            // The isOpen check skips both steps on a repeated call; endTransaction commits only if
            // setTransactionSuccessful ran after beginTransaction, and otherwise rolls back.
            if(mDatabase!=null && mDatabase.isOpen())
            {
                mDatabase.endTransaction();
                // Closing the handle means the next request reopens it through the DatabaseManager
                // helper.
                mDatabase.close();
            }
        }
        catch(Exception e) {
            Log.e(TAG, "CLOSE DATABASE EXCEPTION: "+e.toString());
        }
    }
}
