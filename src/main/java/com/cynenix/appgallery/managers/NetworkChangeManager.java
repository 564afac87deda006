/*
 * Process-wide registry of observers for connectivity changes. Listeners attach or detach, and
 * setNetworkChangeState, callable only from this package, forwards the new state to each attached
 * listener in the order they attached.
 */
package com.cynenix.appgallery.managers;

import android.util.Log;

import com.cynenix.appgallery.interfaces.NetworkChangeInterface;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeManager {
    private static NetworkChangeManager mNetworkChangeManager = null;
    private final String TAG = NetworkChangeManager.class.getSimpleName();
    private List<NetworkChangeInterface> mObservers;

    private NetworkChangeManager()
    {
        mObservers = new ArrayList<NetworkChangeInterface>();
    }

    public static synchronized NetworkChangeManager getInstance() {
        if (mNetworkChangeManager == null) {
            mNetworkChangeManager = new NetworkChangeManager();
        }
        return mNetworkChangeManager;
    }

    public void attach(NetworkChangeInterface pObserver)
    {
        // contains uses equals, so attaching the same observer twice keeps a single entry and it
        // is notified once.
        if(!mObservers.contains(pObserver))
        {
            mObservers.add(pObserver);
            Log.d(TAG,"NETWORK CHANGE OBSERVER SIZE: "+mObservers.size());
        }
    }

    public void deattach(NetworkChangeInterface pObserver)
    {
        mObservers.remove(pObserver);
    }

    void setNetworkChangeState(boolean pStatus)
    {
        notifyNetworkChangeObserver(pStatus);
    }

    private void notifyNetworkChangeObserver(boolean pStatus)
    {
        // The loop walks the live list, so an observer must not attach or detach from within
        // onNetworkChange.
        for(NetworkChangeInterface lObserver : mObservers)
        {
            lObserver.onNetworkChange(pStatus);
        }
    }
}
