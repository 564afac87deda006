/*
 * Keeps one shared record of the latest download, install, update and uninstall flags, and passes
 * each change to the registered observers. Code in the managers package calls a package-private
 * setter. Each setter stores the value first and then calls the matching callback on every
 * attached observer, in attach order, on the caller's thread. An observer that reads a getter
 * inside its callback therefore already sees the new value. Each phase keeps one flag for all
 * apps, so the app id only travels with the callback and is not stored.
 */
package com.cynenix.appgallery.managers;

import android.util.Log;

import com.cynenix.appgallery.interfaces.StateMachineInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StateMachineManager {

    /**
     * Stays null until the first getInstance call creates the single instance.
     */
    private static StateMachineManager mStateMachineManager = null;

    /**
     * Every notify loop walks this list with an iterator, so attach and deattach must not be
     * called from inside a callback while a loop is running.
     */
    private List<StateMachineInterface> mObservers = new ArrayList<StateMachineInterface>();

    private final String TAG = StateMachineManager.class.getSimpleName();
    /**
     * Each flag holds only the most recent value set for its phase, whichever app it came from.
     */
    private boolean mDownloadCompleteState;
    private boolean mInstallCompleteState;
    private boolean mInstallStartState;
    private boolean mUpdateStartState;
    private boolean mInstallProgressState;
    private boolean mUpdateProgressState;
    private boolean mCancelDownloadState;
    /**
     * The download status list is stored exactly as passed to setDownloadProgressState, not
     * copied, and is null until that setter is first called.
     */
    private List<Long> mDownloadStatusState;
    private boolean mUninstallState;
    private boolean mUpdateCompleteState;


    private StateMachineManager(){
        //To prevent external instantiation of this class
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances; every
     * later call returns the same object.
     */
    public static synchronized StateMachineManager getInstance(){

        if(mStateMachineManager == null)
        {
            //if there is no instance available... create new one
            mStateMachineManager = new StateMachineManager();
        }

        return mStateMachineManager;
    }

    public void attach(StateMachineInterface pObserver) {
        // Duplicates are detected with equals, so attaching the same observer twice still gives it
        // only one callback per event.
        if (!mObservers.contains(pObserver)) {
            mObservers.add(pObserver);
            Log.d(TAG, "STATE MACHINE OBSERVER SIZE: " + mObservers.size());
        }
    }

    public void deattach(StateMachineInterface pObserver) {
        // Removing an observer that was never attached does nothing.
        mObservers.remove(pObserver);
    }

    public List<Long> getDownloadProgressState() {
        return mDownloadStatusState;
    }

    /**
     * Assigning the field before notifying is what lets onDownloadProgress callbacks read the new
     * list through getDownloadProgressState.
     */
    void setDownloadProgressState(List<Long> pDownloadStatus, int pAppId) {
        this.mDownloadStatusState = pDownloadStatus;

        notifyDownloadProgressObserver(pAppId);
    }

    private void notifyDownloadProgressObserver(int pAppId) {
        for (StateMachineInterface lStateMachineInterface : mObservers) {
            lStateMachineInterface.onDownloadProgress(pAppId);
        }
    }

    public boolean getDownloadCompleteState() {
        return mDownloadCompleteState;
    }

    void setDownloadCompleteState(boolean pState, int pAppId) {
        this.mDownloadCompleteState = pState;

        notifyDownloadCompleteObserver(pAppId);
    }

    private void notifyDownloadCompleteObserver(int pAppId) {
        for (StateMachineInterface lStateMachineInterface : mObservers) {
            lStateMachineInterface.onDownloadComplete(pAppId);
        }
    }

    public boolean getCancelDownloadState() {
        return mCancelDownloadState;
    }

    void setCancelDownloadState(boolean pState, int pAppId) {
        this.mCancelDownloadState = pState;

        notifyCancelDownloadObserver(pAppId);
    }

    private void notifyCancelDownloadObserver(int pAppId) {
        for (StateMachineInterface lStateMachineInterface : mObservers) {
            lStateMachineInterface.onCancelDownload(pAppId);
        }
    }

    public boolean getInstallStartState() {
        return mInstallStartState;
    }

    void setInstallStartState(boolean pState, int pAppId) {
        this.mInstallStartState = pState;

        notifyInstallStartObserver(pAppId);
    }

    private void notifyInstallStartObserver(int pAppId) {
        for (StateMachineInterface lStateMachineInterface : mObservers) {
            lStateMachineInterface.onInstallStart(pAppId);
        }
    }

    public boolean getInstallProgressState() {
        return mInstallProgressState;
    }

    void setInstallProgressState(boolean pState, int pAppId) {
        this.mInstallProgressState = pState;

        notifyInstallProgressObserver(pAppId);
    }

    private void notifyInstallProgressObserver(int pAppId) {
        for (StateMachineInterface lStateMachineInterface : mObservers) {
            lStateMachineInterface.onInstallProgress(pAppId);
        }
    }

    public boolean getInstallCompleteState() {
        return mInstallCompleteState;
    }

    /**
     * Unlike the plain setters, this one also passes the status and the MX response map to every
     * observer, so observers need not call the getter.
     */
    void setInstallCompleteState(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
        this.mInstallCompleteState = pStatus;

        notifyInstallCompleteObserver(pStatus, pAppId, pMxResponse);
    }

    private void notifyInstallCompleteObserver(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
        for (StateMachineInterface lStateMachineInterface : mObservers) {
            lStateMachineInterface.onInstallComplete(pStatus, pAppId, pMxResponse);
        }
    }

    public boolean getUpdateStartState() {
        return mUpdateStartState;
    }

    void setUpdateStartState(boolean pState, int pAppId) {
        this.mUpdateStartState = pState;

        notifyUpdateStartObserver(pAppId);
    }

    private void notifyUpdateStartObserver(int pAppId) {
        for (StateMachineInterface lStateMachineInterface : mObservers) {
            lStateMachineInterface.onUpdateStart(pAppId);
        }
    }

    public boolean getUpdateProgressState() {
        return mUpdateProgressState;
    }

    void setUpdateProgressState(boolean pState, int pAppId) {
        this.mUpdateProgressState = pState;

        notifyUpdateProgressObserver(pAppId);
    }

    private void notifyUpdateProgressObserver(int pAppId) {
        for (StateMachineInterface lStateMachineInterface : mObservers) {
            lStateMachineInterface.onUpdateProgress(pAppId);
        }
    }

    public boolean getUpdateCompleteState() {
        return mUpdateCompleteState;
    }

    void setUpdateCompleteState(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
        this.mUpdateCompleteState = pStatus;

        notifyUpdateCompleteObserver(pStatus, pAppId, pMxResponse);
    }

    private void notifyUpdateCompleteObserver(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
        for (StateMachineInterface lStateMachineInterface : mObservers) {
            lStateMachineInterface.onUpdateComplete(pStatus, pAppId, pMxResponse);
        }
    }

    public boolean getUninstallState() {
        return mUninstallState;
    }

    /**
     * Stores the uninstall flag and reports it through onUninstallComplete, with the same status,
     * app id and response map.
     */
    void setUninstallState(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
        this.mUninstallState = pStatus;

        notifyUninstallObserver(pStatus, pAppId, pMxResponse);
    }

    private void notifyUninstallObserver(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
        for (StateMachineInterface lStateMachineInterface : mObservers) {
            lStateMachineInterface.onUninstallComplete(pStatus, pAppId, pMxResponse);
        }
    }
}
