/*
 * Holds the id, name and icon URL of one related app; fields default to 0 and null, and each
 * setter overwrites its field unchanged.
 */
package com.cynenix.appgallery.response;

import java.io.Serializable;

public class RelatedAppsResponse implements Serializable
{
    /**
     * Explicit serialVersionUID; while it stays unchanged, instances serialized earlier remain
     * readable.
     */
    private static final long serialVersionUID = 5734534370944169513L;
    private int mAppId;
    private String mAppName;
    private String mAppIconUrl;
    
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
}
