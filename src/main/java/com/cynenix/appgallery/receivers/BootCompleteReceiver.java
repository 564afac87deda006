/*
 * Starts the AGManager service when the device finishes booting, so the service runs without the
 * user opening the app. The receiver checks the broadcast action itself rather than relying only
 * on its registration.
 */
package com.cynenix.appgallery.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cynenix.appgallery.managers.AGManager;

public class BootCompleteReceiver extends BroadcastReceiver {
    private final String TAG = BootCompleteReceiver.class.getSimpleName();
    private static final String BOOT_COMPLETE_INTENT = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        Log.i(TAG, "ON RECEIVE.");
        try {
            if (pIntent != null && pIntent.getAction() != null) {
                // Any other action, or a null intent or action, is ignored, and the service is
                // started with an explicit intent naming AGManager.
                if (pIntent.getAction().equals(BOOT_COMPLETE_INTENT)) {
                    Log.d(TAG, "RECEIVED INTENT: " + pIntent.toString());
                    // Start AG Manager on boot up
                    Intent lIntent = new Intent(pContext, AGManager.class);
                    pContext.startService(lIntent);
                    Log.i(TAG, "START AG MANAGER SERVICE.");
                }
            }
        } catch(NumberFormatException e) {
            Log.d(TAG, e.toString());
        }
    }
}
