/*
 * Holds process-wide state for the app and prepares it at startup. onCreate publishes the instance
 * and sets up crash reporting, the Volley queue and the image loader. It then starts and binds the
 * AGManager service, initialises the disk image cache, creates database tables, removes leftover
 * self-update data and resets the self-update flag. Other classes reach networking through
 * getInstance().addToRequestQueue. They reach the manager service through getAGManagerService,
 * which stays null until the asynchronous binding completes and again after a disconnect.
 */
package com.cynenix.appgallery;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.database.OSUpdateTable;
import com.cynenix.appgallery.database.ProcessQueueTable;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;
import com.cynenix.appgallery.networkmanager.RequestManager;
import com.cynenix.appgallery.utils.Helper;

import io.fabric.sdk.android.Fabric;

/**
 * Application class for App Gallery to maintain application state.
 */
public class AGApplication extends Application {
    private static final String TAG = AGApplication.class.getSimpleName();

    /**
     * Assigned in onCreate; reads before that return null.
     */
    private static AGApplication mInstance = null;

    private static final Bitmap.CompressFormat DISK_IMAGE_CACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * 10 MiB, i.e. 10,485,760 bytes of disk cache.
     */
    private static final int DISK_IMAGE_CACHE_SIZE = 1024 * 1024 * 10;
    private static final int DISK_IMAGE_CACHE_QUALITY = 100;  //PNG is lossless so quality is ignored but must be provided

    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    private AGManager mAGManager;

    public static synchronized AGApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the start and bind helpers use mInstance as their context.
        mInstance = this;
        Fabric.with(this, new Crashlytics());
        initializeVolley();
        // A started service keeps running after all clients unbind, so the start is issued only
        // when no instance is listed as running.
        if (isAGManagerServiceRunning(getApplicationContext())) {
            // Do Nothing
        } else {
            startAGManagerService();
        }
        // BIND_AUTO_CREATE creates the service if needed. mAGManager is filled later in
        // onServiceConnected, not before this call returns.
        bindAGManagerService();
        createImageCache();
        createTables();
        deleteSelfUpdateEntries();
        resetSelfUpdatePreference();
    }

    /**
     * Method to initialize volley and get instance for network request queue.
     */
    private void initializeVolley() {
        RequestManager.init(this);
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mImageLoader = ImageCacheManager.getInstance().getImageLoader();
    }

    /**
     * Method to reset self update status.
     */
    private void resetSelfUpdatePreference() {
        Log.d(TAG, "RESET SELF UPDATE PREFERENCE");
        // commit writes synchronously, so the flag is false on disk before any activity starts
        // reading it.
        SharedPreferences lSharedPreferences = getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        if (lSharedPreferences != null) {
            SharedPreferences.Editor lEditor = lSharedPreferences.edit();
            if (lEditor != null) {
                lEditor.putBoolean("agm_self_update_status", false);
                lEditor.commit();
            }
        }
    }

    private void startAGManagerService() {
        Intent intent = new Intent(mInstance, AGManager.class);
        mInstance.startService(intent);
        Log.i(TAG, "START AG MANAGER SERVICE.");
    }

    private void bindAGManagerService() {
        Intent lIntent = new Intent(mInstance, AGManager.class);
        mInstance.bindService(lIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for the in-process binder AGManager returns; any other binder
            // type throws ClassCastException.
            mAGManager = ((AGManager.AGManagerBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called when the service's process is lost; callers of getAGManagerService then see
            // null until a reconnect.
            mAGManager = null;
        }
    };

    public AGManager getAGManagerService() {
        return mAGManager;
    }

    /**
     * Helper method to initialize image cache
     */
    private void createImageCache() {

        ImageCacheManager.getInstance().init(this, this.getPackageCodePath(),
                DISK_IMAGE_CACHE_SIZE, DISK_IMAGE_CACHE_COMPRESS_FORMAT, DISK_IMAGE_CACHE_QUALITY);
    }

    /**
     * Method to get image loader
     */
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Method to get request queue for volley network requests.
     */
    public RequestQueue getRequestQueue() {
        // Lazy fallback, so the queue also exists if this is reached before initializeVolley.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Method to add request to volley request queue.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // VolleyLog.d prints only when Volley's debug logging is enabled.
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    /**
     * Always tags with the class simple name, so these requests are cancelled together by passing
     * that tag.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // set the default tag
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Method to cancel pending requests.
     */
    public void cancelPendingRequests(Object tag) {
        // Nothing to cancel if the queue was never created.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Method to create Tables
     */
    private void createTables() {
        try {
            // Tables are created in order; an exception in the first skips the second and is only
            // logged, so startup continues.
            ProcessQueueTable.createTable();
            OSUpdateTable.createTable();
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION IS CREATING TABLES: " + e.toString());
        }
    }

    /**
     * Method to delete self update entry from process queue table and its downloaded file.
     */
    private void deleteSelfUpdateEntries() {
        try {
            // Per the method's purpose, app_id 0 marks the self-update entry; its download is
            // stored as "0.apk" under APP_LOCATION.
            ProcessQueueTable.deleteRecord("app_id=0", null);
            Helper.deleteFile(Constants.APP_LOCATION + "0.apk");
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION IS CREATING TABLES: " + e.toString());
        }
    }

    /**
     * Method for checking whether the app gallery manager service is running or not.
     */
    protected boolean isAGManagerServiceRunning(Context pContext) {
        ActivityManager manager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no limit on the number of services returned. On newer Android
        // versions only the caller's own services are listed, which still includes AGManager.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AGManager.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        Log.i(TAG, "AG MANAGER SERVICE ALREADY RUNNING.");
        return false;
    }
}
