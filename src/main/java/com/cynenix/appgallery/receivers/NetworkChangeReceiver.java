/*
 * Pushes the device's current connectivity to AGManager whenever a connectivity-change broadcast
 * arrives. onReceive gets the service through the application singleton and passes it the result
 * of isInternetAvailable. Because isInternetAvailable is static and reads the system service from
 * the application instance, other code can call it without a receiver.
 */
package com.cynenix.appgallery.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.managers.AGManager;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();
    private static final String NETWORK_CONNECTIVITY_INTENT = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        Log.i(TAG, "NETWORK CONNECTIVITY CHANGE ON RECEIVE.");
        if (pIntent != null && pIntent.getAction() != null) {
            if (pIntent.getAction().equals(NETWORK_CONNECTIVITY_INTENT)) {
                Log.d(TAG, "RECEIVED INTENT: " + pIntent.toString());
                AGManager lAGManager = AGApplication.getInstance().getAGManagerService();
                // If the application holds no service reference, the change is not reported
                // anywhere.
                if (lAGManager != null) {
                    lAGManager.setNetworkState(isInternetAvailable());
                }
            }
        }
    }

    /**
     * Returns true only when the active network is fully connected. A network that is still
     * connecting yields false without a log entry. When there is no active network, it logs that
     * and yields false.
     */
    public static boolean isInternetAvailable() {
        boolean internetAvailable = false;
        ConnectivityManager lConnectivityManager = (ConnectivityManager)
                AGApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo lNetworkInfo = lConnectivityManager.getActiveNetworkInfo();
        if (lNetworkInfo != null && lNetworkInfo.isConnectedOrConnecting()) {
            if (lNetworkInfo.isConnected()) {
                Log.d(TAG, "Network " + lNetworkInfo.getTypeName() + " connected.");
                internetAvailable = true;
            }
        }
        else {
            Log.d(TAG, "There's no network connectivity.");
        }
        return internetAvailable;
    }
}
