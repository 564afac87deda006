/*
 * Handles push broadcasts whose action is "pushy.me": it makes sure the AGManager service is
 * running, gets hold of it through its binder, and then acts on the "operation" extra. Depending
 * on that extra it installs or updates apps, posts notifications, updates the agent itself,
 * records and fetches OS updates, or hides the marketplace. The mAGManager field is the shared
 * state: it is filled either by peekService or by a bind callback that calls onReceive again with
 * the same intent. Every private helper dereferences mAGManager, so each one is called only after
 * the check that it is non-null.
 */
package com.cynenix.appgallery.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.database.OSUpdateTable;
import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.enums.Command;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.utils.Helper;

/**
 * BroadcastReceiver which receives intent action from Pushy Server. It process the received intent.
 * 2 Steps: 1. Initialize AG manager 2. Process the intent received from the server
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Stays null until a binder has been obtained for this receiver instance; the operation
     * dispatch below runs only once it is non-null.
     */
    private AGManager mAGManager = null;
    private final String TAG = PushReceiver.class.getSimpleName();
    /**
     * Captured when the receiver is constructed and used only to open the "AppGalleryPreference"
     * shared preferences; it is null-checked before each use.
     */
    private AGApplication mAGApplication = AGApplication.getInstance();

    //Pushy Server Intent Action.
    private static final String PUSHY_INTENT = "pushy.me";

    /**
     * Body text used for a notification when the push carries no "message" extra.
     */
    private static final String DEFAULT_MESSAGE = "Example Devices";

    /**
     * Compared case-insensitively with the "app_type" extra, so "marketplace" or "Marketplace"
     * also match.
     */
    private static final String MARKETPLACE = "MARKETPLACE";

    /**
     * Any "app_type" value other than this or MARKETPLACE, for example "system", leaves the type
     * at its MARKETPLACE default.
     */
    private static final String MYAPPS = "MYAPPS";

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        Log.i(TAG, "ON RECEIVE.");
        try {
            // A null intent, a null action or any other action skips all handling and reaches the
            // error log at the end; the whole body sits inside a try, so an exception thrown while
            // handling a push is only logged and that push is dropped.
            if (pIntent != null && pIntent.getAction() != null && pIntent.getAction().equals(PUSHY_INTENT)) {

                Log.d(TAG, "RECEIVED INTENT: " + pIntent.toString());
                // Start the service
                if (!isAGManagerServiceRunning(pContext)) {
                    // Starting the service with startService keeps it alive on its own, so
                    // unbinding later does not tear it down.
                    Intent lIntent = new Intent(pContext, AGManager.class);
                    pContext.startService(lIntent);
                    Log.i(TAG, "START AG MANAGER SERVICE.");
                }

                // peekService does not start or bind anything; it returns the binder only if the
                // service is already bound by some other client, and otherwise returns null.
                IBinder binder = peekService(pContext, new Intent(pContext, AGManager.class));
                if (binder != null) {
                    // The cast relies on AGManager's binder being an AGManagerBinder; a different
                    // binder type would throw ClassCastException, which the outer catch logs.
                    mAGManager = ((AGManager.AGManagerBinder) binder).getService();
                } else if (mAGManager == null && pIntent.hasExtra("operation")) {
                    // The service was only just started, so the push is handled once it is bound.
                    final Context lContext = pContext.getApplicationContext();
                    // Held in final locals so the anonymous connection can reuse the same push and
                    // context when it runs the dispatch again.
                    final Intent lPush = pIntent;
                    // Binding goes through the application context because a context handed to a
                    // receiver does not allow bindService; BIND_AUTO_CREATE creates the service if
                    // it is not running yet.
                    lContext.bindService(new Intent(lContext, AGManager.class), new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName pName, IBinder pService) {
                            // The field is set before re-entering onReceive, so the second pass
                            // cannot take this bind branch again and goes straight to the
                            // operation dispatch.
                            mAGManager = ((AGManager.AGManagerBinder) pService).getService();
                            onReceive(lContext, lPush);
                            // Unbinding happens after the push has been handled, so the service
                            // stays reachable for the whole dispatch.
                            lContext.unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName pName) {
                        }
                    }, Context.BIND_AUTO_CREATE);
                    // Returning here stops the first pass from reaching the dispatch with a null
                    // manager; the push is handled later, in onServiceConnected.
                    return;
                }

                // A push without "operation", or one that arrives while no manager could be
                // obtained, is ignored without any log.
                if (pIntent.hasExtra("operation") && mAGManager != null) {
                    String lOperation = pIntent.getStringExtra("operation");
                    String lHeader;
                    // Each optional display field has a fallback: the header falls back to the
                    // app_name string resource and the message to DEFAULT_MESSAGE.
                    if (pIntent.hasExtra("header")) {
                        lHeader = pIntent.getStringExtra("header");
                    } else {
                        lHeader = pContext.getString(R.string.app_name);
                    }
                    String lMessage;
                    if (pIntent.hasExtra("message")) {
                        lMessage = pIntent.getStringExtra("message");
                    } else {
                        lMessage = DEFAULT_MESSAGE;
                    }
                    // The three flags default to false, so a push that names only an operation
                    // neither notifies, downloads nor opens anything.
                    boolean lNotify = false;
                    if (pIntent.hasExtra("notify")) {
                        lNotify = pIntent.getBooleanExtra("notify", false);
                    }
                    boolean lAutoPerform = false;
                    if (pIntent.hasExtra("auto_perform")) {
                        lAutoPerform = pIntent.getBooleanExtra("auto_perform", false);
                    }
                    boolean lOpen = false;
                    if (pIntent.hasExtra("app_open")) {
                        lOpen = pIntent.getBooleanExtra("app_open", false);
                    }

                    // A null or empty operation is dropped, and so is any value that matches no
                    // case label, such as "Unknown".
                    if (lOperation != null && !lOperation.isEmpty()) {
                        switch (lOperation) {
                            case "AppInstall":

                                Log.i(TAG, "INSIDE PUSH RECEIVER APP INSTALL.");

                                // All six extras must be present; if any one is missing, the push
                                // is dropped without a log.
                                if (pIntent.hasExtra("app_id")
                                        && pIntent.hasExtra("app_name")
                                        && pIntent.hasExtra("file_url")
                                        && pIntent.hasExtra("bundle_id")
                                        && pIntent.hasExtra("new_version")
                                        && pIntent.hasExtra("app_type")) {

                                    // getIntExtra returns the default 0 when "app_id" was stored
                                    // as some type other than int.
                                    int lAppId = pIntent.getIntExtra("app_id", 0);
                                    String lAppName = pIntent.getStringExtra("app_name");
                                    String lAppUrl = pIntent.getStringExtra("file_url");
                                    String lBundleId = pIntent.getStringExtra("bundle_id");
                                    String lNewVersion = pIntent.getStringExtra("new_version");
                                    String lAppType = pIntent.getStringExtra("app_type");


                                    Log.d(TAG, "INSIDE PUSH RECEIVER APP INSTALL." + lAppType);

                                    AppType lNewAppType = AppType.MARKETPLACE;
                                    if (lAppType.equalsIgnoreCase(MARKETPLACE)) {
                                        lNewAppType = AppType.MARKETPLACE;
                                    } else if (lAppType.equalsIgnoreCase(MYAPPS)) {
                                        lNewAppType = AppType.MYAPPS;
                                    }

                                    //Do operation only if the user is signed-in else drop the packet
                                    if (SessionManager.getInstance().getSignInStatus()) {
                                        //If the app is not installed then install it.
                                        if (!Helper.isAppInstalled(lBundleId)) {
                                            // The install path is taken only when Helper reports
                                            // that bundle_id is not installed on the device.
                                            doAppInstall(lHeader, lMessage, lNotify, lAutoPerform, lOpen, lAppId, lAppName,
                                                    lAppUrl, lBundleId, lNewVersion, lNewAppType);
                                        }

                                        //App already installed,Update if needed
                                        else if (Helper.isAppInstalled(lBundleId)) {
                                            //If the new version is greater than the installed version then update the app.
                                            String lCurrentVersionName = Helper.getAppVersionName(lBundleId);
                                            // When the pushed version is not newer, nothing is
                                            // downloaded and the server is told about the version
                                            // that is already installed instead.
                                            if (Helper.isUpdatedVersion(lNewVersion, lCurrentVersionName)) {
                                                Log.d(TAG, "HIGHER VERSION IS PRESENT IN SERVER, SO UPDATING APP."
                                                        + "NEW VERSION: " + lNewVersion + " , CURRENT VERSION :"
                                                        + lCurrentVersionName);

                                                doAppUpdate(lHeader, lMessage, lNotify, lAutoPerform, lOpen, lAppId, lAppName,
                                                        lAppUrl, lBundleId, lNewVersion, lNewAppType);

                                            } else if (mAGManager != null) {
                                                //If the installed version is greater than or equal to the new version then update the server with installed version.
                                                Log.d(TAG, "LOWER VERSION OR SAME VERSION, SO UPDATING SERVER.");
                                                // The version sent is the installed version name,
                                                // not the pushed one, and the status is always
                                                // "installed".
                                                mAGManager.sendAppDetailsWithVersion(lNewAppType.toString(), lBundleId, "installed", lCurrentVersionName);
                                            }
                                        }
                                    }
                                }
                                break;

                            // Unlike AppInstall, this case checks neither whether the app is
                            // installed nor how its version compares, and goes straight to
                            // doAppUpdate once the user is signed in.
                            case "AppUpdate":

                                Log.i(TAG, "INSIDE PUSH RECEIVER APP UPDATE.");

                                if (pIntent.hasExtra("app_id")
                                        && pIntent.hasExtra("app_name")
                                        && pIntent.hasExtra("file_url")
                                        && pIntent.hasExtra("bundle_id")
                                        && pIntent.hasExtra("new_version")
                                        && pIntent.hasExtra("app_type")) {

                                    // The extras are parsed exactly as in AppInstall, including
                                    // the same MARKETPLACE default for an unknown app_type.
                                    int lAppId = pIntent.getIntExtra("app_id", 0);
                                    String lAppName = pIntent.getStringExtra("app_name");
                                    String lAppUrl = pIntent.getStringExtra("file_url");
                                    String lBundleId = pIntent.getStringExtra("bundle_id");
                                    String lNewVersion = pIntent.getStringExtra("new_version");
                                    String lAppType = pIntent.getStringExtra("app_type");
                                    AppType lNewAppType = AppType.MARKETPLACE;

                                    Log.d(TAG, "INSIDE PUSH RECEIVER APP UPDATE." + lAppType);

                                    if (lAppType.equalsIgnoreCase(MARKETPLACE)) {
                                        lNewAppType = AppType.MARKETPLACE;
                                    } else if (lAppType.equalsIgnoreCase(MYAPPS)) {
                                        lNewAppType = AppType.MYAPPS;
                                    }

                                    //Do operation only if the user is signed-in else drop the packet
                                    if (SessionManager.getInstance().getSignInStatus()) {
                                        doAppUpdate(lHeader, lMessage, lNotify, lAutoPerform, lOpen, lAppId, lAppName,
                                                lAppUrl, lBundleId, lNewVersion, lNewAppType);
                                    }
                                }
                                break;

                            case "AppAddedToMyApps":

                                Log.i(TAG, "INSIDE PUSH RECEIVER APP ADDED TO MY APPS.");

                                // This operation only posts a notification and never downloads
                                // anything; an absent "app_id" gives 0.
                                int lAppId = pIntent.getIntExtra("app_id", 0);
                                String lAppType = pIntent.getStringExtra("app_type");
                                AppType lNewAppType = AppType.MARKETPLACE;

                                if (lAppType.equalsIgnoreCase(MARKETPLACE)) {
                                    lNewAppType = AppType.MARKETPLACE;
                                } else if (lAppType.equalsIgnoreCase(MYAPPS)) {
                                    lNewAppType = AppType.MYAPPS;
                                }

                                //Do operation only if the user is signed-in else drop the packet
                                //Do operation only if notification status is set to true else drop the notification
                                if (SessionManager.getInstance().getSignInStatus() && lNotify) {
                                    // Tapping the notification opens the details for this app id
                                    // and type, through the pending intent that AGManager builds.
                                    mAGManager.showNotification(lHeader, lMessage,
                                            mAGManager.createAppDetailsPendingIntent(lAppId, lNewAppType));
                                }
                                break;

                            case "SelfUpdate":
                                Log.i(TAG, "INSIDE PUSH RECEIVER SELF UPDATE.");
                                // Missing or empty agent extras become empty strings instead of
                                // null. This operation does not check sign-in status, unlike the
                                // app operations.
                                String lAGVersion = "";
                                if (pIntent.getStringExtra("agm_version") != null &&
                                        !pIntent.getStringExtra("agm_version").isEmpty()) {
                                    lAGVersion = pIntent.getStringExtra("agm_version");
                                }

                                String lAGFileName = "";
                                if (pIntent.getStringExtra("agm_filename") != null &&
                                        !pIntent.getStringExtra("agm_filename").isEmpty()) {
                                    lAGFileName = pIntent.getStringExtra("agm_filename");
                                }

                                String lAgFileUrl = "";
                                if (pIntent.getStringExtra("agm_fileurl") != null &&
                                        !pIntent.getStringExtra("agm_fileurl").isEmpty()) {
                                    lAgFileUrl = pIntent.getStringExtra("agm_fileurl");
                                }

                                // Whether anything happens at all is decided inside doSelfUpdate,
                                // by comparing the pushed version with the agent's own version.
                                doSelfUpdate(lHeader, lMessage, lNotify, lAutoPerform, lAGVersion, lAGFileName, lAgFileUrl);
                                break;

                            case "OSUpdate":
                                Log.i(TAG, "INSIDE PUSH RECEIVER OS UPDATE.");
                                // Used only as the stored size value when the push carries no
                                // usable "file_size" extra.
                                String lOSUpdateFileSize = "0 MB";
                                if (pIntent.getStringExtra("file_size") != null &&
                                        !pIntent.getStringExtra("file_size").isEmpty()) {
                                    lOSUpdateFileSize = pIntent.getStringExtra("file_size");
                                }

                                String lOSUpdateDescription = "";
                                if (pIntent.getStringExtra("description") != null &&
                                        !pIntent.getStringExtra("description").isEmpty()) {
                                    lOSUpdateDescription = pIntent.getStringExtra("description");
                                }

                                String lDeviceModel = "";
                                if (pIntent.getStringExtra("device_model") != null &&
                                        !pIntent.getStringExtra("device_model").isEmpty()) {
                                    lDeviceModel = pIntent.getStringExtra("device_model");
                                }

                                String lOSUpdateXmlUrl = "";
                                if (pIntent.getStringExtra("osupdate_xml_url") != null &&
                                        !pIntent.getStringExtra("osupdate_xml_url").isEmpty()) {
                                    lOSUpdateXmlUrl = pIntent.getStringExtra("osupdate_xml_url");
                                }

                                String lOSUpdatePackageUrl = "";
                                if (pIntent.getStringExtra("osupdate_package_url") != null &&
                                        !pIntent.getStringExtra("osupdate_package_url").isEmpty()) {
                                    lOSUpdatePackageUrl = pIntent.getStringExtra("osupdate_package_url");
                                }

                                // The match is exact and case-sensitive against Build.MODEL; a
                                // missing device_model leaves "", which matches only a device
                                // whose model string is empty.
                                if (Build.MODEL.equals(lDeviceModel)) {

                                    doOSUpdate(lHeader, lMessage, lOSUpdateFileSize, lOSUpdateDescription, lDeviceModel, lOSUpdateXmlUrl,
                                            lOSUpdatePackageUrl);
                                }
                                break;

                            case "HideMarketplace":
                                Log.i(TAG, "INSIDE PUSH RECEIVER HIDE MARKET PLACE.");
                                // Without the status extra, or with no signed-in user, the current
                                // hide state is left unchanged.
                                if (pIntent.hasExtra("marketplace_hide_status")
                                        && SessionManager.getInstance().getSignInStatus()) {
                                    boolean lMarketplaceStatus = pIntent.
                                            getBooleanExtra("marketplace_hide_status", false);
                                    // The new status is saved first, so it holds whether the alert
                                    // is shown now or left for later.
                                    Helper.setHideMarketPlaceStatus(lMarketplaceStatus);
                                    if (Helper.getAGForegroundStatus()) {
                                        // When the app is in the foreground, the user sees the
                                        // alert straight away through the manager.
                                        mAGManager.showAlertForDisableMarketPlace(lMarketplaceStatus);
                                    } else {
                                        if (mAGApplication != null) {
                                            SharedPreferences lSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
                                            if (lSharedPreferences != null) {
                                                SharedPreferences.Editor lEditor = lSharedPreferences.edit();
                                                if (lEditor != null) {
                                                    // When the app is in the background, the shown flag
                                                    // is reset to false, so any code reading it treats
                                                    // the alert as not yet shown.
                                                    lEditor.putBoolean("disable_marketplace_alert_shown", false);
                                                    // apply writes asynchronously, whereas
                                                    // saveSelfUpdateInfo uses commit, which blocks until
                                                    // the write finishes.
                                                    lEditor.apply();
                                                }
                                            }
                                        }
                                    }
                                }
                                break;

                            // This case only logs; no other action is taken for this operation.
                            case "MDM":

                                Log.i(TAG, "INSIDE PUSH RECEIVER MDM TOOL.");
                                break;


                        }
                    }
                }
            }
            //If the intent is not a Pushy intent
            else {
                // Reached only when the intent is null, has no action, or has an action other than
                // PUSHY_INTENT.
                Log.e(TAG, "UNKNOWN ERROR IN PUSH RECEIVER. " +
                        "NO OPERATION FROM SERVER OR AG MANAGER IS NULL.");
            }
        } catch (Exception e) {
            // Catching Exception keeps a malformed push from escaping onReceive; the push is
            // dropped after being logged.
            Log.e(TAG, "EXCEPTION IN PUSH RECEIVER: " + e.toString());
        }
    }

    /**
     * Notifying and downloading are independent steps. With notify=true and auto_perform=false
     * only the notification appears, with both true the user gets a notification and a download,
     * and with both false nothing happens. pOpen picks INSTALL_OPEN over INSTALL.
     */
    private void doAppInstall(String pHeader, String pMessage, boolean pNotify, boolean pAutoPerform, boolean pOpen,
                              int pAppId, String pAppName, String pAppUrl, String pBundleId, String pNewVersion, AppType pAppType) {

        if (pNotify) {
            mAGManager.showNotification(pHeader, pMessage,
                    mAGManager.createAppDetailsPendingIntent(pAppId, pAppType));
        }

        if (pAutoPerform) {
            // Helper derives the APK file name from the app id, so the same id always maps to the
            // same download file name.
            String lApkName = Helper.getNewApkName(pAppId);
            Command command = pOpen ? Command.INSTALL_OPEN : Command.INSTALL;
            mAGManager.onDownloadStart(command, pAppId, pAppName,
                    lApkName, pAppUrl, pBundleId, pAppType);
        }
    }

    /**
     * Works like doAppInstall, with the same notify and download rules, but passes UPDATE or
     * UPDATE_OPEN, so the manager can treat the download as a replacement for an installed
     * package.
     */
    private void doAppUpdate(String pHeader, String pMessage, boolean pNotify, boolean pAutoPerform, boolean pOpen,
                             int pAppId, String pAppName, String pAppUrl, String pBundleId, String pNewVersion, AppType pAppType) {

        //If the notify_status is TRUE from server then send a notification on device
        if (pNotify) {
            mAGManager.showNotification(pHeader, pMessage,
                    mAGManager.createAppDetailsPendingIntent(pAppId, pAppType));
        }

        //If the auto_perform is TRUE from server then start the downloading job service
        if (pAutoPerform) {
            String lApkName = Helper.getNewApkName(pAppId);
            Command command = pOpen ? Command.UPDATE_OPEN : Command.UPDATE;
            mAGManager.onDownloadStart(command, pAppId, pAppName,
                    lApkName, pAppUrl, pBundleId, pAppType);
        }
    }

    /**
     * Both version strings are turned into integer codes by Helper.calculateVersionCode, and work
     * happens only if the server code is strictly greater. For example, codes 105 against 104
     * proceed, while 104 against 104 does nothing. If either string fails to parse, the
     * NumberFormatException ends the method with no notification or download.
     */
    private void doSelfUpdate(String pHeader, String pMessage, boolean pNotify,
                              boolean pAutoPerform, String pServerAGVersion, String pAgFileName, String pAgFileUrl) {

        //Fetching client Agent version.
        String lClientAGVersion = Helper.getAGVersion();

        try {
            // Parsing both values before any side effect means a bad version string leaves the
            // device untouched.
            int lFinalServerAGVersion = Helper.calculateVersionCode(pServerAGVersion);
            int lFinalClientAGVersion = Helper.calculateVersionCode(lClientAGVersion);
            //If the version fetched from server is greater than current agent version
            if (lFinalServerAGVersion > lFinalClientAGVersion) {
                //Showing notification
                if (pNotify) {
                    //Showing notification without pending intent
                    mAGManager.showNotification(pHeader, pMessage, null);
                }

                // The three branches below are exclusive: auto_perform downloads at once,
                // otherwise a foreground agent shows a dialog, and otherwise the details are saved
                // for later.
                Log.d(TAG, "AUTO PERFORM STATUS:" + pAutoPerform);
                Log.d(TAG, "AG FOREGROUND STATUS:" + Helper.getAGForegroundStatus());
                Log.d(TAG, "AG FILE NAME: " + pAgFileName + " AG FILE URL: " + pAgFileUrl);
                //If auto_perform is true
                if (pAutoPerform) {
                    // Self Update and then install Agent
                    // We need to pass Default App ID [0] for Agent Installer
                    mAGManager.onDownloadStart(Command.UPDATE, 0, pAgFileName,
                            Helper.getNewApkName(0), pAgFileUrl, "com.cynenix.appgallery", AppType.NONE);
                }
                // If AG is in foreground and auto_perform is false so show alert.
                else if (Helper.getAGForegroundStatus()) {
                    Log.d(TAG, "AG IS IN FOREGROUND" + Helper.getAGForegroundStatus());
                    // The dialog gets the file name and URL, so it can start the download if the
                    // user agrees.
                    mAGManager.showSelfUpdateDialog(pAgFileName, pAgFileUrl);
                }
                // If agent is in background
                else {
                    Log.d(TAG, "AG IS IN BACKGROUND" + Helper.getAGForegroundStatus());
                    // With the agent in the background, nothing can be shown, so the file details
                    // are stored for the app to pick up later.
                    saveSelfUpdateInfo(pAgFileName, pAgFileUrl);
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "EXCEPTION IN APP VERSION: " + e.toString());
        }
    }

    /**
     * Method to save a shared preference to show
     * self update alert
     *
     * @param pAgFileName - Agent filename
     * @param pAgFileUrl - Agent file download url
     */
    private void saveSelfUpdateInfo(String pAgFileName, String pAgFileUrl) {
        Log.d(TAG, "SAVING SELF UPDATE INFO" + Helper.getAGForegroundStatus());
        if (mAGApplication != null) {
            SharedPreferences lSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
            if (lSharedPreferences != null) {
                SharedPreferences.Editor lEditor = lSharedPreferences.edit();
                if (lEditor != null) {
                    lEditor.putString("agm_filename", pAgFileName);
                    lEditor.putString("agm_fileurl", pAgFileUrl);
                    lEditor.putBoolean("agm_self_update_status", true);
                    // commit blocks until the values are on disk, so the saved state exists before
                    // the receiver returns.
                    lEditor.commit();
                }
            }
        }
    }

    /**
     * Stores the push details as one OSUpdateTable row and then starts the download of the device
     * manifest from the XML URL. The row is inserted before the download starts, so it already
     * exists by the time the download is handled. The manifest uses the MANIFEST command, app id
     * 0, the fixed name "DeviceManifest.xml", an empty bundle id and AppType.NONE.
     */
    private void doOSUpdate(String pHeader, String pMessage, String pOSUpdateFileSize, String pOSUpdateDescription,
                            String pDeviceModel, String pOSUpdateXmlUrl, String pOSUpdatePackageUrl) {

        // The keys are the column names the record is stored under; the header is stored under
        // "name".
        ContentValues lValues = new ContentValues();
        lValues.put("name", pHeader);
        lValues.put("message", pMessage);
        lValues.put("file_size", pOSUpdateFileSize);
        lValues.put("description", pOSUpdateDescription);
        lValues.put("device_model", pDeviceModel);
        lValues.put("xml_url", pOSUpdateXmlUrl);
        lValues.put("package_url", pOSUpdatePackageUrl);

        OSUpdateTable.insertRecord(lValues);

        // Only the manifest XML is fetched here; the package URL is only saved in the row.
        mAGManager.onDownloadStart(Command.MANIFEST, 0, "DeviceManifest.xml", "DeviceManifest.xml"
                , pOSUpdateXmlUrl, "", AppType.NONE);
    }

    /*
    * Check whether AG Manager is running or not
    * @ pContext - context
    * */
    protected boolean isAGManagerServiceRunning(Context pContext) {
        // Scans the running services reported by ActivityManager for one whose class name equals
        // AGManager's fully qualified name and returns true on the first match. Integer.MAX_VALUE
        // asks for every entry the platform will return. On recent Android versions
        // getRunningServices reports only the caller's own services, which still includes
        // AGManager.
        ActivityManager lManager = (ActivityManager) pContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : lManager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (AGManager.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            } else {
                Log.i(TAG, "AG MANAGER SERVICE ALREADY RUNNING.");
            }
        }
        // False when the list is empty or no entry matches, which makes onReceive start the
        // service.
        return false;
    }

}
