/*
 * Describes one app inside a collection: id, name, icon URL, build number, company, version
 * strings, status, file URL, bundle id and AppType. Getters and setters read and write single
 * fields, with no validation and no logic across fields. CollectionsResponse keeps a list of these
 * items.
 */
package com.cynenix.appgallery.response;

import com.cynenix.appgallery.enums.AppType;

public class CollectionsItemResponse {

    /**
     * appId starts at -1 rather than 0, so an item whose id was never set reads -1; appName and
     * iconUrl start as empty strings, not null.
     */
    private int appId = -1;
    private String appName = "";
    private String iconUrl = "";

    /**
     * mBuildId defaults to 0, and mCompanyName, mCurrentVersion and mNewVersion default to null,
     * whereas mStatus, mFileUrl and mBundleId start as empty strings, so readers must handle both
     * null and empty text.
     */
    private int mBuildId ;
    private String mCompanyName ;
    private String mCurrentVersion ;
    private String mNewVersion ;
    private String mStatus = "";
    private String mFileUrl = "";
    private String mBundleId = "";

    /**
     * mAppType stays null until setAppType is called.
     */
    private AppType mAppType;


    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getBuildId() {
        return mBuildId;
    }

    public void setBuildId(int pBuildId) {
        this.mBuildId = pBuildId;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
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

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getBundleId() {
        return mBundleId;
    }

    public void setBundleId(String mBundleId) {
        this.mBundleId = mBundleId;
    }


    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String mFileUrl) {
        this.mFileUrl = mFileUrl;
    }

    public AppType getAppType() {
        return mAppType;
    }
    public void setAppType(AppType mAppType) {
        this.mAppType = mAppType;
    }
}
