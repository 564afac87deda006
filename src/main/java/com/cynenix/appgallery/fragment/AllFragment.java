/*
 * Shows every app from the server in a RecyclerView and turns taps into a details screen, an
 * install, an update or a launch. onCreate builds the adapter and registers with
 * StateMachineManager. Each onResume asks WebServiceManager for the list, and onSuccess, for
 * request id 1012, passes it to updateUI, which replaces mAllAppsList and feeds the adapter. Later
 * state-machine callbacks find a row by app id and rewrite its status string, and the button
 * handler reads that string to choose the action, so all of them share the objects in
 * mAllAppsList. onDestroy detaches from the state machine and stops AGManager's repeating progress
 * task.
 */
package com.cynenix.appgallery.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.activity.AppDetailsActivity;
import com.cynenix.appgallery.adapter.AllAppsAdapter;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.constants.NetworkRequestConstants;
import com.cynenix.appgallery.enums.Command;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.StateMachineInterface;
import com.cynenix.appgallery.interfaces.WebServiceCallBackInterface;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.managers.StateMachineManager;
import com.cynenix.appgallery.networkmanager.WebServiceManager;
import com.cynenix.appgallery.response.AllAppsResponse;
import com.cynenix.appgallery.response.ResponseObjectEntity;
import com.cynenix.appgallery.utils.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing all apps.
 */
public class AllFragment extends Fragment
        implements WebServiceCallBackInterface, AllAppsAdapter.OnItemClickListener,
        StateMachineInterface {


    private static final String TAG = AllFragment.class.getSimpleName();
    /**
     * The application context rather than the activity, so it outlives the hosting activity for
     * toasts and requests.
     */
    private Context mContext;
    /**
     * Click positions from the adapter index into this list, and updateUI swaps it for the
     * server's list, so it has to hold the adapter's entries in the same order.
     */
    private List<AllAppsResponse> mAllAppsList;
    private AllAppsAdapter mAllAppsAdapter;
    private RecyclerView mRcvAllApps;
    private RelativeLayout mProgressBar;

    /**
     * Set in onCreate and null-checked before every call; when it is null, button taps only log.
     */
    private AGManager mAGManager = null;
    private SessionManager mSessionManager = null;
    private StateMachineManager mStateMachine = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs while the fragment is attached.
        mContext = getActivity().getApplicationContext();

        //get manager class objects
        mAGManager = AGApplication.getInstance().getAGManagerService();
        mSessionManager = SessionManager.getInstance();
        mStateMachine = StateMachineManager.getInstance();

        // Register for state machine notifications
        mStateMachine.attach(this);

        //calling initialization of arraylists.
        initializeArrayList();

        // The adapter starts on the empty list so the RecyclerView has something to bind before
        // the first response; updateUI later hands it the real entries through updateEntries.
        mAllAppsAdapter = new AllAppsAdapter(mContext, mAllAppsList);
        mAllAppsAdapter.setOnItemClickListener(this);
    }

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment after a
     * configuration change or process restart.
     */
    public AllFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all, container, false);
        mRcvAllApps = rootView.findViewById(R.id.rcv_myapps_all);
        mProgressBar = rootView.findViewById(R.id.rl_progress_bar_center);
        final LinearLayoutManager lLayoutManager =
                new LinearLayoutManager(getActivity().getApplicationContext(),
                        LinearLayoutManager.VERTICAL, false);

        // Set the layout manager to linear for vertical scrolability
        mRcvAllApps.setLayoutManager(lLayoutManager);
        mRcvAllApps.setAdapter(mAllAppsAdapter);
        // Kept hidden until updateUI has apps to show; requestAllApps hides it again for each
        // reload.
        mRcvAllApps.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen always reloads the list when online.
        requestAllApps();
        Log.i(TAG, "ALL FRAGMENT ON RESUME!");
    }

    @Override
    public void onDestroy() {
        // Detaching undoes the attach made in onCreate.
        super.onDestroy();

        // UnRegister from state machine
        mStateMachine.deattach(this);

        // stop repeating task for download progress
        if (mAGManager != null) {
            Log.i(TAG, "STOP REPEATING TASK FOR DOWNLOAD PROGRESS!");
            // Stops the repeating task that requestAGManager starts after a non-empty list arrives.
            mAGManager.stopRepeatingTask();
        }
    }

    /**
     * this method will initialize the arraylist
     */
    private void initializeArrayList() {
        mAllAppsList = new ArrayList<>();
    }

    /**
     * this method will request AGManager to report download progress repeatedly
     */
    private void requestAGManager() {
        if (mAGManager != null) {
            // This is reached on every successful non-empty load, so each resume asks again.
            mAGManager.requestAllDownloadId(Constants.DB_DOWNLOAD_PROGRESS_REQ);
        }
    }

    /**
     * this method will fetch all apps
     */
    private void requestAllApps() {
        // Offline, nothing is sent and the views keep their current state;
        // networkStateChanged(true) retries later.
        if (Helper.isInternetConnected(mContext)) {

            //show progress bar
            mProgressBar.setVisibility(View.VISIBLE);
            // The list stays hidden while loading and is shown again only by updateUI once the
            // response holds apps.
            mRcvAllApps.setVisibility(View.GONE);

            //Server response
            JSONObject lRequestAllAppsJObj = new JSONObject();

            // The body carries the session token and Build.SERIAL as the device id. The request id
            // given to getServerResponse is the value onSuccess checks, and a JSONException
            // from put skips the request and is only logged.
            try {
                //passing the token in json object
                lRequestAllAppsJObj.put("token", mSessionManager.getAuthenticationToken());

                //passing the device uid in json object
                lRequestAllAppsJObj.put("uuid", Build.SERIAL);

                Log.d(TAG, "ALL APPS REQUEST");

                //calling the service
                new WebServiceManager(mContext)
                        .getServerResponse(Request.Method.POST, Constants.ALL_APPS_URL,
                                NetworkRequestConstants.ALL_APPS_REQ, lRequestAllAppsJObj, this);

                Log.i(TAG, "ALL APPS URL: " + Constants.ALL_APPS_URL);
            } catch (JSONException pException) {
                Log.e(TAG, pException.toString());
            }
        } else {
            Log.i(TAG, "No internet connection");
        }
    }

    /**
     * this method will be called on successful response from the service
     *
     * @param pRequestID     is integer representing the request id
     * @param pResponseObject is the object of response can be relative response class
     */
    @Override
    public void onSuccess(int pRequestID, Object pResponseObject) {
        // Ignores null payloads, other request ids and payloads that are not a
        // ResponseObjectEntity.
        if (pResponseObject != null) {
            if (pRequestID == NetworkRequestConstants.ALL_APPS_REQ) {
                if (pResponseObject instanceof ResponseObjectEntity) {
                    ResponseObjectEntity lResponseEntity = (ResponseObjectEntity) pResponseObject;
                    // Empties the current list before updateUI replaces the reference with the
                    // server's list.
                    mAllAppsList.clear();
                    updateUI(lResponseEntity);
                }
            }
        }
    }

    /**
     * this method will be called on failure response from the service
     *
     * @param pRequestID is integer representing the request id
     * @param pException is Exception that occurred during request
     */
    @Override
    public void onFailure(int pRequestID, AGCustomException pException) {
        // Only the spinner is hidden; the RecyclerView stays GONE from requestAllApps.
        mProgressBar.setVisibility(View.GONE);
        Log.d(TAG, pException.toString());
    }

    /**
     * this method will update the UI
     *
     * @param pResponseEntity is the response holding the list of all apps
     */
    private void updateUI(ResponseObjectEntity pResponseEntity) {
        if (pResponseEntity.getAllAppsObject() != null) {
            if (pResponseEntity.getAllAppsObject() instanceof ArrayList) {
                // The instanceof test covers only the list type, not its elements; the cast
                // assumes every element is an AllAppsResponse.
                mAllAppsList = (List<AllAppsResponse>) pResponseEntity.getAllAppsObject();

                // Progress polling starts only when the server returned at least one app.
                if (mAllAppsList != null && !mAllAppsList.isEmpty()) {
                    // Ask for AGManager to give Repeated download progress feedback
                    requestAGManager();

                    //get the apps list through the helper
                    mAllAppsList = Helper.getAppsList(mAllAppsList);

                    // The helper's result is checked again. When it is empty the adapter is left
                    // untouched, yet the list view is still made visible below.
                    if (mAllAppsList != null && !mAllAppsList.isEmpty()) {
                        if (mAllAppsAdapter != null) {
                            // updating the adapter with the apps
                            mAllAppsAdapter.updateEntries(mAllAppsList);
                            mAllAppsAdapter.notifyDataSetChanged();
                        }
                    }
                    //hide progress bar
                    mProgressBar.setVisibility(View.GONE);
                    mRcvAllApps.setVisibility(View.VISIBLE);
                } else {
                    // An empty server list leaves the RecyclerView hidden.
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rv item click callback.
     *
     * @param view     from which item click occurred
     * @param position of item in the list
     */
    @Override
    public void onItemClicked(View view, int position) {
        // Rejects stale positions, such as a click at 5 after the list shrank to 3 items, as well
        // as an empty or unset list.
        if (mAllAppsList == null || mAllAppsList.isEmpty() ||
                position >= mAllAppsList.size() || position < 0) {
            return;
        }

        AllAppsResponse lCurrent = mAllAppsList.get(position);
        Intent i = new Intent(mContext, AppDetailsActivity.class);
        // AppDetailsActivity receives the app's id and type under the keys app_id and app_type.
        i.putExtra("app_id", lCurrent.getAppId());
        i.putExtra("app_type", lCurrent.getAppType());
        startActivity(i);
    }

    /**
     * Rv item button click callback.
     *
     * @param view     from which button click occurred
     * @param position of item in the list
     */
    @Override
    public void onButtonClicked(View view, int position) {
        if (mAllAppsList == null || mAllAppsList.isEmpty() ||
                position >= mAllAppsList.size() || position < 0) {
            return;
        }

        AllAppsResponse lAllApps = mAllAppsList.get(position);

        String lStatus = lAllApps.getStatus();

        // Status is matched ignoring case. not_installed starts an install, installed opens the
        // app and update starts an update; any other status, such as installing, makes the tap do
        // nothing.
        if (lStatus.equalsIgnoreCase("not_installed")) {

            // force update the status in the list object
            lAllApps.setStatus("installing");
            // The row is marked installing before the download starts so its button changes at
            // once. onCancelDownload resets it to not_installed, and a successful
            // onInstallComplete sets it to installed.
            mAllAppsList.set(position, lAllApps);
            //force update the status in adapter
            mAllAppsAdapter.notifyItemChanged(position);

            // start the installation
            if (mAGManager != null) {
                // The APK file name comes from Helper.getNewApkName with the app id; this call and
                // the update branch differ only in the command passed.
                mAGManager.onDownloadStart(Command.INSTALL, lAllApps.getAppId(), lAllApps.getAppName(),
                        Helper.getNewApkName(lAllApps.getAppId()), lAllApps.getAppUrl(),
                        lAllApps.getBundleId(), lAllApps.getAppType());

            } else
                Log.d(TAG, "AG MANAGER NULL");

        } else if (lStatus.equalsIgnoreCase("installed")) {
            if (mAGManager != null) {
                // An installed app is launched by its bundle id.
                mAGManager.onOpen(lAllApps.getBundleId());
            } else
                Log.d(TAG, "AG MANAGER NULL");

        } else if (lStatus.equalsIgnoreCase("update")) {
            if (mAGManager != null) {
                // Unlike the install branch, the status is not set here; onDownloadProgress
                // switches the row to installing once progress arrives.
                mAGManager.onDownloadStart(Command.UPDATE, lAllApps.getAppId(), lAllApps.getAppName(),
                        Helper.getNewApkName(lAllApps.getAppId()), lAllApps.getAppUrl(),
                        lAllApps.getBundleId(), lAllApps.getAppType());
            } else
                Log.d(TAG, "AG MANAGER NULL");
        }
    }


    @Override
    public void onDownloadProgress(int pAppId) {

        // Returns early when there is nothing to update. Past this point, element 0 of the state
        // machine's progress state is read as a Long percentage.
        if (mStateMachine == null || mAllAppsList == null || mAllAppsList.isEmpty()) {
            return;
        }

        //get the download progress percentage through singleton
        int lDownloadProgress = mStateMachine.getDownloadProgressState().get(0).intValue();
        Log.d(TAG, "APP_ID : " + pAppId + " PROGRESS : " + lDownloadProgress);

        for (int i = 0; i < mAllAppsList.size(); i++) {

            //get app_id to compare with the callback status app_id
            int lAppId = mAllAppsList.get(i).getAppId();

            //compare & update the ui conditionally
            if (pAppId == lAppId) {
                // Only values from 0 to 99 change anything. For app 7 at 42% with status update,
                // the row becomes installing and is redrawn, while a row already installing or
                // installed is left alone. At 100 or a negative value nothing changes and the loop
                // keeps scanning.
                if (lDownloadProgress >= 0 && lDownloadProgress < 100) {
                    if (!mAllAppsList.get(i).getStatus().equals("installing") &&
                            !mAllAppsList.get(i).getStatus().equals("installed")) {
                        mAllAppsList.get(i).setStatus("installing");
                        mAllAppsAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Completion is reflected through onInstallComplete and onUpdateComplete instead.
     */
    @Override
    public void onDownloadComplete(int pAppId) {
        //do nothing here
    }

    @Override
    public void onCancelDownload(int pAppId) {

        if (mAllAppsList == null || mAllAppsList.isEmpty()) {
            return;
        }

        for (int i = 0; i < mAllAppsList.size(); i++) {

            //get app_id to compare with the callback status app_id
            int lAppId = mAllAppsList.get(i).getAppId();

            //compare & update the ui conditionally
            if (pAppId == lAppId) {
                // Goes back to not_installed so the button offers a fresh install; only the first
                // row with this app id changes before the scan stops.
                mAllAppsList.get(i).setStatus("not_installed");
                mAllAppsAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onInstallStart(int pAppId) {
        //do nothing here
    }

    @Override
    public void onInstallProgress(int pAppId) {
        //do nothing here
    }

    @Override
    public void onInstallComplete(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {

        Log.d(TAG, "INSTALL COMPLETE" + pAppId);
        // On success the matching row becomes installed. On failure a toast shows and the row goes
        // back to not_installed, so it can be installed again; pMxResponse is not read.
        if (pStatus) {
            if (mAllAppsList == null || mAllAppsList.isEmpty()) {
                return;
            }

            for (int i = 0; i < mAllAppsList.size(); i++) {
                //get app_id to compare with the callback status app_id
                int lAppId = mAllAppsList.get(i).getAppId();

                //compare & update the ui conditionally
                if (pAppId == lAppId) {
                    mAllAppsList.get(i).setStatus("installed");
                    mAllAppsAdapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            Toast.makeText(mContext, "App installation failed!", Toast.LENGTH_SHORT).show();
            onCancelDownload(pAppId);
        }
    }

    @Override
    public void onUpdateStart(int pAppId) {

    }

    @Override
    public void onUpdateProgress(int pAppId) {
    }

    @Override
    public void onUpdateComplete(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
        // As in onInstallComplete, success marks the row installed; failure shows a toast and
        // offers the update again.
        if (pStatus) {
            Log.d(TAG, "UPDATE COMPLETE" + pAppId);
            if (mAllAppsList == null || mAllAppsList.isEmpty()) {
                return;
            }

            for (int i = 0; i < mAllAppsList.size(); i++) {

                //get app_id to compare with the callback status app_id
                int lAppId = mAllAppsList.get(i).getAppId();

                //compare & update the ui conditionally
                if (pAppId == lAppId) {
                    //set the current status to installed coz its already installed.
                    mAllAppsList.get(i).setStatus("installed");
                    mAllAppsAdapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            Toast.makeText(mContext, "App updation failed!", Toast.LENGTH_SHORT).show();
            for (int i = 0; mAllAppsList != null && i < mAllAppsList.size(); i++) {
                if (pAppId == mAllAppsList.get(i).getAppId()) {
                    mAllAppsList.get(i).setStatus("update");
                    mAllAppsAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onUninstallComplete(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
    }

    /**
     * this method will be invoked once the network change occurs
     *
     * @param pStatus is flag whether true-connected or false-disconnected
     */
    public void networkStateChanged(boolean pStatus) {
        //if the status is true, its connected. hence request for response
        if (pStatus) {
            // Reconnecting triggers the same full reload as onResume.
            requestAllApps();
        } else {
            // On disconnect only the spinner is hidden; the list keeps whatever it showed.
            mProgressBar.setVisibility(View.GONE);
        }
    }

}
