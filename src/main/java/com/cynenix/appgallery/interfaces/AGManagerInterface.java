/*
 * Callback contract an app-gallery manager implements to follow each stage of an application's
 * lifecycle: download start, progress, completion or cancellation, then the start, progress and
 * completion of install, update or uninstall, and finally opening a package. Download stages are
 * keyed by app id and download reference id. Install, update and uninstall stages carry an
 * AppInfo. Their completions report a success flag plus a String-to-String map of packages.
 */
package com.cynenix.appgallery.interfaces;

import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.enums.Command;
import com.cynenix.appgallery.managers.AppInfo;

import java.util.Map;

//Common interface for the AG manager callbacks
public interface AGManagerInterface {
    //invoked when a download of an application is requested
    //details are command,appid,appName,apkName,appUrl,bundleId,appType
    void onDownloadStart(Command command, int appid, String appName, String apkName, String appUrl, String bundleId, AppType appType);

    //notifies the download progress with the app id and its download reference id
    void onDownloadProgress(Map<Integer, Long> downloadDetails);

    //invoked at the completion of the download for installation
    void onDownloadComplete(long downloadReferenceId);

    //triggered when the download is cancelled.
    void onCancelDownload(int appid, long downloadReferenceId);

    //TRIGGERS WHEN INSTALLATION STARTS
    void onInstallStart(AppInfo appInfo);

    //triggered depending on the progress of installation
    void onInstallProgress(int appid);

    //TRIGGERS ON COMPLETION OF INSTALL call back to the respective manager
    void onInstallComplete(boolean isInstalled, AppInfo appInfo, Map<String, String> mapPackageList);

    //triggers when update starts based on the command of the app
    void onUpdateStart(AppInfo appInfo);

    //TRIGGERS the UPDATE progress from start to end for the observers
    void onUpdateProgress(int appId);

    //triggers on completion of the update and call back to the respective manager for further steps
    void onUpdateComplete(boolean taskStatus, AppInfo appInfo, Map<String, String> mapPackageList);

    /**
     * Invoked when removal of the application described by appInfo begins.
     */
    void onUninstallStart(AppInfo appInfo);

    /**
     * Reports the outcome of an uninstall, with the same success flag and package map as the
     * install and update completions.
     */
    void onUninstallComplete(boolean taskStatus, AppInfo appInfo, Map<String, String> mapPackageList);

    /**
     * Receives the package name of the installed application to open.
     */
    void onOpen(String packageName);
}
