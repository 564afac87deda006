/*
 * Reacts to connectivity-change broadcasts by storing in the StateMachine singleton whether a
 * network is currently connected. When one is, it starts the AGManager service unless that class
 * appears among the running services. It then peeks at the service's binder to keep a reference
 * and schedules a delayed message whose handler only logs. The static context used by the
 * connectivity check is set only by the Context constructor, and it is shared by every instance.
 */
package com.cynenix.appgallery.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.managers.StateMachine;

public class NetworkConnectivity extends BroadcastReceiver {
    
    private static final String NETWORK_CONNECTIVITY_INTENT = "android.net.conn.CONNECTIVITY_CHANGE";
    private static Context mContext                         = null;
    private static final String TAG                         = NetworkConnectivity.class.getSimpleName ();
    private StateMachine mStateMachine;
    private AGManager mAGManager                            = null;
   
    /**
     * Each delivery removes any other queued messages with the same code, so a burst of scheduled
     * sends logs once per delay window.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            super.handleMessage (msg);
                
            mHandler.removeMessages (msg.what);
            Log.i (TAG, "SEND DEVICE INFORMATION");
        }
    };
    
    public NetworkConnectivity () {
        
    }
    
    /**
     * Storing the context in the static field is what lets isInternetAvailable work, including for
     * instances created by the no-argument constructor.
     */
    public NetworkConnectivity (Context pContext) {
        mContext = pContext;
    }
  
    
    @Override
    public void onReceive (Context context, Intent pIntent) {
        Log.i (TAG, "NETWORK CONNECTIVITY CHANGE ON RECEIVE.");
        
        if (pIntent != null) {
            try {
                // Broadcasts with any other action are ignored, and a null action lands in the
                // NullPointerException handler.
                if (pIntent.getAction ().equals (NETWORK_CONNECTIVITY_INTENT)) {
                    Log.d (TAG, "RECEIVED INTENT: "+ pIntent.toString ());
                    
                    // The network state is recorded for every connectivity broadcast, whether
                    // connected or not.
                    StateMachine.getInstance ().setNetworkState (isInternetAvailable ());
                    if (isInternetAvailable ()) {
                        if (!isAGManagerServiceRunning (context)) {
                            Intent lIntent = new Intent (context, AGManager.class);
                            context.startService (lIntent);
                            Log.i (TAG, "START AG MANAGER SERVICE.");
                        }
                        
                        // peekService returns a binder only if the service is already bound, so a
                        // service started just above usually yields null here and nothing is
                        // scheduled.
                        IBinder binder = peekService(context,
                                new Intent(context, AGManager.class));
                        if (binder != null) {
                            mAGManager = ((AGManager.AGManagerBinder) binder).getService();
                            mHandler.sendEmptyMessageDelayed (1, Constants.TIME_DELAY_IN_MS);
                        }
                        
                    }
                }
            }
            catch (NumberFormatException | NullPointerException | ClassCastException e) {
                Log.e (TAG, e.toString ());
            }
            catch (Exception e) {
                Log.e (TAG, e.toString ());
            }
        }
    }
    
    public static boolean isInternetAvailable () {
        boolean isAvailable = false;
        // Throws NullPointerException if no instance has set the static context yet.
        ConnectivityManager lConnectivityManager = (ConnectivityManager) mContext.getSystemService (Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo lNetworkInfo = lConnectivityManager.getActiveNetworkInfo ();
        
        // A network that is only connecting passes this test but fails the next one, so it returns
        // false without logging.
        if (lNetworkInfo != null && lNetworkInfo.isConnectedOrConnecting ()) {
            if (lNetworkInfo.isConnected ()) {
                Log.i (TAG, "Network " + lNetworkInfo.getTypeName () + " connected.");
                isAvailable = true;
            }
        }
        else {
            Log.d (TAG, "There's no network connectivity.");
        }
        return isAvailable;
    }
    
    protected boolean isAGManagerServiceRunning (Context pContext) {
        ActivityManager manager = (ActivityManager) pContext.getSystemService (Context.ACTIVITY_SERVICE);
        // Walks every running service, so an empty list returns false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices (Integer.MAX_VALUE)) {
            if (AGManager.class.getName ().equals (service.service.getClassName ())) {
                    return true;
            }
            else {
                Log.i (TAG, "AG MANAGER SERVICE ALREADY RUNNING.");
            }
        }
        return false;
    }

}
