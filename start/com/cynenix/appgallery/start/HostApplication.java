/*
 * The app's own AGApplication, as Robolectric creates it for the start and the tests
 * (robolectric.properties), with the host's part that must come before its onCreate ends: Robolectric
 * looks the binder up when bindService is called, so the first bind to AGManager creates the service
 * object and registers its binder for every bindService caller. Host then runs its onCreate. The
 * device's storage is laid out first, and the manifest's receivers are made per broadcast.
 */
package com.cynenix.appgallery.start;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.managers.AGManager;

import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public class HostApplication extends AGApplication {
    private AGManager mAGManager;

    @Override
    public void onCreate() {
        // The storage is there before the app first asks where it is.
        DeviceStorage.layOut();
        super.onCreate();
        receiveAsAndroidDoes();
    }

    /**
     * Android makes a manifest receiver anew for each broadcast, once the application exists;
     * Robolectric registers one instance, made before the application's onCreate. Each is replaced
     * by a receiver that hands every broadcast to a new instance of the manifest's class.
     */
    private void receiveAsAndroidDoes() {
        Set<String> lDeclared = new HashSet<>();
        try {
            for (ActivityInfo lReceiver : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
                lDeclared.add(lReceiver.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ShadowApplication.Wrapper lWrapper : shadowOf(this).getRegisteredReceivers()) {
            final Class<? extends BroadcastReceiver> lClass = lWrapper.broadcastReceiver.getClass();
            if (lDeclared.contains(lClass.getName())) {
                lWrapper.context.unregisterReceiver(lWrapper.broadcastReceiver);
                registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context pContext, Intent pIntent) {
                        try {
                            lClass.newInstance().onReceive(pContext, pIntent);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }, lWrapper.intentFilter);
            }
        }
    }

    @Override
    public boolean bindService(Intent pService, ServiceConnection pConnection, int pFlags) {
        ComponentName lComponent = new ComponentName(this, AGManager.class);
        if (mAGManager == null && lComponent.equals(pService.getComponent())) {
            mAGManager = new AGManager();
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(lComponent), lComponent, mAGManager.onBind(pService));
        }
        return super.bindService(pService, pConnection, pFlags);
    }

    AGManager agManager() {
        return mAGManager;
    }
}
