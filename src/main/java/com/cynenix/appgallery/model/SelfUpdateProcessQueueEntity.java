/*
 * Pairs a version name with a DRI_Status string; the constructor sets both, the setters can
 * replace them, and neither value is checked.
 */
package com.cynenix.appgallery.model;

public class SelfUpdateProcessQueueEntity {
    private String versionName, DRI_Status;

    public SelfUpdateProcessQueueEntity(String versionName, String DRI_Status) {
        this.versionName=versionName;
        this.DRI_Status=DRI_Status;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDRI_Status() {
        return DRI_Status;
    }

    public void setDRI_Status(String DRI_Status) {
        this.DRI_Status = DRI_Status;
    }
}
