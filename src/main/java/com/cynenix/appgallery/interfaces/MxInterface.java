/*
 * Requests to install, update or uninstall one application, each described by an AppInfo.
 */
package com.cynenix.appgallery.interfaces;

import com.cynenix.appgallery.managers.AppInfo;

public interface MxInterface {
    void onInstallApplication(AppInfo appInfo);

    void onUpdateApplication(AppInfo appInfo);

    void onUninstallApplication(AppInfo appInfo);
}
