/*
 * Acts as the app-wide entry point for database work: each request method packs its arguments into
 * an Intent and starts DatabaseManagerIntentService, so queries run off the caller's thread.
 * Select requests also carry a DatabaseResultReceiver that wraps this object. The service sends
 * the matching rows back as a JSON string, which onReceiveResult parses and then, keyed by request
 * id, turns into calls on the bound AGManager or passes to the registered
 * DatabaseCallBackInterface. Construction binds to AGManager through mConnection, and mAGManager
 * stays null until that binding connects, so the dispatch branches depend on it having completed.
 * The SQLiteOpenHelper side only supplies the database file and version; tables are created by SQL
 * passed through onCreateTable.
 */
package com.cynenix.appgallery.database;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.enums.AppStatus;
import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.interfaces.DatabaseCallBackInterface;
import com.cynenix.appgallery.interfaces.DatabaseManagerInterface;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.managers.AppInfo;
import com.cynenix.appgallery.utils.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1><b> DatabaseManager </b></h1>
 * This file is created for managing the database related common operations which are required throughout the project execution.
 * This is a singleton instance.
 * For passing intents related to Database operations, this file uses IntentService available in the project.
 *
 * This file implements DatabaseResultReceiver.Receiver for handling the records selected by the IntentService.
 * DatabaseCallBackInterface is a callback, which is used to carry the data selected from the database.
 * It has one method - onSuccessData().
 *
 * AGManagerBinder is used as a client to bind to the AGManager service after setting up the database.
 *
 * The database version is set to 1.
 */

public class DatabaseManager extends SQLiteOpenHelper implements DatabaseManagerInterface, DatabaseResultReceiver.Receiver
{

    //Local members
    private static final String DATABASE_NAME = "AppGallery.db";
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade only when this number is higher than the
     * version stored in an existing database file.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Command values compared against the command column in onReceiveResult; they are static final
     * String literals, which is what lets the switch there use them as case labels.
     */
    private static final String MANIFEST = "MANIFEST", PACKAGE = "PACKAGE", INSTALL = "INSTALL", INSTALL_OPEN = "INSTALL_OPEN", UPDATE = "UPDATE", UPDATE_OPEN = "UPDATE_OPEN";

    /**
     * Always the application context, because getInstance is the only caller of the private
     * constructor; it is used for every startService call and for the service binding.
     */
    private Context mContext = null;
    /**
     * Replaced by each onSelect; the service keeps whichever receiver travelled in its own Intent,
     * so an earlier pending select still reports back to this same object.
     */
    private DatabaseResultReceiver mReceiver = null;
    /**
     * Set and cleared only by mConnection; it is null until the bind completes and again after the
     * service disconnects.
     */
    private AGManager mAGManager = null;
    private boolean mAGManagerBounded = false;
    private final String TAG = DatabaseManager.class.getSimpleName();


    //Static instance
    private static DatabaseManager mDatabaseManager = null;


    //Callback interfaces' instances
    private DatabaseCallBackInterface mDatabaseCallBackInterface;


    /**
     * Private constructor.
     * @param pContext this parameter represents the context passed from the caller (Activity or Service) for setting up the database.
     */
    private DatabaseManager(Context pContext)
    {
        // The null cursor factory gives default cursors; the database file is not opened here but
        // when the intent service calls getReadableDatabase or getWritableDatabase on this helper.
        super(pContext, DATABASE_NAME, null, DATABASE_VERSION);

        // This keeps the singleton tied to the application context rather than to the caller's
        // Activity or Service.
        this.mContext = pContext;

        //Bind to AGManager service
        Intent lIntent = new Intent(mContext, AGManager.class);
        // BIND_AUTO_CREATE starts AGManager if it is not already running; the bind is
        // asynchronous, so mAGManager is not usable until onServiceConnected fires later on the
        // main thread.
        mContext.bindService(lIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * This method is used to create an instance of the class DatabaseManager as a singleton
     * @param context the context of the caller, with respect to which the new instance of DatabaseManager will be created.
     * @return returns an instance of the class DatabaseManager
     */
    public static synchronized DatabaseManager getInstance(Context context)
    {
        // Synchronizing on the class ensures only one instance is built even if two threads call
        // at once; later calls ignore their context argument and return the first instance.
        if(DatabaseManager.mDatabaseManager == null)
            DatabaseManager.mDatabaseManager = new DatabaseManager(context.getApplicationContext());

        return DatabaseManager.mDatabaseManager;
    }


    /**
     * This method is used only for creation of the tables for the very first time. The rest of the times, the database manager will only refer to it.
     * @param pSqlStatement the statement to create the table.
     */
    @Override
    public void onCreateTable(String pSqlStatement)
    {
        // Create-table and delete-table requests carry raw SQL under sql_statement; the service
        // runs it unchanged and skips null or empty text.
        Intent intent = new Intent(mContext, DatabaseManagerIntentService.class);
        intent.putExtra("operation", "create_table");
        intent.putExtra("sql_statement", pSqlStatement);
        mContext.startService(intent);
    }

    /**
     * This method prepares the select query and passes it to the intent service
     * @param pTableName the table name from which the records has to be retrieved
     * @param pProjection the column names which are to be retrieved from the database
     * @param pSelection the where clause for retrieving the data from database
     * @param pSelectionArgs the where clause arguments for retrieving the data.
     * @param pSortOrder sorting order of the data to be retrieved
     */
    @Override
    public void onSelect(String pTableName, String[] pProjection, String pSelection, String[] pSelectionArgs, String pSortOrder, int pRequestId, DatabaseCallBackInterface pDataCallback)
    {


        // Each request gets a fresh receiver; new Handler() binds to the calling thread's Looper,
        // so this must be called from a thread that has one, and results arrive on that thread.
        mReceiver = new DatabaseResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        // A null callback leaves the previously registered one in place, so DB_OS_UPDATE_REQ
        // results go to the last non-null callback set, which all selects share.
        if(pDataCallback != null)
            this.mDatabaseCallBackInterface = pDataCallback;


        Intent intent = new Intent(mContext, DatabaseManagerIntentService.class);
        intent.putExtra("operation", "select");
        intent.putExtra("table_name",pTableName);
        intent.putExtra("projection", pProjection);
        intent.putExtra("selection", pSelection);
        intent.putExtra("selection_args", pSelectionArgs);
        intent.putExtra("sort_order", pSortOrder);
        // ResultReceiver is Parcelable, so it can travel inside the Intent; the service calls send
        // on it, which reaches onReceiveResult here.
        intent.putExtra("receiver", mReceiver);
        // The service echoes this id back in the result bundle, and it selects the branch taken in
        // onReceiveResult.
        intent.putExtra("request_id", pRequestId);
        mContext.startService(intent);
    }

    /**
     * This method prepares the insert query and passes it to the intent service
     * @param pTableName the table name into which the record has to be inserted
     * @param pValues the key-value pairs of record to be inserted. key is column_name and value is the value for that column.
     */
    @Override
    public void onInsert(String pTableName, ContentValues pValues)
    {
        // The service skips an insert into process_queue when a row with the same app_id already
        // exists.
        Intent intent = new Intent(mContext, DatabaseManagerIntentService.class);
        intent.putExtra("operation", "insert");
        intent.putExtra("table_name",pTableName);
        intent.putExtra("values", pValues);
        mContext.startService(intent);
    }

    /**
     * This method prepares the update query and passes it to the intent service
     * @param pTableName the table name which has to be updated
     * @param pValues the key-value pair of columns which has to be updated
     * @param pSelection the where clause in the update query
     * @param pSelectionArgs the where clause arguments.
     */
    @Override
    public void onUpdate(String pTableName, ContentValues pValues, String pSelection, String[] pSelectionArgs)
    {
        // Update, insert and delete send no result back; their outcome appears only in the
        // service's log.
        Intent intent = new Intent(mContext, DatabaseManagerIntentService.class);
        intent.putExtra("operation", "update");
        intent.putExtra("table_name",pTableName);
        intent.putExtra("values", pValues);
        intent.putExtra("selection", pSelection);
        intent.putExtra("selection_args", pSelectionArgs);
        mContext.startService(intent);
    }

    /**
     * This method prepares the delete query and passes it to the intent service
     * @param pTableName the table name from which the records has to be deleted
     * @param pSelection the where clause for deleting the data from database
     * @param pSelectionArgs the where clause arguments for deleting the data.
     */
    @Override
    public void onDelete(String pTableName, String pSelection, String[] pSelectionArgs)
    {
        // A null selection deletes every row of the table, as SQLiteDatabase.delete does.
        Intent intent = new Intent(mContext, DatabaseManagerIntentService.class);
        intent.putExtra("operation", "delete");
        intent.putExtra("table_name",pTableName);
        intent.putExtra("selection", pSelection);
        intent.putExtra("selection_args", pSelectionArgs);
        mContext.startService(intent);
    }

    /**
     * This method prepares the delete table statement and passes it to the intent service
     * @param pSqlStatement the delete table statement
     */
    @Override
    public void onDeleteTable(String pSqlStatement)
    {
        Intent intent = new Intent(mContext, DatabaseManagerIntentService.class);
        intent.putExtra("operation", "delete_table");
        intent.putExtra("sql_statement", pSqlStatement);
        mContext.startService(intent);
    }

    /**
     * This method is implemented from DatabaseResultReceiver.Receiver for handling the response from DatabaseManagerIntentService.
     * This method gets invoked when any record is returned corresponding to the request.
     * The data selected will be supplied by the Intent Service in the Bundle.
     * Depending on the request ID, the data is parsed for the corresponding request.
     * @param pResultCode this parameter indicates the status of the response
     *                    the response with 1 identifies a SUCCESS.
     *                    and the response with 2 identifies a FAILURE.
     * @param pResultData this is the bundle in which the selected data information is received.
     */
    @Override
    public void onReceiveResult(int pResultCode, Bundle pResultData)
    {
        // The codes match the service's STATUS_FINISHED (1) and STATUS_ERROR (2); any other code
        // is ignored.
        switch(pResultCode)
        {
            case DatabaseManagerIntentService.STATUS_FINISHED:
            {
                //gets the request ID which is passed from the IntentService along with the result.
                //based on which the corresponding operation has to be performed.
                int lRequestId = pResultData.getInt("request_id");
                // This is a JSON array of row objects, each keyed by the projected column names
                // with every value stored as a string, e.g. [{"app_id":"7","download_id":"12"}].
                String lResults = pResultData.getString("selected_result");
                // These defaults remain when a column was not projected; with several rows, each
                // scalar ends up holding the value from the last row that had that column.
                int lAppId = 0;
                String lApkName = "", lAppStatus = "", lCommand = "", lBundleId = "", lAppType = "";
                long lDownloadId = 0;

                try
                {
                    // A parse failure throws JSONException, which is logged and skips all dispatch
                    // for this result.
                    JSONArray lJArr = new JSONArray(lResults);
                    // Collects every app_id to download_id pair across the rows; for example, rows
                    // {3,10} and {7,12} yield {3=10, 7=12}, while lAppId ends as 7.
                    Map<Integer, Long> lDownloadDetails = new HashMap<>();

                    for(int i=0; i<lJArr.length(); i++)
                    {
                        JSONObject lJObj = lJArr.getJSONObject(i);

                        if(lJObj.has("app_id")) {
                            // getInt and getLong accept the string values the service stores,
                            // because org.json converts numeric strings.
                            lAppId = lJObj.getInt("app_id");
                            // Helper derives the apk name from the id, so it follows whichever row
                            // last carried app_id.
                            lApkName = Helper.getNewApkName(lAppId);
                        }

                        if(lJObj.has("app_type"))
                            lAppType = lJObj.getString("app_type");

                        if(lJObj.has("download_id"))
                            lDownloadId = lJObj.getLong("download_id");

                        if(lJObj.has("app_status"))
                            lAppStatus = lJObj.getString("app_status");

                        if(lJObj.has("bundle_id"))
                            lBundleId = lJObj.getString("bundle_id");

                        if(lJObj.has("command"))
                            lCommand = lJObj.getString("command");

                        // Only rows with both columns enter the map; a repeated app_id keeps the
                        // last download_id seen.
                        if(lJObj.has("app_id") && lJObj.has("download_id"))
                        {
                            lAppId = lJObj.getInt("app_id");
                            lDownloadId = lJObj.getLong("download_id");
                            lDownloadDetails.put(lAppId, lDownloadId);
                        }
                    }

                    // Callers of onSelect must pass one of these fixed ids; an unknown id still
                    // parses the rows and then does nothing. Results for AGManager are dropped
                    // while it is not bound.
                    if(mAGManager == null && lRequestId != Constants.DB_OS_UPDATE_REQ)
                        break;
                    switch(lRequestId)
                    {
                        case Constants.DB_DOWNLOAD_PROGRESS_REQ:
                        {
                            // String.valueOf uses the enum's toString, so the column must hold
                            // exactly that text; downloading passes the whole map, while
                            // installing and updating pass only the last row's app id.
                            if(lAppStatus!=null && lAppStatus.equals(String.valueOf(AppStatus.DOWNLOADING)))
                                mAGManager.onDownloadProgress(lDownloadDetails);
                            else
                            if(lAppStatus!=null && lAppStatus.equals(String.valueOf(AppStatus.INSTALLING)))
                                mAGManager.onInstallProgress(lAppId);
                            else
                            if(lAppStatus!=null && lAppStatus.equals(String.valueOf(AppStatus.UPDATING)))
                                mAGManager.onUpdateProgress(lAppId);
                            break;
                        }

                        case Constants.DB_CANCEL_DOWNLOAD_REQ:
                        {
                            // Cancels only when the last row is still downloading, using that
                            // row's app id and download id.
                            if(lAppStatus!=null && lAppStatus.equals(String.valueOf(AppStatus.DOWNLOADING)))
                                mAGManager.onCancelDownload(lAppId, lDownloadId);
                            break;
                        }

                        case Constants.DB_INSTALL_UPDATE_REQ:
                        {
                            // Built from last-row values; fields for columns that were not
                            // projected keep the empty-string or zero defaults.
                            AppInfo lAppInfo = new AppInfo();
                            lAppInfo.setAppId(lAppId);
                            lAppInfo.setApkName(lApkName);
                            lAppInfo.setBundleId(lBundleId);
                            lAppInfo.setAppType(lAppType);

                            if(lCommand!=null)
                            {
                                // A command that matches none of the cases does nothing.
                                switch(lCommand)
                                {
                                    case INSTALL:
                                    case INSTALL_OPEN:
                                        mAGManager.onInstallStart(lAppInfo);
                                        break;

                                    case UPDATE:
                                    case UPDATE_OPEN:
                                        mAGManager.onUpdateStart(lAppInfo);
                                        break;

                                    case MANIFEST:
                                    case PACKAGE:
                                        // The text passed here is MANIFEST or PACKAGE, the
                                        // system-update downloads stored under app id 0.
                                        mAGManager.validateOSUpdate(lCommand);
                                }
                            }

                            break;
                        }

                        case Constants.DB_OPEN_REQ:
                        {
                            // Opens the app only when a bundle id was read and the command asks to
                            // open after install or update; plain INSTALL or UPDATE is ignored.
                            if(!lBundleId.isEmpty() && (lCommand.equals(INSTALL_OPEN) || lCommand.equals(UPDATE_OPEN)))
                                mAGManager.onOpen(lBundleId);
                            break;
                        }

                        case Constants.DB_APP_ID_REQ:
                        {
                            // Zero means no row supplied app_id; AppType.valueOf needs the
                            // app_type text to equal a constant name exactly and throws
                            // IllegalArgumentException otherwise.
                            if(lAppId != 0)
                            {
                                mAGManager.setAppId(lAppId);
                                mAGManager.setAppType(AppType.valueOf(lAppType));
                            }
                            break;
                        }

                        case Constants.DB_OS_UPDATE_REQ:
                        {
                            // Hands over the raw bundle, so the callback does its own parsing of
                            // selected_result and request_id.
                            if(this.mDatabaseCallBackInterface != null)
                                this.mDatabaseCallBackInterface.onSuccessData(pResultData);
                            break;
                        }
                    }
                }
                catch(JSONException e)
                {
                    Log.d(TAG, "EXCEPTION IN DATABASE RECEIVE RESULT: "+e.toString());
                }

                break;
            }
            // The failure bundle is read only for its Intent.EXTRA_TEXT message; nothing is
            // forwarded to the callback or to AGManager.
            case DatabaseManagerIntentService.STATUS_ERROR:
            {
                //Only displays the error
                String error = pResultData.getString(Intent.EXTRA_TEXT);
                Log.e(TAG, "DATABASE ERROR: "+error);

                break;
            }
        }
    }


    /**
     * This method establishes a connection with AGManager service.
     */
    ServiceConnection mConnection = new ServiceConnection()
    {
        // Runs on the main thread after bindService; the cast requires AGManager to return an
        // AGManagerBinder from its bind.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mAGManagerBounded = true;
            mAGManager = ((AGManager.AGManagerBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process ends unexpectedly; the binding stays
            // registered, and onServiceConnected fires again if the service restarts.
            mAGManagerBounded = false;
            mAGManager = null;
        }
    };


    /**
     * Left empty because tables are created later through onCreateTable and the intent service,
     * not when the helper first opens the file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * With DATABASE_VERSION fixed at 1 this is not reached; if the version is raised, existing
     * tables are left as they are unless code is added here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
