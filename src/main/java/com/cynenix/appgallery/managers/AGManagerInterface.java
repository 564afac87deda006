/*
 * Declares the operations a manager offers on an app: download, cancel, install, update,
 * uninstall, open and info lookup, keyed by apk file name or by package name.
 */
package com.cynenix.appgallery.managers;

import com.cynenix.appgallery.exception.AppInstallationException;

/****************************************************************************************
 * INTERFACE: AGManagerInterface
 * DESC: Defines an API to perform certain operation.
 ***************************************************************************************/

public interface AGManagerInterface {

    public void onDownload(Commands input, String appName, String apkName, String url);
    /**
     * Same download request, plus an id and a type string.
     */
    public void onDownload(Commands input, String appName, String apkName, String url, String id, String type);
    
    public void onCancelDownload(String apkName);

    /**
     * Reports a failed install by throwing AppInstallationException.
     */
    public void onInstall(String apkName) throws AppInstallationException;
    
    public void onUpdate(String apkName);
    
    public void onUninstall(String packageName);

    public void onOpen(String packageName);

    public void getAppInfo(String command, String appId);
}
