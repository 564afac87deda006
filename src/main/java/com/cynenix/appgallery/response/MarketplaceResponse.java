/*
 * Pairs one app's id, name, bundle id and icon URL with the id, name and label of its category, so
 * a single object carries both the app and its grouping. Setters overwrite fields without checks,
 * and getters return the stored values.
 */
package com.cynenix.appgallery.response;

import java.io.Serializable;

public class MarketplaceResponse implements Serializable
{
    /**
     * Explicit serialVersionUID; keeping it fixed keeps instances serialized earlier readable.
     */
    private static final long serialVersionUID = 5734534370944169513L;
    private int mAppId = 0;
    private String mAppName = null;
    private String mBundleId = null;
    private String mAppIconUrl = null;
    /**
     * The category id defaults to 0 and its name and label to null; name and label are separate
     * strings, and neither is derived from the other.
     */
    private int mCategoryId = 0;
    private String mCategoryName = null;
    private String mCategoryLabel = null;

    public int getAppId() {
        return mAppId;
    }
    
    public void setAppId(int pAppId)
    {
        this.mAppId = pAppId;
    }
    
    public String getAppName() {
        return mAppName;
    }
    
    public void setAppName(String pAppName)
    {
        this.mAppName = pAppName;
    }
    
    
    public String getAppIconUrl()
    {
        return mAppIconUrl;
    }

    public void setAppIconUrl(String pAppIconUrl)
    {
        this.mAppIconUrl = pAppIconUrl;
    }
    
    public String getBundleId()
    {
        return mBundleId;
    }
    
    public void setBundleId(String pBundleId)
    {
        this.mBundleId = pBundleId;
    }
    
    public int getCategoryId() {
        return mCategoryId;
    }
    
    public void setCategoryId(int pCategoryId)
    {
        this.mCategoryId = pCategoryId;
    }
    
    
    public String getCategoryName()
    {
        return mCategoryName;
    }

    public void setCategoryName(String pCategoryName)
    {
        this.mCategoryName = pCategoryName;
    }

    public String getCategoryLabel()
    {
        return mCategoryLabel;
    }

    public void setCategoryLabel(String pCategoryLabel)
    {
        this.mCategoryLabel = pCategoryLabel;
    }
}
