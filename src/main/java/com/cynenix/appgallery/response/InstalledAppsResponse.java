/*
 * Holds one installed app's record, with the same fields as the all-apps entry: id, name, icon and
 * app URLs, bundle id, company, status, build number, current and new version strings, and
 * AppType. Every setter stores its argument unchanged and every getter returns it, so no field
 * depends on another.
 */
package com.cynenix.appgallery.response;

import com.cynenix.appgallery.enums.AppType;

import java.io.Serializable;

public class InstalledAppsResponse implements Serializable
{
    /**
     * serialVersionUID is 1L; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int mAppId;
    private String mAppName;
    private String mAppIconUrl;
    private String mBundleId;
    private String mAppUrl;
    private String mCompanyName;
    private String mStatus;
    private int mBuildId;
    /**
     * The two versions are plain strings held side by side, and nothing here compares them to
     * decide whether an update exists.
     */
    private String mCurrentVersion;
    private String mNewVersion;
    private AppType mAppType;
    
    /**
     * The no-argument constructor leaves the ints at 0 and the references at null until the
     * setters run.
     */
    public InstalledAppsResponse()
    {
        
    }
    
    public int getAppId()
    {
        return mAppId;
    }

    public void setAppId(int pAppId)
    {
        this.mAppId = pAppId;
    }

    public String getAppName()
    {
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

    public String getAppUrl()
    {
        return mAppUrl;
    }

    public void setAppUrl(String pAppUrl)
    {
        this.mAppUrl = pAppUrl;
    }

    public String getCompanyName()
    {
        return mCompanyName;
    }

    public void setCompanyName(String pCompanyName)
    {
        this.mCompanyName = pCompanyName;
    }

    public String getStatus()
    {
        return mStatus;
    }

    public void setStatus(String pStatus)
    {
        this.mStatus = pStatus;
    }
    
    public int getBuildId()
    {
        return mBuildId;
    }

    public String getCurrentVersion()
    {
        return mCurrentVersion;
    }

    public void setCurrentVersion(String pCurrentVersion)
    {
        this.mCurrentVersion = pCurrentVersion;
    }

    public String getNewVersion()
    {
        return mNewVersion;
    }

    public void setNewVersion(String pNewVersion)
    {
        this.mNewVersion = pNewVersion;
    }

    /**
     * setBuildId sits after the version accessors, but it writes mBuildId, which getBuildId above
     * returns.
     */
    public void setBuildId(int pBuildId)
    {
        this.mBuildId = pBuildId;
    }
    
    public AppType getAppType()
    {
        return mAppType;
    }
    public void setAppType(AppType mAppType)
    {
        this.mAppType = mAppType;
    }
}
