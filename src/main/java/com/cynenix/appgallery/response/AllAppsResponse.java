/*
 * Holds one application entry as plain mutable state: identifiers, display name, icon and download
 * URLs, company, status text, build number, the current and new version strings and an AppType
 * value. Every setter stores its argument as given and every getter returns the stored value.
 * There are no checks or conversions, so nulls and empty strings pass straight through. The class
 * implements Serializable, so all of these fields travel together when an instance is serialized.
 */
package com.cynenix.appgallery.response;

import com.cynenix.appgallery.enums.AppType;

import java.io.Serializable;

public class AllAppsResponse implements Serializable {

    /**
     * mAppId and mBuildId are ints, so they read 0 until their setters run; the String fields and
     * mAppType read null until set.
     */
    private int mAppId;
    private String mAppName;
    private String mAppIconUrl;
    private String mBundleId;
    private String mAppUrl;
    private String mCompanyName;
    private String mStatus;
    private int mBuildId;
    
    /**
     * Both versions are kept as raw strings, and nothing here compares or parses them.
     */
    private String mCurrentVersion;
    private String mNewVersion;
    private AppType mAppType;
    
    /**
     * Explicit no-argument constructor; every field keeps its default (0 or null) until the
     * setters fill it.
     */
    public AllAppsResponse() {
        
    }
    
    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int pAppId) {
        this.mAppId = pAppId;
    }
    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String pAppName) {
        this.mAppName = pAppName;
    }
    public String getAppIconUrl() {
        return mAppIconUrl;
    }

    public void setAppIconUrl(String pAppIconUrl) {
        this.mAppIconUrl = pAppIconUrl;
    }

    public String getBundleId() {
        return mBundleId;
    }

    public void setBundleId(String pBundleId) {
        this.mBundleId = pBundleId;
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    public void setAppUrl(String pAppUrl) {
        this.mAppUrl = pAppUrl;
    }
    
    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String pCompanyName) {
        this.mCompanyName = pCompanyName;
    }
    
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String pStatus) {
        this.mStatus = pStatus;
    }
    
    public int getBuildId() {
        return mBuildId;
    }

    public void setBuildId(int pBuildId) {
        this.mBuildId = pBuildId;
    }
    
    public String getCurrentVersion() {
        return mCurrentVersion;
    }

    public void setCurrentVersion(String pCurrentVersion) {
        this.mCurrentVersion = pCurrentVersion;
    }
    
    public String getNewVersion() {
        return mNewVersion;
    }

    public void setNewVersion(String pNewVersion) {
        this.mNewVersion = pNewVersion;
    }
    
    public AppType getAppType() {
        return mAppType;
    }
    public void setAppType(AppType mAppType) {
        this.mAppType = mAppType;
    }
}
