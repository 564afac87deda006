/*
 * The app's own AGApplication, as Robolectric creates it for the start and the tests
 * (robolectric.properties), with the host's part that must come before its onCreate ends: Robolectric
 * looks the binder up when bindService is called, so the first bind to AGManager creates the service
 * object and registers its binder for every bindService caller. Host then runs its onCreate. The
 * device's storage is laid out first.
 */
package com.cynenix.appgallery.start;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.managers.AGManager;

import static org.robolectric.Shadows.shadowOf;

public class HostApplication extends AGApplication {
    private AGManager mAGManager;

    @Override
    public void onCreate() {
        // The storage is there before the app first asks where it is.
        DeviceStorage.layOut();
        super.onCreate();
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
