/*
 * Callbacks that move an application through the download, install, update and uninstall stages,
 * keyed by integer app ids rather than AppInfo objects. Progress methods take only the app id, not
 * a progress value, and completion methods take a success flag plus a map of package names.
 */
package com.cynenix.appgallery.interfaces;

import java.util.Map;

public interface StateMachineInterface {
    void onDownloadProgress(int appId);

    void onDownloadComplete(int appId);

    void onCancelDownload(int applicationID);

    void onInstallStart(int appId);

    void onInstallProgress(int appId);

    void onInstallComplete(boolean taskStatus,int appId, Map<String, String> diffPkgList);

    void onUpdateStart(int applicationID);

    void onUpdateProgress(int appId);

    void onUpdateComplete(boolean taskStatus, int applicationID, Map<String, String> diffPkgList);

    void onUninstallComplete(boolean taskStatus, int applicationID, Map<String, String> diffPkgList);
}
