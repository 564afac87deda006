package com.cynenix.appgallery.managers;

/****************************************************************************************
 * INTERFACE: MxManagerInterface
 * DESC: Defines an  API to install/update/uninstall an application.
 ***************************************************************************************/

public interface MxManagerInterface {

	public void onInstallApplication(String pApkName);
	public void onUpdateApplication(String pApkName);
	public void onUninstallApplication(String pPackageName);
}
