/*
 * What Android gives a broadcast receiver that Robolectric does not (a Robolectric shadow,
 * robolectric.properties): peekService answers with the binder of a service that is running, here
 * AGManager's, which the host keeps running from the start.
 */
package com.cynenix.appgallery.start;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cynenix.appgallery.managers.AGManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(BroadcastReceiver.class)
public class DeviceReceivers extends ShadowBroadcastReceiver {

    @Implementation
    protected IBinder peekService(Context pContext, Intent pService) {
        HostApplication lApplication = (HostApplication) RuntimeEnvironment.getApplication();
        boolean lAGManager = new ComponentName(lApplication, AGManager.class).equals(pService.getComponent());
        return lAGManager && lApplication.agManager() != null ? lApplication.agManager().onBind(pService) : null;
    }
}
