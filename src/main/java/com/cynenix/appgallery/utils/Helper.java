/*
 * Static helpers that query the device's package manager, files, network and resources for the app
 * gallery, and that sort server app lists for display. getAppsList is the core path. Each server
 * item first passes through isValidItem, which drops incomplete items and fills a missing status
 * from isAppInstalled. Its status is then reconciled with what is actually installed, with
 * isUpdatedVersion and calculateVersionCode deciding updates. The application instance is captured
 * once in a static field and shared by every method that needs a PackageManager or
 * SharedPreferences, while a static flag and a preference entry hold the foreground state and the
 * hide-marketplace setting.
 */
package com.cynenix.appgallery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.response.AllAppsResponse;
import com.cynenix.appgallery.response.CollectionsItemResponse;
import com.cynenix.appgallery.response.InstalledAppsResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * All members are static; the only mutable state is the foreground flag and the shared preference
 * entry read and written at the end.
 */
public class Helper {
    /**
     * Captured once when the class is first loaded; if getInstance returned null at that moment
     * the field stays null, and the package-manager methods here would then throw on use.
     */
    private static AGApplication mAGApplication = AGApplication.getInstance();
    private static final String TAG = Helper.class.getSimpleName();
    /**
     * Defaults to false until setAGForegroundStatus is called; being static, one value is shared
     * by every caller in the process.
     */
    private static boolean mAGVisible;

    /**
     * This method checks the app is installed on the device with bundlId.
     *
     * @param pBundleId bundle Id
     * @return true if the app is already installed else false
     */
    public static boolean isAppInstalled(String pBundleId) {
        // A null or empty id is answered false without asking the package manager.
        if (pBundleId != null && !pBundleId.isEmpty()) {
            PackageManager packageManager = mAGApplication.getPackageManager();

            try {
                // Only whether the lookup throws matters; the returned PackageInfo is discarded,
                // and a missing package surfaces as NameNotFoundException, which is logged on
                // every such check, including each one made from getAppsList.
                packageManager.getPackageInfo(pBundleId, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "EXCEPTION IN IS APP INSTALLED: " + e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * This method is used to get the APK name.
     *
     * @param pUrl APK file URL
     * @return APK file Name
     */
    public static String getApkName(String pUrl) {
        // The last path segment of the parsed URI is returned, so a query string is excluded: a
        // path ending /files/app.apk?x=1 gives app.apk.
        Uri lUri = Uri.parse(pUrl);
        if (lUri != null) {
            return lUri.getLastPathSegment();
        } else {
            return "";
        }
    }

    /**
     * This method is used to get an APK name built from the app id.
     *
     * @param pAppId AppId used to create the unique apk name
     * @return new created App name
     */
    public static String getNewApkName(int pAppId) {
        String lApkName = "";
        // Zero is accepted and gives 0.apk, 42 gives 42.apk, and any negative id yields the empty
        // string.
        if (pAppId >= 0) {
            return String.valueOf(pAppId) + ".apk";
        } else {
            return lApkName;
        }
    }

    /**
     * This method is used to get the app version code for the app.
     *
     * @param pBundleId bundle Id
     * @return the version of the app
     */
    public static int getAppVersionCode(String pBundleId) {
        // 0 is returned when the package is not found.
        int lCurrentVersionCode = 0;
        try {
            // Flags 0 requests no extra package details; only the version fields are read.
            PackageInfo lPackageInfo = mAGApplication.getPackageManager().getPackageInfo(pBundleId, 0);
            lCurrentVersionCode = lPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "EXCEPTION IN GETTING APP VERSION: " + e.getMessage());
            return lCurrentVersionCode;
        }
        return lCurrentVersionCode;
    }

    /**
     * This method is used to get the version Name for the app.
     *
     * @param pBundleId bundle Id
     * @return the version Name of the app
     */
    public static String getAppVersionName(String pBundleId) {
        // An unknown package yields the empty string rather than null; for a found package the
        // stored versionName is returned as is.
        String lVersionName = "";
        try {
            PackageInfo lPackageInfo = mAGApplication.getPackageManager().getPackageInfo(pBundleId, 0);
            lVersionName = lPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "EXCEPTION IN GETTING APP VERSION: " + e.getMessage());
            return "";
        }
        return lVersionName;
    }

    /**
     * This method is used to get AG version.
     *
     * @return AG version name
     */
    public static String getAGVersion() {
        String lVersion = "";
        // GET THE VERSION OF APP.
        PackageManager lPackageManager = mAGApplication.getPackageManager();

        PackageInfo lPackageInfo;
        try {
            // Looks up this application's own package; on failure the fallback is 0.0 rather than
            // the empty string used by getAppVersionName.
            lPackageInfo = lPackageManager.getPackageInfo(mAGApplication.getPackageName(), 0);

            lVersion = lPackageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "EXCEPTION IN GETTING APP GALLERY VERSION: " + e.toString());
            return "0.0";
        }

        return lVersion;
    }

    /**
     * This method is used to calculate the Version code using the version Name.
     *
     * @param pVersion Version Name string
     * @return the version Code created using the Version Name
     * @throws NumberFormatException Invalid format of the version string
     */
    public static int calculateVersionCode(String pVersion) throws NumberFormatException {
        // Weights for major, minor, patch and build: up to four dot-separated parts are encoded
        // as major*1000000 + minor*10000 + patch*100 + build, so 2.1.3 becomes 2010300 and 1.9
        // becomes 1090000; parts after the fourth are not counted.
        int lVersionArr[] = {1000000, 10000, 100, 1};
        int lVersionCode = 0;
        // A null reference or the literal text null gives 0.
        if (pVersion != null && !pVersion.equals("null")) {
            // split takes a regex, so the dot is escaped; an empty string splits into one empty
            // part, which makes parseInt throw NumberFormatException.
            List<String> lVersionList = Arrays.asList(pVersion.split("\\."));
            if (lVersionList.size() > 0) {
                for (int i = 0; i < lVersionList.size(); i++) {
                    if (i < lVersionArr.length)
                        lVersionCode += (Integer.parseInt(lVersionList.get(i))) * (lVersionArr[i]);
                }
            }
        }
        return lVersionCode;
    }

    /**
     * This method is used to compare the two versions passed in the parameters.
     *
     * @param pNewVersion     server version
     * @param pCurrentVersion version of the current app
     * @return true if the server version is greater than the current version else false is returned
     */
    public static boolean isUpdatedVersion(String pNewVersion, String pCurrentVersion) {
        // Strictly greater, so equal codes return false. Example: new 2.0 (2000000) against
        // current 1.9 (1090000) returns true. A version with a part that is not a number is never
        // taken for a newer one.
        try {
            return (calculateVersionCode(pNewVersion) > calculateVersionCode(pCurrentVersion));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * This method is used to check the application is system app or not.
     *
     * @param pBundleId bundle Id
     * @return true if the app is system app else false would be returned
     */
    public static boolean isSystemApp(String pBundleId) {
        boolean lIsSystemApp = false;
        PackageManager packageManager = mAGApplication.getPackageManager();
        try {
            ApplicationInfo lApplicationInfo = packageManager.getApplicationInfo(pBundleId, 0);

            // FLAG_SYSTEM is one bit of the flags mask, so it is tested with a bitwise AND; an
            // unknown package is logged and reported as not a system app.
            if ((lApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                lIsSystemApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "EXCEPTION IN CHECKING SYSTEM APP: " + e.toString());
        }

        return lIsSystemApp;
    }

    /**
     * This method is used to get the file name, the part after the last '/' of the URL.
     *
     * @param pFileUrl file URL
     * @return file name
     */
    public static String getFileName(String pFileUrl) {
        // lastIndexOf returns -1 when there is no slash, so substring starts at 0 and the whole
        // string comes back; a/b/c.apk gives c.apk, and a trailing slash yields the empty string.
        int lOffSet = pFileUrl.lastIndexOf("/");
        return pFileUrl.substring(lOffSet + 1, pFileUrl.length());
    }

    /**
     * This method is used to check whether the passed file is exists of not.
     *
     * @param pFile filePath
     * @return true if the file exists else false would be returned
     */
    public static boolean checkFile(String pFile) {
        File lFile = new File(pFile);
        try {
            // Only existence is tested, so a directory at the path also returns true.
            if (lFile.exists())
                return true;
            else
                return false;
        } catch (Exception e) {
            // exists may throw SecurityException when access is denied; any exception is logged
            // and the method falls through to false.
            Log.e(TAG, "EXCEPTION IN CHECKING FILE: " + e.getMessage());
        }
        return false;
    }

    /**
     * This method is used to delete the file.
     *
     * @param pFile file path
     */
    public static void deleteFile(String pFile) {
        File lFile = new File(pFile);
        boolean del;
        try {

            // A missing file is ignored and a failed delete is only logged, so the caller gets no
            // result either way.
            if (lFile.exists()) {
                del = lFile.delete();
                if (del) {
                    Log.d(TAG, "FILE SUCCESSFULLY DELETED: " + lFile.getAbsolutePath());
                } else {
                    Log.d(TAG, "FILE CAN NOT BE DELETED: " + lFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION IN DELETING FILE: " + e.getMessage());
        }
    }

    /**
     * This method is used to set the forced crash.
     */
    public static void forceCrash() {
        // Always throws an unchecked exception, so a call never returns normally.
        throw new RuntimeException("This is a Fabric.io Crashlytics Crash Test!");
    }

    /**
     * This method used to check the internet connectivity.
     *
     * @param ctx Context of the activity
     * @return true if the device connected to the internet else false
     */
    public static boolean isInternetConnected(Context ctx) {
        // A null context returns false without touching the connectivity service.
        if (ctx != null) {
            ConnectivityManager connectivityMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Every known network is scanned and the first connected Wi-Fi, WiMAX or mobile
            // network returns true; other types such as Ethernet or Bluetooth are never counted.
            NetworkInfo[] netInfo = connectivityMgr.getAllNetworkInfo();
            for (NetworkInfo net : netInfo) {
                if ((net.getType() == ConnectivityManager.TYPE_WIFI && net.isConnected())
                        || (net.getType() == ConnectivityManager.TYPE_WIMAX && net.isConnected())
                        || (net.getType() == ConnectivityManager.TYPE_MOBILE && net.isConnected())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This method is used to show the toast messages for longer duration as per the condition.
     *
     * @param pContext context of the activity from where the msg should be displayed
     * @param pMessage message be displayed to the user
     */
    public static void showToastLong(Context pContext, String pMessage) {
        // A null context or message skips the toast; nothing is shown and no error is raised.
        if (pContext != null && pMessage != null)
            Toast.makeText(pContext, pMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * This method is used to show the toast messages for shorter duration.
     *
     * @param pContext context of the activity from where the msg should be displayed
     * @param pMessage message be displayed to the user
     */

    public static void showToastShort(Context pContext, String pMessage) {
        // Same null guard as showToastLong; only the duration differs.
        if (pContext != null && pMessage != null)
            Toast.makeText(pContext, pMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * This method is used to verify the device is tablet or not.
     *
     * @param context context of the activity
     * @return true if the device is tablet else false
     */
    public static boolean isTablet(Context context) {
        // The size values in screenLayout rise from small through normal and large to xlarge, so
        // the >= test treats both large and xlarge screens as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * This method is used to read the value of key from the raw config resource.
     *
     * @param context app context
     * @param name    name of the property in config file
     * @return the value of the property
     */
    public static String getConfigValue(Context context, String name) {
        Resources resources = context.getResources();
        // The raw config resource is opened and parsed again on every call, and closed after.
        try (InputStream rawResource = resources.openRawResource(R.raw.config)) {
            Properties properties = new Properties();
            properties.load(rawResource);
            Log.i("AG_Utils", "value of " + name + " is:" + properties.getProperty(name));
            // Properties.getProperty returns null for a key missing from the file, so callers can
            // get null here, while a missing or unreadable resource gives the empty string
            // instead.
            return properties.getProperty(name);
        } catch (Resources.NotFoundException e) {
            Log.e("AG-Helper", "Unable to find the config file: " + e.getMessage());
        } catch (IOException e) {
            Log.e("AG-Helper", "Unable to read the config file: " + e.getMessage());
        }
        return "";
    }

    /**
     * To pass the params in URL.
     *
     * @param url   String Base URL
     * @param param Map Params to be passed
     * @return String URL with the params
     */
    public static String createGetWithParams(String url, Map<String, Object> param) {
        // Parameters are appended in the map's key-set iteration order; only values are
        // URL-encoded, names are appended as given.
        StringBuilder sb = new StringBuilder();

        for (String name : param.keySet()) {
            Object obj = param.get(name);
            // A null value is skipped entirely, so its key does not appear in the query.
            if (obj == null)
                continue;

            String value;
            try {
                // URLEncoder uses form encoding, so a space becomes + and & becomes %26; the
                // separator is added only once a pair is present, giving a=1&b=2 with no leading
                // or trailing &.
                value = URLEncoder.encode(String.valueOf(obj), "utf-8");
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(name).append("=").append(value);

            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is guaranteed by Java, so this branch only logs and drops that one
                // parameter.
                Log.e("Exception in Encoding", e.toString());

            }
        }

        // The ? is always added: {page=2, q=null} gives the base URL plus ?page=2, and an empty
        // map gives the base URL followed by a bare ?.
        String query = "?" + sb.toString();
        return url.concat(query);
    }

    /**
     * This method iterate over the server list and created the list to be displayed on the screen.
     *
     * @param pList server list passed to the method
     * @return list of apps ordered as not installed, update and installed apps
     */
    public static List getAppsList(List pList) {
        // Fetched from the application here rather than the cached field; when null, the reports
        // to the server for missing apps are skipped but sorting still happens.
        AGManager lAGManager = AGApplication.getInstance().getAGManagerService();
        // Three buckets, concatenated at the end in this order: not installed, then updates, then
        // installed; within a bucket the server order is kept.
        List lInstallAppsList = new ArrayList();
        List lUpdateAppsList = new ArrayList();
        List lInstalledAppsList = new ArrayList();
        if (pList != null && !pList.isEmpty()) {
            for (int i = 0; i < pList.size(); i++) {
                Object lObj = pList.get(i);
                // Items of any other type, and items rejected by isValidItem, go into no bucket
                // and so disappear from the list.
                if (lObj instanceof AllAppsResponse) {
                    AllAppsResponse lAllAppsItem = (AllAppsResponse) lObj;
                    // isValidItem must run before the switch because it fills a null status from
                    // the device install state, and switching on a null String would throw
                    // NullPointerException. Any status other than the listed cases matches nothing
                    // and the item is dropped.
                    if (isValidItem(lAllAppsItem)) {
                        switch (lAllAppsItem.getStatus()) {
                            case "not_installed":
                                // The server said not installed but the package is present, so the
                                // status is corrected to installed before the item is placed.
                                if (isAppInstalled(lAllAppsItem.getBundleId())) {
                                    lAllAppsItem.setStatus("installed");
                                    lInstalledAppsList.add(lAllAppsItem);
                                } else {
                                    lInstallAppsList.add(lAllAppsItem);
                                }
                                break;
                            // The item's own new and current version strings are compared, not the
                            // version read from the device: new 3.0 (3000000) against current 2.5
                            // (2050000) puts an installed app in the update bucket.
                            case "update":
                                // Check whether the APP is actually installed or not and then add to the respective list also check for the current version with the server version and update the flags.
                                if (isAppInstalled(lAllAppsItem.getBundleId()) && isUpdatedVersion(lAllAppsItem.getNewVersion(), lAllAppsItem.getCurrentVersion())) {
                                    lUpdateAppsList.add(lAllAppsItem);
                                } else if (isAppInstalled(lAllAppsItem.getBundleId()) && !isUpdatedVersion(lAllAppsItem.getNewVersion(), lAllAppsItem.getCurrentVersion())) {
                                    // Installed with an equal or lower new version is shown as an
                                    // installed app and its status rewritten.
                                    lAllAppsItem.setStatus("installed");
                                    lInstalledAppsList.add(lAllAppsItem);
                                } else {
                                    // The package is absent from the device, so the item is shown
                                    // as installable and the server is told it is not installed.
                                    lAllAppsItem.setStatus("not_installed");
                                    lInstallAppsList.add(lAllAppsItem);
                                    if (lAGManager != null) {
                                        lAGManager.sendAppDetails(lAllAppsItem.getAppType().toString(), lAllAppsItem.getBundleId(), "not_installed");
                                    }
                                }
                                break;

                            // Server status installed is kept only if the package is really
                            // present; otherwise the item moves to the not-installed bucket.
                            case "installed":
                                // Check whether the APP is actually installed or not and then add to the respective list.
                                if (isAppInstalled(lAllAppsItem.getBundleId())) {
                                    lInstalledAppsList.add(lAllAppsItem);
                                } else {
                                    lAllAppsItem.setStatus("not_installed");
                                    lInstallAppsList.add(lAllAppsItem);
                                }
                                break;
                        }
                    }
                } else if (lObj instanceof InstalledAppsResponse) {
                    InstalledAppsResponse lInstalledAppsItem = (InstalledAppsResponse) lObj;
                    if (isValidItem(lInstalledAppsItem)) {
                        // InstalledAppsResponse has no not_installed case, so such items are
                        // dropped.
                        switch (lInstalledAppsItem.getStatus()) {
                            case "update":
                                // Check whether the APP is actually installed or not and then add to the respective list also check for the current version with the server version and update the flags.
                                if (isAppInstalled(lInstalledAppsItem.getBundleId()) && isUpdatedVersion(lInstalledAppsItem.getNewVersion(), lInstalledAppsItem.getCurrentVersion())) {
                                    lUpdateAppsList.add(lInstalledAppsItem);
                                } else if (isAppInstalled(lInstalledAppsItem.getBundleId()) && !isUpdatedVersion(lInstalledAppsItem.getNewVersion(), lInstalledAppsItem.getCurrentVersion())) {
                                    lInstalledAppsItem.setStatus("installed");
                                    lInstalledAppsList.add(lInstalledAppsItem);
                                } else {
                                    // A missing package is only reported to the server here;
                                    // unlike the other two types, the item is added to no bucket
                                    // and leaves the list.
                                    if (lAGManager != null) {
                                        lAGManager.sendAppDetails(lInstalledAppsItem.getAppType().toString(), lInstalledAppsItem.getBundleId(), "not_installed");
                                    }
                                }
                                break;

                            case "installed":
                                // Check whether the APP is actually installed or not and then add to the respective list.
                                if (isAppInstalled(lInstalledAppsItem.getBundleId())) {
                                    lInstalledAppsList.add(lInstalledAppsItem);
                                } else {
                                    // A missing package is reported and the item is dropped, not
                                    // moved to the not-installed bucket.
                                    if (lAGManager != null) {
                                        lAGManager.sendAppDetails(lInstalledAppsItem.getAppType().toString(), lInstalledAppsItem.getBundleId(), "not_installed");
                                    }
                                }
                                break;
                        }
                    }
                } else if (lObj instanceof CollectionsItemResponse) {
                    CollectionsItemResponse lCollectionsItem = (CollectionsItemResponse) lObj;
                    if (isValidItem(lCollectionsItem)) {
                        // Collection items are reconciled exactly like AllAppsResponse items,
                        // including the report when an update target is missing from the device.
                        switch (lCollectionsItem.getStatus()) {
                            case "not_installed":
                                if (isAppInstalled(lCollectionsItem.getBundleId())) {
                                    lCollectionsItem.setStatus("installed");
                                    lInstalledAppsList.add(lCollectionsItem);
                                } else {
                                    lInstallAppsList.add(lCollectionsItem);
                                }
                                break;
                            case "update":
                                // Check whether the APP is actually installed or not and then add to the respective list also check for the current version with the server version and update the flags.
                                if (isAppInstalled(lCollectionsItem.getBundleId()) && isUpdatedVersion(lCollectionsItem.getNewVersion(), lCollectionsItem.getCurrentVersion())) {
                                    lUpdateAppsList.add(lCollectionsItem);
                                } else if (isAppInstalled(lCollectionsItem.getBundleId()) && !isUpdatedVersion(lCollectionsItem.getNewVersion(), lCollectionsItem.getCurrentVersion())) {
                                    lCollectionsItem.setStatus("installed");
                                    lInstalledAppsList.add(lCollectionsItem);
                                } else {
                                    lCollectionsItem.setStatus("not_installed");
                                    lInstallAppsList.add(lCollectionsItem);
                                    if (lAGManager != null) {
                                        lAGManager.sendAppDetails(lCollectionsItem.getAppType().toString(), lCollectionsItem.getBundleId(), "not_installed");
                                    }
                                }
                                break;

                            case "installed":
                                // Check whether the APP is actually installed or not and then add to the respective list.
                                if (isAppInstalled(lCollectionsItem.getBundleId())) {
                                    lInstalledAppsList.add(lCollectionsItem);
                                } else {
                                    lCollectionsItem.setStatus("not_installed");
                                    lInstallAppsList.add(lCollectionsItem);
                                }
                                break;
                        }
                    }
                }
            }
        }
        // The caller's list is emptied and refilled in place, so the returned reference is the
        // object passed in; a null list skips this and null is returned. The list must support
        // clear and addAll, so a fixed-size list from Arrays.asList would throw
        // UnsupportedOperationException.
        if (pList != null) {
            pList.clear();
            pList.addAll(lInstallAppsList);
            pList.addAll(lUpdateAppsList);
            pList.addAll(lInstalledAppsList);
        }
        return pList;
    }

    /**
     * This method makes the determination that the app should be displayed in the list
     * or not by checking the values of app Id, app Name, URL and bundle Id.
     *
     * @param pObj object for which the fields are being checked to decide whether to display app in the list or not
     * @return true if the app needs to be displayed else false will be returned
     */
    private static boolean isValidItem(Object pObj) {
        // False for any unsupported type, and for a supported item with app id 0 or a null or
        // empty name, URL or bundle id; a negative id passes.
        boolean isValid = true;
        if (pObj instanceof AllAppsResponse) {
            AllAppsResponse lAllAppsItem = (AllAppsResponse) pObj;
            if (lAllAppsItem.getAppId() == 0
                    || (lAllAppsItem.getAppName() == null || lAllAppsItem.getAppName().isEmpty())
                    || (lAllAppsItem.getAppUrl() == null || lAllAppsItem.getAppUrl().isEmpty())
                    || (lAllAppsItem.getBundleId() == null || lAllAppsItem.getBundleId().isEmpty())) {
                return false;
            } else if (lAllAppsItem.getStatus() == null) {
                // A valid item with no status gets installed or not_installed from the device;
                // this mutates the item, so the caller's later switch always sees a non-null
                // status.
                if (Helper.isAppInstalled(lAllAppsItem.getBundleId())) {
                    lAllAppsItem.setStatus("installed");
                } else {
                    lAllAppsItem.setStatus("not_installed");
                }
            }
        } else if (pObj instanceof CollectionsItemResponse) {
            CollectionsItemResponse lCollectionsItem = (CollectionsItemResponse) pObj;
            // Collection items are checked on their file URL instead of an app URL; the other
            // rules match the AllAppsResponse branch.
            if (lCollectionsItem.getAppId() == 0
                    || (lCollectionsItem.getAppName() == null || lCollectionsItem.getAppName().isEmpty())
                    || (lCollectionsItem.getFileUrl() == null || lCollectionsItem.getFileUrl().isEmpty())
                    || (lCollectionsItem.getBundleId() == null || lCollectionsItem.getBundleId().isEmpty())) {
                return false;
            } else if (lCollectionsItem.getStatus() == null) {
                if (Helper.isAppInstalled(lCollectionsItem.getBundleId())) {
                    lCollectionsItem.setStatus("installed");
                } else {
                    lCollectionsItem.setStatus("not_installed");
                }
            }
        } else if (pObj instanceof InstalledAppsResponse) {
            InstalledAppsResponse lInstalledAppsItem = (InstalledAppsResponse) pObj;
            // Same rules as AllAppsResponse, including filling a null status from the device.
            if (lInstalledAppsItem.getAppId() == 0
                    || (lInstalledAppsItem.getAppName() == null || lInstalledAppsItem.getAppName().isEmpty())
                    || (lInstalledAppsItem.getAppUrl() == null || lInstalledAppsItem.getAppUrl().isEmpty())
                    || (lInstalledAppsItem.getBundleId() == null || lInstalledAppsItem.getBundleId().isEmpty())) {
                return false;
            } else if (lInstalledAppsItem.getStatus() == null) {
                if (Helper.isAppInstalled(lInstalledAppsItem.getBundleId())) {
                    lInstalledAppsItem.setStatus("installed");
                } else {
                    lInstalledAppsItem.setStatus("not_installed");
                }
            }
        } else {
            // Any other object, including null, is invalid.
            isValid = false;
        }


        return isValid;
    }


    /**
     * This method return the status value of AG application foreground/background.
     *
     * @return return the status of AG application
     */
    public static boolean getAGForegroundStatus() {
        // Reflects only the last value passed to setAGForegroundStatus; nothing here detects
        // visibility on its own.
        return mAGVisible;
    }

    /**
     * Set the status of AG application running
     *
     * @param pStatus boolean value to set the AG application status
     */
    public static void setAGForegroundStatus(boolean pStatus) {
        Log.d(TAG, "AG FOREGROUND STATUS: " + pStatus);
        mAGVisible = pStatus;
    }

    /**
     * Get the hideMarketPlace status on launch from SharedPreference.
     *
     * @return true if hideMarketPlace status is true
     */
    public static boolean getHideMarketplaceStatus() {
        SharedPreferences lSharedPreferences;
        boolean lHideMarketplaceStatus = false;
        // Both preference methods check for a null application before use; the getter then reports
        // false.
        if (mAGApplication != null) {
            // The file name and key must match those in setHideMarketPlaceStatus, or the stored
            // value is never read back.
            lSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
            if (lSharedPreferences != null) {
                // false is the default when the key has never been written.
                lHideMarketplaceStatus = lSharedPreferences.getBoolean("marketplace_hide_status", false);
                return lHideMarketplaceStatus;
            }
        }
        return lHideMarketplaceStatus;
    }

    /**
     * Set the hideMarketPlace status in SharedPreference.
     *
     * @param pMarketPlaceStatus hideMarketPlace status value to store the status in the SharedPreference
     */
    public static void setHideMarketPlaceStatus(boolean pMarketPlaceStatus) {
        SharedPreferences lSharedPreferences;
        if (mAGApplication != null) {
            lSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
            if (lSharedPreferences != null) {
                SharedPreferences.Editor lEditor = lSharedPreferences.edit();
                if (lEditor != null) {
                    lEditor.putBoolean("marketplace_hide_status", pMarketPlaceStatus);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so a following getHideMarketplaceStatus sees the new value
                    // before the write finishes.
                    lEditor.apply();
                }
            }
        }
    }
}
