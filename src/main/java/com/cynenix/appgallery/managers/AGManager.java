/*
 * Coordinates the download, install, update, uninstall and open steps for gallery apps, and
 * reports installs, updates and uninstalls to the server. A download starts by writing a queue row
 * through ProcessQueueTable and handing the URL to AGDownloadManager. A 500 ms polling loop on a
 * Handler then feeds progress to StateMachineManager until the download reports 100 or is
 * cancelled. Install, update and uninstall are carried out by MxManager, which calls back into the
 * matching on...Complete method; these delete the APK and the queue row and post the result to the
 * server. The service also registers the device with Pushy once and posts device details. It
 * stores the outcome in the "AppGalleryPreference" shared preferences so that later starts skip
 * registration.
 */
package com.cynenix.appgallery.managers;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.activity.AppDetailsActivity;
import com.cynenix.appgallery.activity.MarketplaceActivity;
import com.cynenix.appgallery.activity.MyAppsActivity;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.constants.NetworkRequestConstants;
import com.cynenix.appgallery.database.ProcessQueueTable;
import com.cynenix.appgallery.enums.AppStatus;
import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.enums.Command;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.AGManagerInterface;
import com.cynenix.appgallery.interfaces.WebServiceCallBackInterface;
import com.cynenix.appgallery.networkmanager.WebServiceManager;
import com.cynenix.appgallery.utils.Helper;

import java.util.List;
import java.util.Map;

import me.pushy.sdk.Pushy;

import org.json.JSONException;
import org.json.JSONObject;

public class AGManager extends Service implements AGManagerInterface, WebServiceCallBackInterface {

    private Context mContext = null;
    private SessionManager mSessionManager = null;
    private AGDownloadManager mAGDownloadManager = null;
    private StateMachineManager mStateMachineManager = null;
    private NetworkChangeManager mNetworkChangeManager = null;
    private MxManager mMxManager = null;
    /**
     * Set to true by onDownloadComplete and passed as the flag to setInstallStartState and
     * setUpdateStartState; nothing in this class sets it back to false.
     */
    private boolean mDownloadStatus = false;
    private Handler mDownloadHandler = null;
    /**
     * True while a LoadDownloadProgress poll is running or scheduled. The runnable sets it, and
     * stopRepeatingTask or a polling exception clears it. Cancel and complete read it to decide
     * whether to stop polling.
     */
    boolean mIsHandlerRunning = false;
    /**
     * Download id and app id of the most recent progress callback; when no id is passed in,
     * onCancelDownload and onDownloadComplete fall back to these values.
     */
    private long mDownloadId = 0;
    private int mAppId = 0;

    // PUSHY
    private static String m_PushyRegistrationID = "0";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private AppType mAppType;
    private AGApplication mAGApplication = AGApplication.getInstance();


    private final String TAG = AGManager.class.getSimpleName();

    /**
     * Returned from onBind; a client in the same process casts it to AGManagerBinder and calls
     * getService to reach this instance directly.
     */
    private final IBinder mBinder = new AGManagerBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {

        mContext = getApplicationContext();
        mAGDownloadManager = new AGDownloadManager(mContext);
        mMxManager = new MxManager(mContext);
        mSessionManager = SessionManager.getInstance();
        mStateMachineManager = StateMachineManager.getInstance();
        mNetworkChangeManager = NetworkChangeManager.getInstance();

        // Pushy registration is attempted at creation only when a connection exists; otherwise
        // setNetworkState retries it once the network comes back.
        if (Helper.isInternetConnected(mContext)) {

            if (mAGApplication != null) {
                mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
            }
            if (mSharedPreferences != null) {
                String lPushyStatus = mSharedPreferences.getString("pushy_success_status", "");
                Log.d(TAG, "PUSHY STATUS : " + lPushyStatus);
                // Any stored value other than "ag_success", including the empty default on first
                // run, starts registration again.
                if (!lPushyStatus.equals("ag_success")) {
                    requestPushyRegistration();
                }
            }

        }

    }

    @Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
        Log.d(TAG, "ON START COMMAND! AG MANAGER SERVICE STARTED SUCCESSFULLY: " + pIntent);
        // START_STICKY makes the system recreate the service after it is killed, and then it
        // delivers a null intent, so the logged intent may be null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
    }


/*========================================================================================================
                                        APPLICATION DOWNLOAD
==========================================================================================================*/

    @Override
    public void onDownloadStart(Command pCommand, int pAppId, String pAppName, String pApkName,
                                String pAppUrl, String pBundleId, AppType pAppType) {

        Log.d(TAG, "ON DOWNLOAD START! COMMAND: " + pCommand + ", APP ID: " + pAppId + ", APP NAME: " + pAppName + ", APK NAME: " + pApkName
                + ", APP URL: " + pAppUrl + ", APP TYPE: " + pAppType);

        // The queue row is written with status STARTED and download_id 0 before the download
        // starts. Lookups by download_id therefore find nothing until another component stores the
        // real id.
        ContentValues lValues = new ContentValues();

        lValues.put("app_id", pAppId);
        lValues.put("app_type", String.valueOf(pAppType));
        lValues.put("app_status", String.valueOf(AppStatus.STARTED));
        lValues.put("app_url", pAppUrl);
        lValues.put("bundle_id", pBundleId);
        lValues.put("data_file_url", "");
        lValues.put("download_id", 0);
        lValues.put("command", String.valueOf(pCommand));

        ProcessQueueTable.insertRecord(lValues);

        // Removes any APK left from an earlier attempt under the same name, so the new download
        // does not collide with a stale file.
        Helper.deleteFile(Constants.APP_LOCATION + pApkName);

        mAGDownloadManager.startDownload(pAppId, pAppName, pApkName, pAppUrl);
    }

    @Override
    public void onDownloadProgress(Map<Integer, Long> pDownloadDetails) {

        Log.d(TAG, "ON DOWNLOAD PROGRESS! DOWNLOAD DETAILS: " + pDownloadDetails.toString());

        // Each entry maps an app id to its download id. Negative ids are skipped. For a valid id,
        // the entry replaces the stored app and download id and starts a fresh poll, so with
        // several entries only the last one's ids remain stored.
        for (Map.Entry<Integer, Long> entry : pDownloadDetails.entrySet()) {
            int lAppId = entry.getKey();

            long lDownloadId = entry.getValue() ;
            Log.d(TAG, "APP ID: " + lAppId + " AND DOWNLOAD ID: " + lDownloadId);

            if (lDownloadId >= 0) {
                setAppId(lAppId);
                setDownloadId(lDownloadId);

                // The Handler is created on the calling thread's looper, and the runnable checks
                // that it is non-null before rescheduling itself; stopRepeatingTask nulls it to
                // end the loop.
                mDownloadHandler = new Handler();
                startRepeatingTask(lAppId, lDownloadId);
            }
        }
    }


    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int pAppId) {
        this.mAppId = pAppId;
    }

    public AppType getAppType() {
        return mAppType;
    }

    public void setAppType(AppType pAppType) {
        this.mAppType = pAppType;
    }


    public long getDownloadId() {
        return mDownloadId;
    }

    public void setDownloadId(long pDownloadId) {
        this.mDownloadId = pDownloadId;
    }


    public void requestDownloadId(int pAppId, int pRequestId) {
        Log.d(TAG, "REQUEST DOWNLOAD ID! APP ID: " + pAppId + " AND REQUEST ID: " + pRequestId);
        String[] lProjection = {
                "app_id",
                "app_status",
                "download_id"
        };

        // The id is concatenated straight into the WHERE clause; no result is returned here, only
        // the request id is handed to ProcessQueueTable.
        String lSelection = "app_id=" + pAppId;

        ProcessQueueTable.selectRecord(lProjection, lSelection, null, null, pRequestId);
    }

    public void requestAllDownloadId(int pRequestId) {
        Log.d(TAG, "REQUEST ALL DOWNLOAD ID! REQUEST ID: " + pRequestId);
        String[] lProjection = {
                "app_id",
                "app_status",
                "download_id"
        };

        // Matches every queue row whose status is DOWNLOADING, whatever its app.
        String lSelection = "app_status='" + AppStatus.DOWNLOADING + "'";

        ProcessQueueTable.selectRecord(lProjection, lSelection, null, null, pRequestId);
    }

    public void startRepeatingTask(int pAppId, long pDownloadId) {
        mDownloadProgressRunnable = new LoadDownloadProgress(pAppId, pDownloadId);
        // The first poll runs synchronously on the calling thread; later polls are posted every
        // 500 ms by the runnable itself through mDownloadHandler.
        mDownloadProgressRunnable.run();
        Log.d(TAG, "START REPEATING TASK: " + mDownloadProgressRunnable.toString());

    }

    public void stopRepeatingTask() {
        if (mDownloadHandler != null) {
            // Drops any pending poll of the current runnable; the field is nulled too, so a poll
            // that is already running will not reschedule itself.
            mDownloadHandler.removeCallbacks(mDownloadProgressRunnable);
            mIsHandlerRunning = false;
            mDownloadHandler = null;
            Log.d(TAG, "STOP REPEATING TASK: " + mDownloadProgressRunnable.toString());
        }
    }


    private Runnable mDownloadProgressRunnable = null;

    /**
     * One polling step for a single download. It reads the progress list for its download id and
     * forwards it to StateMachineManager. It reposts itself while the first value is below 100 and
     * stops polling once it reaches 100.
     */
    class LoadDownloadProgress implements Runnable {
        final int mAppId;
        final long mDownloadId;

        LoadDownloadProgress(int pAppId, long pDownloadId) {
            this.mAppId = pAppId;
            this.mDownloadId = pDownloadId;
        }

        @Override
        public void run() {
            try {
                mIsHandlerRunning = true;
                List<Long> lDownloadStatus;
                lDownloadStatus = AGDownloadManager.getDownloadProgress(mDownloadId);
                // Without a handler or state machine, or when the progress list is empty, the poll
                // ends quietly; mIsHandlerRunning stays true in that case.
                if (mStateMachineManager != null && mDownloadHandler != null && lDownloadStatus.size() > 0) {
                    long lDownloadProgress = lDownloadStatus.get(0);
                    // For example, a first value of 45 forwards the state and polls again in 500
                    // ms; a value of 100 stops the loop without forwarding the final state.
                    if (lDownloadProgress < 100) {
                        mStateMachineManager.setDownloadProgressState(lDownloadStatus, mAppId);
                        mDownloadHandler.postDelayed(this, 500);
                    } else {
                        stopRepeatingTask();
                    }
                    Log.d(TAG, "DOWNLOAD PROGRESS: " + lDownloadProgress);
                }
            } catch (Exception pException) {
                Log.e(TAG, "EXCEPTION IN LOAD DOWNLOAD PROGRESS: " + pException.toString());
                mIsHandlerRunning = false;
            }
        }
    }

    @Override
    public void onDownloadComplete(long pDownloadId) {
        Log.d(TAG, "ON DOWNLOAD COMPLETE! DOWNLOAD ID: " + pDownloadId);
        if (pDownloadId >= 0) {
            // Polling is stopped here only if no poll is marked as running; a running poll ends by
            // itself when its progress reaches 100.
            mDownloadStatus = true;

            if (!mIsHandlerRunning) {
                stopRepeatingTask();
            }


            String[] lProjection = {
                    "app_id",
                    "app_type",
                    "bundle_id",
                    "app_url",
                    "command"
            };

            String lSelection = "download_id=" + pDownloadId;
            // Looks up the queue row of the finished download by download_id; the row's data is
            // not read here, only the request id travels with the query.
            ProcessQueueTable.selectRecord(lProjection, lSelection, null, null, Constants.DB_INSTALL_UPDATE_REQ);

            // The completion is reported for the app id stored by the latest progress callback,
            // when that callback named this download.
            if (pDownloadId == getDownloadId())
                mStateMachineManager.setDownloadCompleteState(true, getAppId());
        }
    }


    @Override
    public void onCancelDownload(int pAppId, long pDownloadId) {

        // With no usable id from the caller, and none stored for this app, the app's download id
        // is queried again with request id 5001 instead of cancelling now.
        if (pDownloadId <= 0 && (getDownloadId() <= 0 || getAppId() != pAppId)) {
            Log.d(TAG, "ON CANCEL DOWNLOAD! DOWNLOAD ID: " + pDownloadId);
            requestDownloadId(pAppId, Constants.DB_CANCEL_DOWNLOAD_REQ);
        } else {
            // Prefers the caller's id when positive. For example, pDownloadId 0 with a stored id
            // of 42 for this app cancels download 42.
            long lDownloadId = ((pDownloadId > 0) ? pDownloadId : getDownloadId());
            Log.d(TAG, "ON CANCEL DOWNLOAD! DOWNLOAD ID: " + lDownloadId);


            if (mIsHandlerRunning) {
                stopRepeatingTask();
            }

            // The queue row and the cancel state change only when AGDownloadManager confirms the
            // cancel; otherwise the id is queried again.
            boolean lCancelStatus = mAGDownloadManager.cancelDownload(lDownloadId);

            if (lCancelStatus) {
                ProcessQueueTable.deleteRecord("download_id=" + lDownloadId, null);

                mStateMachineManager.setCancelDownloadState(true, pAppId);
            } else {
                requestDownloadId(pAppId, Constants.DB_CANCEL_DOWNLOAD_REQ);
            }
        }
    }
    /*========================================================================================================
                                            APPLICATION INSTALL
    ==========================================================================================================*/


    @Override
    public void onInstallStart(AppInfo pAppInfo) {
        Log.d(TAG, "ON INSTALL START! APP ID: " + pAppInfo.getAppId() + " AND APK NAME: " + pAppInfo.getApkName());

        // Without an APK name there is nothing to install, so the call does nothing and no state
        // is reported.
        if (pAppInfo.getApkName() == null) {
            return;
        }
        if (pAppInfo.getApkName().isEmpty()) {
            return;
        }
        // Install starts only if the downloaded file exists under Constants.APP_LOCATION; a
        // missing file ends the call with no state change.
        if (Helper.checkFile(Constants.APP_LOCATION + pAppInfo.getApkName())) {
            mMxManager.onInstallApplication(pAppInfo);

            // Passes mDownloadStatus, which is true once any download has completed in this
            // service.
            mStateMachineManager.setInstallStartState(mDownloadStatus, pAppInfo.getAppId());
        }
    }

    @Override
    public void onInstallProgress(int pAppId) {
        mStateMachineManager.setInstallProgressState(true, pAppId);
    }

    @Override
    public void onInstallComplete(boolean pStatus, AppInfo pAppInfo, Map<String, String> pMxResponse) {

        if (pAppInfo != null) {

            Log.d(TAG, "ON INSTALL COMPLETE! APP ID: " + pAppInfo.getAppId() + " AND APK NAME: " + pAppInfo.getApkName());

            // Get bundle id and command
            String[] lProjection = {
                    "bundle_id",
                    "command"
            };

            String lSelection = "app_id=" + pAppInfo.getAppId();
            // Queries the bundle id and command of the app's queue row before that row is deleted
            // below.
            ProcessQueueTable.selectRecord(lProjection, lSelection, null, null, Constants.DB_OPEN_REQ);


            // Only a successful install is reported to the server, with the "installed" status,
            // which selects SEND_APP_DETAILS_URL.
            if (pStatus) {
                sendAppDetails(pAppInfo.getAppType(), pAppInfo.getBundleId(), "installed");
            }

            Log.d(TAG, "DONT DELETE FILE");
            // The APK and the queue row are removed whether or not the install succeeded.
            Helper.deleteFile(Constants.APP_LOCATION + pAppInfo.getApkName());
            // deleteRecord removes the row one second later on another thread, so it still exists
            // when this method returns.
            deleteRecord(pAppInfo.getAppId());
            mStateMachineManager.setInstallCompleteState(pStatus, pAppInfo.getAppId(), pMxResponse);
        }
    }



    /*========================================================================================================
                                                APPLICATION UPDATE
    ==========================================================================================================*/

    @Override
    public void onUpdateStart(AppInfo pAppInfo) {
        Log.d(TAG, "ON UPDATE START! APP ID: " + pAppInfo.getAppId() + " AND APK NAME: " + pAppInfo.getApkName());

        if (pAppInfo.getApkName() == null) {
            return;
        }

        if (pAppInfo.getApkName().isEmpty()) {
            return;
        }

        // Same guards as install: the update runs only when the APK file is present.
        if (Helper.checkFile(Constants.APP_LOCATION + pAppInfo.getApkName())) {

            mMxManager.onUpdateApplication(pAppInfo);

            mStateMachineManager.setUpdateStartState(mDownloadStatus, pAppInfo.getAppId());
        }
    }

    @Override
    public void onUpdateProgress(int pAppId) {
        mStateMachineManager.setUpdateProgressState(true, pAppId);
    }

    @Override
    public void onUpdateComplete(boolean pStatus, AppInfo pAppInfo, Map<String, String> pMxResponse) {

        if (pAppInfo != null) {
            Log.d(TAG, "ON UPDATE COMPLETE! APP ID: " + pAppInfo.getAppId() + " AND APK NAME: " + pAppInfo.getApkName());

            // Get bundle id and command
            String[] lProjection = {
                    "bundle_id", "command"
            };

            String lSelection = "app_id=" + pAppInfo.getAppId();
            // Same lookup as after an install, issued before the queue row is removed.
            ProcessQueueTable.selectRecord(lProjection, lSelection, null, null, Constants.DB_OPEN_REQ);

            if (pStatus) {
                // A successful update is reported with "updated", which uses the same endpoint as
                // "installed".
                sendAppDetails(pAppInfo.getAppType(), pAppInfo.getBundleId(), "updated");
            }
            Helper.deleteFile(Constants.APP_LOCATION + pAppInfo.getApkName());
            deleteRecord(pAppInfo.getAppId());
            mStateMachineManager.setUpdateCompleteState(pStatus, pAppInfo.getAppId(), pMxResponse);
        }
    }

    // Removes the queue record of the app after a short delay
    private void deleteRecord(final int pAppId) {
        // The one-second pause runs on a new thread each call; an interrupt is logged and the
        // delete still happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException pException) {
                    Log.e(TAG, pException.toString());
                }
                ProcessQueueTable.deleteRecord("app_id=" + pAppId, null);
            }
        }).start();
    }


    /*========================================================================================================
                                                    APPLICATION OPEN
    ==========================================================================================================*/

    @Override
    public void onOpen(String pBundleId) {
        Log.d(TAG, "ON OPEN! BUNDLE ID: " + pBundleId);

        if (pBundleId == null) {
            return;
        }

        if (pBundleId.isEmpty()) {
            return;
        }

        // getLaunchIntentForPackage returns null for packages that are not installed or have no
        // launcher activity, and then nothing is started.
        Intent intent = getPackageManager().getLaunchIntentForPackage(pBundleId);
        if (intent != null) {
            startActivity(intent);
        }
    }

        /*========================================================================================================
                                                    APPLICATION UNINSTALL
        ==========================================================================================================*/

    @Override
    public void onUninstallStart(AppInfo pAppInfo) {
        Log.d(TAG, "ON UNINSTALL START! BUNDLE ID: " + pAppInfo.getBundleId());

        if (pAppInfo.getBundleId() == null) {
            return;
        }

        if (pAppInfo.getBundleId().isEmpty()) {
            return;
        }

        // MxManager reports the result later through onUninstallComplete.
        mMxManager.onUninstallApplication(pAppInfo);
    }

    @Override
    public void onUninstallComplete(boolean pStatus, AppInfo pAppInfo, Map<String, String> pMxResponse) {

        if (pAppInfo != null) {

            Log.d(TAG, "ON UNINSTALL COMPLETE! BUNDLE ID: " + pAppInfo.getBundleId());

            // The package manager's view decides the state: if the package is still present the
            // uninstall is reported as failed, whatever pStatus says.
            if (Helper.isAppInstalled(pAppInfo.getBundleId())) {
                mStateMachineManager.setUninstallState(false, pAppInfo.getAppId(), pMxResponse);
            } else {
                mStateMachineManager.setUninstallState(true, pAppInfo.getAppId(), pMxResponse);

                // The server hears of the uninstall only when the package is gone and MxManager
                // also reported success.
                if (pStatus) {
                    sendAppDetails(pAppInfo.getAppType(), pAppInfo.getBundleId(), "uninstall");
                }
            }
        }
    }


    /*========================================================================================================
                                            SENDING APP DETAILS TO SERVER
    ==========================================================================================================*/
    public void sendAppDetails(String pAppType, String pBundleId, String pStatus) {

        // Offline, nothing is sent and nothing is queued for later.
        if (Helper.isInternetConnected(mContext)) {

            JSONObject lSendAppDetailsJObj = new JSONObject();

            String lVersionName = Helper.getAppVersionName(pBundleId);

            String lAppDetailsUrl = "";

            // "installed" and "updated" post to SEND_APP_DETAILS_URL, and "uninstall" posts to
            // SEND_UNINSTALL_URL. Any other status leaves the URL empty, and the request is
            // skipped below.
            if (pStatus.equalsIgnoreCase("installed") || pStatus.equalsIgnoreCase("updated")) {
                lAppDetailsUrl = Constants.SEND_APP_DETAILS_URL;
            } else if (pStatus.equalsIgnoreCase("uninstall")) {
                lAppDetailsUrl = Constants.SEND_UNINSTALL_URL;
            }

            try {
                lSendAppDetailsJObj.put("token", mSessionManager.getAuthenticationToken());
                lSendAppDetailsJObj.put("uuid", Build.SERIAL);
                lSendAppDetailsJObj.put("app_type", pAppType);
                lSendAppDetailsJObj.put("bundle_id", pBundleId);
                // The version comes from the installed package; when it cannot be read, "1.0" is
                // sent instead.
                if (lVersionName != null && !lVersionName.isEmpty()) {
                    lSendAppDetailsJObj.put("app_version", lVersionName);
                } else {
                    lSendAppDetailsJObj.put("app_version", "1.0");
                }
                lSendAppDetailsJObj.put("status", pStatus);
                Log.d(TAG, "SEND APP DETAILS: BUNDLE ID: " + pBundleId + ", STATUS: " + pStatus);
            } catch (JSONException e) {
                Log.e(TAG, "EXCEPTION IN SENDING APP DETAILS: " + e.toString());
            }

            if (!lAppDetailsUrl.isEmpty()) {
                // The response is delivered to this class's onSuccess or onFailure with request id
                // 1013.
                new WebServiceManager(mContext).getServerResponse(Request.Method.POST, lAppDetailsUrl, NetworkRequestConstants.SEND_APP_DETAILS_REQ, lSendAppDetailsJObj, this);
            }
        }
    }

    /**
     * Same as sendAppDetails, except that the version is given by the caller instead of read from
     * the installed package.
     */
    public void sendAppDetailsWithVersion(String pAppType, String pBundleId, String pStatus, String pVersion) {

        if (Helper.isInternetConnected(mContext)) {

            JSONObject lSendAppDetailsJObj = new JSONObject();


            String lAppDetailsUrl = "";

            if (pStatus.equalsIgnoreCase("installed") || pStatus.equalsIgnoreCase("updated")) {
                lAppDetailsUrl = Constants.SEND_APP_DETAILS_URL;
            } else if (pStatus.equalsIgnoreCase("uninstall")) {
                lAppDetailsUrl = Constants.SEND_UNINSTALL_URL;
            }

            try {
                lSendAppDetailsJObj.put("token", mSessionManager.getAuthenticationToken());
                lSendAppDetailsJObj.put("uuid", Build.SERIAL);
                lSendAppDetailsJObj.put("app_type", pAppType);
                lSendAppDetailsJObj.put("bundle_id", pBundleId);
                if (pVersion != null && !pVersion.isEmpty()) {
                    lSendAppDetailsJObj.put("app_version", pVersion);
                } else {
                    lSendAppDetailsJObj.put("app_version", "1.0");
                }
                lSendAppDetailsJObj.put("status", pStatus);
                Log.d(TAG, "SEND APP DETAILS: BUNDLE ID: " + pBundleId + ", STATUS: " + pStatus);
            } catch (JSONException e) {
                Log.e(TAG, "EXCEPTION IN SENDING APP DETAILS: " + e.toString());
            }

            if (!lAppDetailsUrl.isEmpty()) {
                new WebServiceManager(mContext).getServerResponse(Request.Method.POST, lAppDetailsUrl, NetworkRequestConstants.SEND_APP_DETAILS_REQ, lSendAppDetailsJObj, this);
            }
        }
    }

    public void validateOSUpdate(String pCommand) {
        // A MANIFEST command broadcasts a verify request for DeviceManifest.xml, and a PACKAGE
        // command broadcasts one for FullPackageUpdate.zip. Any other command does nothing, and a
        // null command throws.
        if (pCommand.equalsIgnoreCase(String.valueOf(Command.MANIFEST))) {

            // Removes the queue row stored under app id 0, which a later system-update download
            // needs free.
            deleteRecord(0);

            Intent i = new Intent("com.symbol.intent.action.VERIFY_PACKAGE");
            i.putExtra("file", Constants.APP_LOCATION + "DeviceManifest.xml");

            sendBroadcast(i);


        } else if (pCommand.equalsIgnoreCase(String.valueOf(Command.PACKAGE))) {

            // Removes the queue row stored under app id 0 after the usual one-second delay, then
            // clears the os_update_downloading flag.
            deleteRecord(0);

            SharedPreferences lSharedPreferences = AGApplication.getInstance().
                    getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);

            SharedPreferences.Editor lEditor = lSharedPreferences.edit();

            lEditor.remove("os_update_downloading");
            lEditor.apply();

            Intent i = new Intent("com.symbol.intent.action.VERIFY_UPDATE_PACKAGE");
            i.putExtra("file", Constants.APP_LOCATION + "FullPackageUpdate.zip");

            sendBroadcast(i);

        }
    }

    public void showSelfUpdateDialog(String pAgFileName, String pAgFileUrl) {

        try {
            Log.d(TAG, "SHOW SELF UPDATE DIALOG:");

            if (mAGApplication != null) {
                mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
            }

            // The dialog is built from the service context, so it needs the TYPE_SYSTEM_ALERT
            // window type set below. A window failure at show() is caught as BadTokenException.
            AlertDialog.Builder lAlertBuilder = new AlertDialog.Builder(this);
            lAlertBuilder.setMessage(R.string.self_update_dialog_message);
            lAlertBuilder.setPositiveButton(R.string.self_update_dialog_yes_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Yes, No and cancel all clear the pending self-update flag, file name and
                    // file URL, so the prompt is not kept for a later time.
                    if (mSharedPreferences != null) {
                        mEditor = mSharedPreferences.edit();
                        if (mEditor != null) {
                            mEditor.putBoolean("agm_self_update_status", false);

                            mEditor.putString("agm_filename", "");
                            mEditor.putString("agm_fileurl", "");

                            mEditor.commit();
                        }
                    }

                    // Yes downloads the new gallery APK through the normal download path, with app
                    // id 0, Command.UPDATE and AppType.NONE.
                    onDownloadStart(Command.UPDATE, 0, pAgFileName, Helper.getNewApkName(0),
                            pAgFileUrl, "com.cynenix.appgallery", AppType.NONE);

                    dialog.cancel();
                }
            });
            lAlertBuilder.setNegativeButton(R.string.self_update_dialog_no_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    if (mSharedPreferences != null) {
                        mEditor = mSharedPreferences.edit();
                        if (mEditor != null) {
                            mEditor.putBoolean("agm_self_update_status", false);

                            mEditor.putString("agm_filename", "");
                            mEditor.putString("agm_fileurl", "");

                            mEditor.commit();
                        }
                    }

                    dialog.cancel();
                }
            });

            AlertDialog lAlert = lAlertBuilder.create();
            lAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            lAlert.setCanceledOnTouchOutside(false);
            lAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mSharedPreferences != null) {
                        mEditor = mSharedPreferences.edit();
                        if (mEditor != null) {
                            Log.d(TAG, "CANCEL DIALOG:");

                            mEditor.putBoolean("agm_self_update_status", false);

                            mEditor.putString("agm_filename", "");
                            mEditor.putString("agm_fileurl", "");

                            mEditor.commit();
                        }
                    }

                }
            });
            lAlert.show();
        } catch (NullPointerException | WindowManager.BadTokenException pException) {
            Log.e(TAG, "ERROR WHILE SHOWING SELF UPDATE DIALOG" + pException.toString());
        }
    }

    public void showOSUpdates() {
    }

/*========================================================================================================
                                            WEB SERVICE CALLBACK
==========================================================================================================*/

    @Override
    public void onSuccess(int pRequestID, Object pResponseObject) {
    }

    @Override
    public void onFailure(int pRequestID, AGCustomException pException) {
    }

    /*========================================================================================================
                                            NOTIFICATION CALL
==========================================================================================================*/
    public void showNotification(String pHeader, String pMessage, PendingIntent pPendingIntent) {

        // A fixed id means each new notification replaces the one shown before it.
        int lNotificationId = 55;
        // Lights blink one second on and one second off, and vibration pauses 0 ms, vibrates 400
        // ms, pauses 250 ms and vibrates 400 ms.
        NotificationCompat.Builder lBuilder = new NotificationCompat.Builder(mContext)
                .setContentIntent(pPendingIntent)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(pHeader)
                .setContentText(pMessage)
                .setLights(0xFFFF0000, 1000, 1000)
                .setVibrate(new long[]{0, 400, 250, 400})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        NotificationManager lManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        lManager.notify(lNotificationId, lBuilder.build());
    }

    public PendingIntent createAppDetailsPendingIntent(int pAppId, AppType pAppType) {

        Intent lIntent = new Intent(mContext, AppDetailsActivity.class);
        lIntent.putExtra("app_id", pAppId);
        lIntent.putExtra("app_type", pAppType);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
        // extras, so only the last app's details are opened from older notifications too.
        return PendingIntent.getActivity(mContext, 0, lIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public class AGManagerBinder extends Binder {
        public AGManager getService() {

            return AGManager.this;
        }
    }

    public void setNetworkState(boolean pStatus) {
        mNetworkChangeManager.setNetworkChangeState(pStatus);

        // Registration is retried on reconnect only when no status was ever stored; a stored
        // non-success value is retried only in onCreate.
        if (pStatus) {
            if (mAGApplication != null) {
                mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
            }
            if (mSharedPreferences != null) {
                String lpushy_success_status = mSharedPreferences.getString("pushy_success_status", "");

                Log.d(TAG, "pushy status : " + lpushy_success_status);
                if (lpushy_success_status.equalsIgnoreCase("")) {
                    requestPushyRegistration();
                }
            }
        }

    }


    private void sendDeviceInformation() {
        JSONObject lJObj = getDeviceInformation();
        if (lJObj != null) {
            try {
                Log.d(TAG, lJObj.toString());
                JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Constants.DEVICE_DATA_URL,
                        lJObj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // The reply must carry a "response" field; without it a JSONException
                            // is logged and nothing is stored.
                            String lStatus = response.getString("response");
                            if (!lStatus.equals("ag_success")) {
                                // A non-success reply stores nothing, so the data is sent again at
                                // the next start or network change.
                            } else if (lStatus.equals("ag_success")) {

                                if (mAGApplication != null) {
                                    mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
                                }
                                if (mSharedPreferences != null) {
                                    mEditor = mSharedPreferences.edit();
                                    if (mEditor != null) {
                                        // Storing "ag_success" is what makes onCreate and
                                        // setNetworkState skip registration from then on.
                                        mEditor.putString("pushy_success_status", lStatus);
                                        mEditor.commit();
                                        Log.i(TAG, "PUSHY STATUS STORED :" + lStatus);
                                    }
                                }

                            }

                            VolleyLog.v("Response:%n %response", lStatus);

                            Log.d(TAG, "DEVICE INFORMATION SENT SUCCESSFULLY: " + lJObj.toString());


                        } catch (JSONException pException) {
                            Log.e(TAG, pException.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, error.toString());
                    }
                });
                // Each attempt waits up to 15 seconds, with one retry and a backoff multiplier of
                // 1.0.
                req.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_DEFAULT_TIMEOUT_MS, Constants.VOLLEY_DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Queued on the application's shared Volley queue under the tag "1000".
                AGApplication.getInstance().addToRequestQueue(req, "1000");
            } catch (NumberFormatException pException) {
                Log.e(TAG, "EXCEPTION IN SEND DEVICE INFORMATION: " + pException.toString());
            }
        }
    }

    private JSONObject getDeviceInformation() {
        JSONObject lJObj = new JSONObject();
        try {
            lJObj.put("device_model", Build.MODEL);
            lJObj.put("device_serial", Build.SERIAL);
            lJObj.put("android_version", Build.VERSION.RELEASE);
            lJObj.put("build_number", Build.ID);
            lJObj.put("appgallery_version", Helper.getAGVersion());
            // Sends the current static registration id, which stays "0" until Pushy.register
            // returns another value.
            lJObj.put("pushy_registration_id", m_PushyRegistrationID);

        } catch (JSONException pException) {
            Log.e(TAG, pException.toString());
        }
        return lJObj;
    }

    private void requestPushyRegistration() {
        // Connectivity options and the listener are set before the background registration task
        // runs.
        Pushy.toggleDirectConnectivity(true, mContext);
        Pushy.toggleWifiPolicyCompliance(true, this);
        Pushy.listen(mContext);
        new PushyRegistration().execute();
    }

    /**
     * Created in a field initializer with the looper of the thread that builds the service.
     * Whatever message arrives, it sends the device information and removes any further pending
     * messages with the same what.
     */
    private Handler mPushyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendDeviceInformation();
            mPushyHandler.removeMessages(msg.what);
            Log.i(TAG, "SEND DEVICE INFORMATION");
        }
    };

    private class PushyRegistration extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Assign a unique token to this device
                for (int i = 0; i < 5; i++) {


                    // Tries registration up to five times and stops at the first id other than
                    // "0"; an exception ends the attempts early with the last value kept.
                    m_PushyRegistrationID = Pushy.register(mContext);

                    if (!m_PushyRegistrationID.equals("0")) {
                        break;
                    }

                }
                Log.d(TAG, "PUSHY DEVICE REGISTRATION ID: " + m_PushyRegistrationID);

            } catch (Exception pException) {
                Log.e(TAG, "PUSHY DEVICE REGISTRATION EXCEPTION: " + pException.toString());
            }

            // The device information is scheduled 60 seconds later whether or not registration
            // succeeded.
            mPushyHandler.sendEmptyMessageDelayed(1, Constants.TIME_DELAY_IN_MS);
            return null;
        }
    }

    public void showAlertForDisableMarketPlace(final boolean pMarketplaceStatus) {

        AlertDialog.Builder lAlertBuilder = new AlertDialog.Builder(this);
        // True shows the disable message and leads to MyAppsActivity on OK; false shows the enable
        // message and leads to MarketplaceActivity.
        if (pMarketplaceStatus) {
            lAlertBuilder.setMessage(R.string.disable_marketplace);
        } else {
            lAlertBuilder.setMessage(R.string.enable_marketplace);
        }

        lAlertBuilder.setNeutralButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (pMarketplaceStatus) {
                    disableMarketplaceClearStack();
                } else {
                    enableMarketplaceClearStack();
                }

                dialog.cancel();
            }
        });


        AlertDialog lAlert = lAlertBuilder.create();
        lAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        lAlert.setCanceledOnTouchOutside(false);
        // The alert can be dismissed only through its OK button, because back and outside touches
        // are disabled.
        lAlert.setCancelable(false);
        lAlert.show();

        // The "shown" flag is stored as soon as the dialog is displayed, before the user taps OK.
        if (mAGApplication != null) {
            mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        }
        if (mSharedPreferences != null) {
            mEditor = mSharedPreferences.edit();
            if (mEditor != null) {
                mEditor.putBoolean("disable_marketplace_alert_shown", true);
                mEditor.apply();
                Log.i(TAG, "disable marketplace dialog is shown");

            }
        }
    }

    public void disableMarketplaceClearStack() {
        Intent myIntent = new Intent(this, MyAppsActivity.class);
        // Clear the task and start the activity in a new one
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is required here because the activity is started from a service
        // context, not from an activity.
        startActivity(myIntent);
    }

    public void enableMarketplaceClearStack() {
        Intent myIntent = new Intent(this, MarketplaceActivity.class);
        // Clear the task and start the activity in a new one
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }
}
