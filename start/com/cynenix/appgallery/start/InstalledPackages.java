/*
 * The device's package manager as the MX framework stand-in works on it: a package it installs
 * gets its version, its label and a launcher activity; uninstalling removes it.
 */
package com.cynenix.appgallery.start;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.symbol.mxmf.MxFrameworkService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class InstalledPackages implements MxFrameworkService.Device {

    /**
     * Fetched anew on each call, from whichever application RuntimeEnvironment holds at that
     * moment, rather than kept in a field.
     */
    private static PackageManager packageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    @Override
    public boolean isInstalled(String pPackage) {
        try {
            // Flags 0 ask for no extra details; only whether this lookup throws
            // NameNotFoundException decides the answer.
            packageManager().getPackageInfo(pPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void install(String pPackage, String pVersionName, String pLabel) {
        PackageInfo lInfo = new PackageInfo();
        lInfo.packageName = pPackage;
        lInfo.versionName = pVersionName;
        lInfo.applicationInfo = new ApplicationInfo();
        lInfo.applicationInfo.packageName = pPackage;
        // Set as nonLocalizedLabel, the label is read back as given, with no resource lookup.
        lInfo.applicationInfo.nonLocalizedLabel = pLabel;
        ShadowPackageManager lPackages = shadowOf(packageManager());
        lPackages.installPackage(lInfo);
        // The launcher is always the package name plus ".MainActivity", so com.example.app gets
        // com.example.app.MainActivity.
        ComponentName lLauncher = new ComponentName(pPackage, pPackage + ".MainActivity");
        lPackages.addActivityIfNotPresent(lLauncher);
        // MAIN with the LAUNCHER category lets the activity match a query for launchable
        // activities of the package.
        IntentFilter lFilter = new IntentFilter(Intent.ACTION_MAIN);
        lFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        lPackages.addIntentFilterForActivity(lLauncher, lFilter);
    }

    @Override
    public void uninstall(String pPackage) {
        // MxFrameworkService.process calls isInstalled first and only uninstalls a package found
        // there.
        shadowOf(packageManager()).deletePackage(pPackage);
    }
}
