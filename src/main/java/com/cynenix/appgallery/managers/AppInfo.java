/*
 * Mutable holder for one application's catalogue details: ids, names, download URL, version,
 * command, auto-update flag and type. It is passed between the managers, and every setter except
 * setAppType logs the new value under the class tag.
 */
package com.cynenix.appgallery.managers;

import android.util.Log;

import com.cynenix.appgallery.enums.Command;

public class AppInfo {
    private int mAppId;
    private String mAppName;
    private String mApkName;
    private String mBundleId;
    private String mAppUrl;
    private int mBuildId;
    private String mVersion;
    private Command mCommand;
    /**
     * Auto-update is off unless set; the other fields stay 0 or null until their setters run.
     */
    private boolean mAutoUpdate = false;
    private final String TAG = AppInfo.class.getSimpleName();
    /**
     * App type is kept here as a String, while AGManagerInterface's download callback takes an
     * AppType enum.
     */
    private String mAppType;

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int pAppId) {
        mAppId = pAppId;
        Log.d(TAG, "APP USER_ID: " + mAppId);
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String pAppName) {
        mAppName = pAppName;
        Log.d(TAG, "APP NAME: " + mAppName);
    }

    public String getApkName() {
        return mApkName;
    }

    public void setApkName(String pApkName) {
        mApkName = pApkName;
        Log.d(TAG, "APK NAME: " + mApkName);
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    public void setAppUrl(String pAppUrl) {
        mAppUrl = pAppUrl;
        Log.d(TAG, "APP URL: " + mAppUrl);
    }

    public String getBundleId() {
        return mBundleId;
    }

    public void setBundleId(String pBundleId) {
        mBundleId = pBundleId;
        Log.d(TAG, "BUNDLE USER_ID: " + mBundleId);
    }

    public int getBuildId() {
        return mBuildId;
    }

    public void setBuildId(int pBuildId) {
        mBuildId = pBuildId;
        Log.d(TAG, "BUILD USER_ID: " + mBuildId);
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String pVersion) {
        mVersion = pVersion;
        Log.d(TAG, "VERSION: " + mVersion);
    }

    public Command getCommand() {
        return mCommand;
    }

    public void setCommand(Command pCommand) {
        mCommand = pCommand;
        Log.d(TAG, "COMMAND: " + mCommand);
    }

    public boolean getAutoUpdate() {
        return mAutoUpdate;
    }

    public void setAutoUpdate(boolean pAutoUpdate) {
        mAutoUpdate = pAutoUpdate;
        Log.d(TAG, "AUTO UPDATE: " + mAutoUpdate);
    }

    public String getAppType() {
        return mAppType;
    }

    /**
     * Unlike the other setters, this one logs nothing.
     */
    public void setAppType(String pAppType) {
        mAppType = pAppType;
    }
}
