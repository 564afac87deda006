package com.cynenix.appgallery.managers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/****************************************************************************************
 * CLASS: StateMachine
 * FINAL: No
 * DESC: StateMachine maintains the state of AppGallery in the form of different certain
 *		 commands like install, uninstall etc. It notifies all states of AppGallery
 *       to the subscribed observers.
 ***************************************************************************************/

public class StateMachine {
	
	private List<StateMachineObserver> mObservers = new ArrayList<StateMachineObserver>();
	private boolean mInstallState = false;
	private boolean mUpdateState = false;
    private boolean mUninstallState = false;
    private boolean mNetworkState = false;
	private static StateMachine mStateMachine = null;
	private final String TAG = StateMachine.class.getSimpleName();
	
	// Make this class singleton
	public static StateMachine getInstance() {
		
		if(mStateMachine == null)
			mStateMachine = new StateMachine();
		
		return mStateMachine;
	}
	
	public boolean getInstallState() {
		
		return mInstallState;
	}
	
	public void setInstallState(boolean pState) {

		// Sets application install state and notifies the observer
		mInstallState = pState;
		notifyInstallObserver();
	}
	
	public void notifyInstallObserver() {

		// Notifies the current app install status to all the subscribed observers
 		for(StateMachineObserver observer : mObservers) {
			
			observer.installState();
 		}
	}
	
	public boolean getUpdateState() {
		
		return mUpdateState;
	}
	
	public void setUpdateState(boolean pState) {

		// Sets application update state and notifies the observer
		mUpdateState = pState;
		notifyUpdateObserver();
	}
 
	public void notifyUpdateObserver() {

		// Notifies the current app update status to all the subscribed observers
 		for(StateMachineObserver observer : mObservers) {
			
			observer.updateState();
 		}
	}
	
	public boolean getUninstallState() {
		
		return mUninstallState;
	}
	
	public void setUninstallState(boolean pState) {

		// Sets application uninstall state and notifies the observer
		mUninstallState = pState;
		notifyUninstallObserver();
	}
	
	public void notifyUninstallObserver() {

		// Notifies the current app uninstall status to all the subscribed observers
 		for(StateMachineObserver observer : mObservers) {
			
			observer.uninstallState();
 		}
	}
	
	public boolean getNetworkState() {
		
		return mNetworkState;
	}
	
	public void setNetworkState(boolean pState) {

		// Sets network state and notifies the observer
		mNetworkState = pState;
		notifyNetworkObserver();
	}
	
	public void notifyNetworkObserver() {

		// Notifies the current network status to all the subscribed observers
 		for(StateMachineObserver observer : mObservers) {
			
			observer.networkState();
 		}
	}
	
	public void attach(StateMachineObserver pObserver) {
		
		// Register a observer to the statemachine
		if(!mObservers.contains(pObserver)) {
			
			mObservers.add(pObserver);
			Log.e(TAG, "size: " + mObservers.size());
		}
	}
	
	public void deattach(StateMachineObserver pObserver) {
		
		// De-register the observer to the statemachine
		mObservers.remove(pObserver);
	}
}
