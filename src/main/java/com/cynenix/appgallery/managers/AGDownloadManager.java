/*
 * Downloads application packages through the Android DownloadManager and reports each step to the
 * AGManager service. The constructor registers a receiver for download-complete broadcasts and
 * binds to AGManager. Once that binding connects, startDownload enqueues a request and hands
 * AGManager the pair of app id and download id. One second later, on a worker thread, it marks the
 * app as downloading in the process queue table. When the system broadcasts a completion, the
 * receiver looks up that download's status and forwards successful ones to AGManager.
 * getDownloadProgress, cancelDownload and isValidDownloadReference query or act on a download by
 * its reference id.
 */
package com.cynenix.appgallery.managers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.cynenix.appgallery.database.ProcessQueueTable;
import com.cynenix.appgallery.enums.AppStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AGDownloadManager {

    private static final String TAG = AGDownloadManager.class.getSimpleName();
    /**
     * Static, so every instance and the static getDownloadProgress share the DownloadManager
     * stored by the most recent constructor; getDownloadProgress needs at least one instance to
     * have been created first.
     */
    private static DownloadManager mDownloadManager = null;
    private Context mContext = null;
    /**
     * Set only when the service connection completes; updateDownloadId and the completion receiver
     * call through it, so they need the binding to have connected first.
     */
    private AGManager mAGManager = null;
    /**
     * Tracks the binding so that cancelDownload unbinds at most once.
     */
    private boolean mAGManagerBounded = false;

    public AGDownloadManager(Context pContext) {
        mContext = pContext;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        IntentFilter lDownloadFilter = new IntentFilter();
        lDownloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // onComplete receives every download-complete broadcast and looks up the id carried in
        // each one.
        mContext.registerReceiver(onComplete, lDownloadFilter);

        Intent lIntent = new Intent(mContext, AGManager.class);
        // BIND_AUTO_CREATE starts AGManager if it is not running; the binder arrives later in
        // mConnection, not during this call.
        mContext.bindService(lIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    // When the service is connected we get the service instance as binder
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            mAGManagerBounded = true;
            // The cast holds only for AGManager's own local binder; the service instance it yields
            // is kept for the download callbacks.
            mAGManager = ((AGManager.AGManagerBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Drops the service reference when the connection is lost.
            mAGManagerBounded = false;
            mAGManager = null;
        }
    };

    // starts the download for the given app
    void startDownload(int pAppId, String pAppName, String pApkName, String pAppUrl) {
        try {
            // A null or empty URL enqueues nothing and sends no callback; it is only logged.
            if (pAppUrl != null && !pAppUrl.isEmpty()) {
                Log.d(TAG, "AG DOWNLOAD MANAGER START DOWNLOAD");
                // get the url of the app to be downloaded.
                Uri lUri = Uri.parse(pAppUrl);
                // The request takes the URL as parsed, with no check of its scheme or form.
                DownloadManager.Request request = new DownloadManager.Request(lUri);
                // Allow download over wifi and mobile networks
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                // Prevent Download in Roaming
                request.setAllowedOverRoaming(false);
                // Set Title
                request.setTitle(pAppName);
                // set download location in the external public storage
                request.setDestinationInExternalPublicDir("/", pApkName);
                Log.i(TAG, "/");
                // return unique download reference ID to each download request.
                long lDownloadId = mDownloadManager.enqueue(request);

                // Negative app ids still download, but they skip the progress callback and the
                // database update, so nothing records their download id.
                if(pAppId >= 0) {
                    // inform the manager and store the download id
                    updateDownloadId(pAppId, lDownloadId);
                }
                Log.d(TAG, "DOWNLOAD REFERENCE USER_ID: " + lDownloadId);
            } else {
                Log.e(TAG, "URL IS EMPTY!");
            }
        } catch (SecurityException e) {
            // A SecurityException while building or enqueuing the request abandons the download
            // with no callback to AGManager.
            Log.e(TAG, e.toString());
        }
    }

    // called after the download has been added to the download manager
    private void updateDownloadId(final int pAppId, final long pDownloadId) {
        // A one-entry map, e.g. app 7 with download 42 becomes {7=42}, handed to AGManager
        // synchronously before the database write.
        Map<Integer, Long> lDownloadDetails = new HashMap<>();
        lDownloadDetails.put(pAppId, pDownloadId);
        mAGManager.onDownloadProgress(lDownloadDetails);

        // The database update runs on a new thread after a one-second pause, so the status row
        // lags the enqueue by at least that long and the caller is never blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // sleep the thread temporary for start the download and status to be updated
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // If interrupted, the pause is cut short and the record is still written.
                    Log.e(TAG, e.toString());
                }

                // Add downloading status to the database
                ContentValues lValues = new ContentValues();
                lValues.put("app_status", String.valueOf(AppStatus.DOWNLOADING));
                lValues.put("download_id", String.valueOf(pDownloadId));

                // The where clause is built by appending the integer id, e.g. app_id=7, so no
                // selection arguments are needed.
                String lSelection = "app_id=" + pAppId;

                // update app status as downloading in database
                ProcessQueueTable.updateRecord(lValues, lSelection, null);
            }
        }).start();
    }

    // will be called when any download is complete.
    private BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context pContext, Intent pIntent) {

            if (pIntent != null) {
                // get the download reference id
                Long lDownloadId = pIntent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                DownloadManager.Query lQuery = new DownloadManager.Query();
                // filter download reference id
                lQuery.setFilterById(lDownloadId);
                // OR-ing all five status flags lets the query match a download in any state, so
                // the cursor is empty only when no download has this id.
                lQuery.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
                Cursor lCursor = mDownloadManager.query(lQuery);

                // only check the status if the cursor has data
                if (lCursor.moveToFirst()) {
                    // check the downloaded data for successful download
                    int lStatus = lCursor.getInt(lCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (lStatus) {
                        // Paused, pending, running and failed downloads are ignored; only a
                        // successful one reaches AGManager.
                        case DownloadManager.STATUS_PAUSED:
                            break;
                        case DownloadManager.STATUS_PENDING:
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            break;
                        case DownloadManager.STATUS_FAILED:
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Log.d(TAG, "DOWNLOAD STATUS SUCCESSFUL");

                            if (lDownloadId >= 0) {
                                // if download is successful,notify callback to manager.
                                mAGManager.onDownloadComplete(lDownloadId);
                            }
                            break;
                    }
                }
                // The cursor is closed whether or not it had a row.
                lCursor.close();
            } else {
                Log.e(TAG, "ERROR: DOWNLOAD COMPLETE INTENT IS NULL.");
            }
        }
    };

    // get the download progress and download details of each app in download queue
    static synchronized List<Long> getDownloadProgress(long pDownloadReferenceId) {
        long lTotalBytes = 0;
        long lDownloadedBytes = 0;
        long lDownloadProgress = 0;
        int lStatus = 0;
        // Returns [percent, downloaded bytes, total bytes], or an empty list when no download has
        // the given id.
        List<Long> lDownloadStatus = new ArrayList<>();

        DownloadManager.Query lQuery = new DownloadManager.Query();
        lQuery.setFilterById(pDownloadReferenceId);
        Cursor lCursor = mDownloadManager.query(lQuery);
        try {
            if (lCursor.moveToFirst()) {
                lStatus = lCursor.getInt(lCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                lTotalBytes = lCursor.getInt(lCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                lDownloadedBytes = lCursor.getInt(lCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                // Percent uses truncating integer division, e.g. 2,500,000 of 10,000,000 bytes
                // gives 25, and 9,999 of 10,000 gives 99; it is 0 while the total is not known.
                lDownloadProgress = lTotalBytes > 0 ? (int) ((lDownloadedBytes * 100) / lTotalBytes) : 0;
                // A successful download always reports 100, whatever the byte counts.
                if (lStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    lDownloadProgress = 100;
                }
                Log.d(TAG, "DOWNLOAD PROGRESS: " + lDownloadProgress + "%");
                Log.d(TAG, "TOTAL BYTES: " + lTotalBytes + ", DOWNLOADED BYTES: " + lDownloadedBytes);

                lDownloadStatus.add(lDownloadProgress);
                lDownloadStatus.add(lDownloadedBytes);
                lDownloadStatus.add(lTotalBytes);
            }
        } catch (CursorIndexOutOfBoundsException e) {
            // The reads come before any element is added, so after this exception the list is
            // returned empty.
            Log.e(TAG, "EXCEPTION IN GETIING DOWNLOAD PROGRESS: " + e.toString());
        } finally {
            lCursor.close();
        }
        return lDownloadStatus;
    }

    // Cancel the download from the download queue
    boolean cancelDownload(Long pDownloadReference) {
        // Returns true once a non-negative reference has been removed; a negative one removes
        // nothing and returns false.
        boolean lStatus = false;
        try {
            if (pDownloadReference >= 0) {
                mDownloadManager.remove(pDownloadReference);
                lStatus = true;
            }
            // Every call also unbinds AGManager if it is still bound, even when no download was
            // removed; nothing in this class binds again afterwards.
            if (mAGManagerBounded) {
                mContext.unbindService(mConnection);
                mAGManagerBounded = false;
            }
        } catch (UnsupportedOperationException e) {
            // An UnsupportedOperationException from remove or unbind is logged, and the status
            // reached so far is returned.
            Log.e(TAG, e.toString());
        }
        return lStatus;
    }

    // Check for the existence of the downloaded file
    public boolean isValidDownloadReference(Long downloadRefId) {
        boolean isValid = false;
        try {
            // Valid means the DownloadManager returns a file URI for the id; any exception,
            // including one from unboxing the Long, counts as invalid.
            Uri ref = mDownloadManager.getUriForDownloadedFile(downloadRefId);
            if (ref != null) {
                isValid = true;
            }
        } catch (Exception e) {
        }
        return isValid;
    }
}
