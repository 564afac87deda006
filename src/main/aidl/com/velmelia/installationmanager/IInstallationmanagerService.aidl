/*
 * The auto-login interface that InstallationmanagerService hands to the apps that bind to it.
 */
package com.velmelia.installationmanager;

interface IInstallationmanagerService {
    /** Signs in with the "Username" and "Password" entries when nobody is signed in. */
    void passParams(in Map paramsMap);
}
