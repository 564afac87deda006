/*
 * Holds one app's automatic-update setting together with its id, name, bundle id and icon URL;
 * each getter returns what the matching setter stored.
 */
package com.cynenix.appgallery.response;

public class AutomaticUpdateResponse {
    
    private int mAppId = 0;
    private String mAppName = null;
    private String mBundleId = null;
    private String mAppIconUrl = null;
    /**
     * Starts false, so an app whose flag is never set reads as not updating automatically.
     */
    private boolean mAutomaticUpdate = false;
    
    public int getAppId() {
        return mAppId;
    }
    
    public void setAppId(int appId) {
        this.mAppId = appId;
    }
    
    public String getAppName() {
        return mAppName;
    }
    
    public void setAppName(String appName) {
        this.mAppName = appName;
    }
    
    public String getBundleId() {
        return mBundleId;
    }
    
    public void setBundleId(String packageName) {
        this.mBundleId = packageName;
    }
    
    public String getAppIconUrl() {
        return mAppIconUrl;
    }
    
    public void setAppIconUrl(String appIconUrl) {
        this.mAppIconUrl = appIconUrl;
    }
    
    public boolean getAutomaticUpdate() {
        return mAutomaticUpdate;
    }
    
    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setAutomaticUpdate(Boolean automaticUpdate) {
        this.mAutomaticUpdate = automaticUpdate;
    }
}
