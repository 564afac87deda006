/*
 * Holds one system update's name, size, description and package URL as plain strings, each read
 * back exactly as it was set.
 */
package com.cynenix.appgallery.response;

import java.io.Serializable;

public class SystemUpdateResponse implements Serializable
{
    private String mSystemupdateName ;
    /**
     * The size is kept as text, and nothing here parses it into a number.
     */
    private String mSystemupdateSize ;
    private String mSystemDescription ;
    private String mSystemUpdatePackageURL ;
    
    public String getSystemUpdateName() {
        return mSystemupdateName;
    }

    public void setSystemUpdateName(String pSystemUpdateName) {
        this.mSystemupdateName = pSystemUpdateName;
    }
    
    public String getSystemUpdateSize() {
        return mSystemupdateSize;
    }

    public void setSystemUpdateSize(String pOSupdateSize) {
        this.mSystemupdateSize = pOSupdateSize;
    }
    
    /**
     * Reads the description written by setSystemUpdateDescription; the getter and setter names
     * differ, but both use mSystemDescription.
     */
    public String getOsUpdateDescription() {
        return mSystemDescription;
    }

    public void setSystemUpdateDescription(String pOsUpdateDescription) {
        this.mSystemDescription = pOsUpdateDescription;
    }
    
    public String getSystemUpdatePackageURL() {
        return mSystemUpdatePackageURL;
    }

    public void setSystemUpdatePackageURL(String pSystemUpdatePackageURL) {
        this.mSystemUpdatePackageURL = pSystemUpdatePackageURL;
    }
}
