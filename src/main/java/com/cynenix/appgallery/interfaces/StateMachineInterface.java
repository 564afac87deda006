/*
 * Callbacks that move an application through the download, install, update and uninstall stages,
 * keyed by integer app ids rather than AppInfo objects. Progress methods take an integer progress
 * value, and completion methods take a success flag plus a map of package names.
 */
package com.cynenix.appgallery.interfaces;

import java.util.Map;

public interface StateMachineInterface {
    void onDownloadProgress(int nProgress);

    void onDownloadComplete(int dwnlnapid);

    void onCancelDownload(int applicationID);

    void onInstallStart(int dwnlnapid);

    void onInstallProgress(int nProgress);

    void onInstallComplete(boolean taskStatus,int appId, Map<String, String> diffPkgList);

    void onUpdateStart(int applicationID);

    void onUpdateProgress(int nProgress);

    void onUpdateComplete(boolean taskStatus, int applicationID, Map<String, String> diffPkgList);

    void onUninstallComplete(boolean taskStatus, int applicationID, Map<String, String> diffPkgList);
}
