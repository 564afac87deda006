/*
 * Holds the four values shown for one app in a category list: id, name, icon URL and bundle id.
 * Fields default to 0 and null, and each setter overwrites its field without checks.
 */
package com.cynenix.appgallery.response;

import java.io.Serializable;

public class CategoryListingResponse implements Serializable {
    /**
     * Explicit serialVersionUID; while it stays unchanged, instances serialized earlier remain
     * readable.
     */
    private static final long serialVersionUID = 5734534370944169513L;
    private int mAppId = 0;
    private String mAppName = null;
    private String mAppIconUrl = null;
    private String mBundleId = null;
    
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
    
    public String getBundleId() {
        return mBundleId;
    }
    
    public void setBundleId(String pBundleId) {
        this.mBundleId = pBundleId;
    }
    
    
    public String getAppIconUrl() {
        return mAppIconUrl;
    }

    public void setAppIconUrl(String pAppIconUrl) {
        this.mAppIconUrl = pAppIconUrl;
    }
}
