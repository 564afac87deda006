/*
 * Shows the user's installed apps in two sections: apps with an update available and apps that are
 * up to date. On resume it posts the auth token and device serial to the server, and the response
 * (request id 1009) is split by each app's status, "update" or "installed", into two lists that
 * back two non-scrolling RecyclerViews with per-section counts. The fragment also subscribes to
 * StateMachineManager from onCreate to onDestroy. Download-progress callbacks mark an updating row
 * as "installing", and a successful update-complete callback marks it "installed". Update buttons
 * start an UPDATE download through AGManager, and up-to-date buttons open the app by bundle id.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.activity.AppDetailsActivity;
import com.cynenix.appgallery.adapter.InstalledAppsUpToDateAdapter;
import com.cynenix.appgallery.adapter.InstalledAppsUpdateAdapter;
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
import com.cynenix.appgallery.response.InstalledAppsResponse;
import com.cynenix.appgallery.response.ResponseObjectEntity;
import com.cynenix.appgallery.utils.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to show list of installed apps in two recyclerviews (updates and up to date)
 */
public class InstalledFragment extends Fragment implements WebServiceCallBackInterface, InstalledAppsUpdateAdapter.OnItemClickListener,
        InstalledAppsUpToDateAdapter.OnItemClickListener, StateMachineInterface {

    private static final String TAG = InstalledFragment.class.getSimpleName();

    /**
     * Holds the full response list; it is replaced on every successful response and is split into
     * the two lists below.
     */
    private List<InstalledAppsResponse> mInstalledAppsList;
    /**
     * Apps whose status was "update"; this same instance is given to the update adapter, so rows
     * whose status is changed here are redrawn by notifyItemChanged.
     */
    private List<InstalledAppsResponse> mInstalledAppsUpdateList;
    /**
     * Apps whose status was "installed", shared in the same way with the up-to-date adapter.
     */
    private List<InstalledAppsResponse> mInstalledAppsUpToDateList;
    private InstalledAppsUpdateAdapter mInstalledAppsUpdateAdapter;
    private InstalledAppsUpToDateAdapter mInstalledAppsUpToDateAdapter;

    private Context mContext;
    private RecyclerView mRcvUpdates;
    private RecyclerView mRcvUpToDate;
    /**
     * Header and list container for each section; both are hidden while a request runs and shown
     * again only when that section has apps.
     */
    private LinearLayout mUpdateLayout;
    private LinearLayout mUpToDateLayout;
    private TextView mTvNoOfAppsUpToDate;
    private TextView mTvNoOfAppsUpdate;

    private RelativeLayout mProgressBar;
    private ScrollView mSvInstalled;
    private AGManager mAGManager = null;
    private SessionManager mSessionManager = null;

    /**
     * Shared state machine that delivers download, install and update events to this fragment
     * between attach in onCreate and deattach in onDestroy.
     */
    private StateMachineManager mStateMachine = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        mAGManager = AGApplication.getInstance().getAGManagerService();
        mSessionManager = SessionManager.getInstance();

        // Get instance of StateMachineManager
        mStateMachine = StateMachineManager.getInstance();
        // Attached here and detached in onDestroy, so events keep arriving while the fragment is
        // stopped but its view still exists.
        mStateMachine.attach(this);

        // The lists must exist before the adapters are built, because each adapter is given its
        // list instance.
        initializeArrayLists();

        // Set adapter for showing installed apps list (updates)
        mInstalledAppsUpdateAdapter = new InstalledAppsUpdateAdapter(mContext, mInstalledAppsUpdateList);
        mInstalledAppsUpdateAdapter.setOnUpdateItemClickListener(this);

        // Set adapter for showing installed apps list (up to date)
        mInstalledAppsUpToDateAdapter = new InstalledAppsUpToDateAdapter(mContext, mInstalledAppsUpToDateList);
        mInstalledAppsUpToDateAdapter.setOnUpToDateItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_installed, container, false);

        // Initialize view
        mUpdateLayout = rootView.findViewById(R.id.ll_myapps_installed_updates);
        mUpToDateLayout = rootView.findViewById(R.id.ll_myapps_installed_uptodate);
        mTvNoOfAppsUpdate = rootView.findViewById(R.id.tv_myapps_installed_updates_count);
        mTvNoOfAppsUpToDate = rootView.findViewById(R.id.tv_myapps_installed_uptodate_count);
        mProgressBar = rootView.findViewById(R.id.rl_progress_bar_center);
        mRcvUpdates = rootView.findViewById(R.id.rcv_myapps_installed_updates);
        mRcvUpToDate = rootView.findViewById(R.id.rcv_myapps_installed_uptodate);

        // Recyclerview layout manager
        mRcvUpdates.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRcvUpdates.setAdapter(mInstalledAppsUpdateAdapter);
        // Nested scrolling is turned off on both lists so the surrounding ScrollView scrolls the
        // two sections as one page.
        mRcvUpdates.setNestedScrollingEnabled(false);

        // Recyclerview layout manager
        mRcvUpToDate.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRcvUpToDate.setAdapter(mInstalledAppsUpToDateAdapter);
        mRcvUpToDate.setNestedScrollingEnabled(false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the sections are rebuilt each time the user returns to this
        // screen.
        requestInstalledApps();

        Log.i(TAG, "INSTALLED FRAGMENT ON RESUME!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops state-machine callbacks before the fragment and its adapters go away.
        mStateMachine.deattach(this);

        if (mAGManager != null) {
            Log.i(TAG, "STOP REPEATING TASK FOR DOWNLOAD PROGRESS!");
            // Ends the AGManager repeating task that requestAllDownloadId starts.
            mAGManager.stopRepeatingTask();
        }
    }

    /**
     * Initialize array lists
     */
    private void initializeArrayLists() {
        mInstalledAppsList = new ArrayList<>();
        mInstalledAppsUpdateList = new ArrayList<>();
        mInstalledAppsUpToDateList = new ArrayList<>();
    }

    /**
     * Request AGManager to get apk download id's
     */
    private void requestAGManager() {

        if (mAGManager != null) {
            // Called only when the response holds at least one app.
            mAGManager.requestAllDownloadId(Constants.DB_DOWNLOAD_PROGRESS_REQ);
        }

    }

    /**
     * Request for installed apps
     */
    private void requestInstalledApps() {
        // When offline nothing is hidden or requested, so the screen keeps its last contents and
        // the spinner keeps its last state.
        if (Helper.isInternetConnected(mContext)) {
            // Both sections stay hidden until updateUI shows the ones that have apps.
            mRcvUpdates.setVisibility(View.GONE);
            mUpdateLayout.setVisibility(View.GONE);
            mRcvUpToDate.setVisibility(View.GONE);
            mUpToDateLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            // JSON Object for installed apps
            JSONObject lRequestInstalledAppsJObj = new JSONObject();

            try {
                lRequestInstalledAppsJObj.put("token", mSessionManager.getAuthenticationToken());
                lRequestInstalledAppsJObj.put("uuid", Build.SERIAL);

                Log.d(TAG, "INSTALLED APPS REQUEST");

                WebServiceManager lWebServiceManager = new WebServiceManager(mContext);
                // The request id is what onSuccess checks to recognise this response.
                lWebServiceManager.getServerResponse(Request.Method.POST, Constants.INSTALLED_APPS_URL,
                        NetworkRequestConstants.INSTALLED_APPS_REQ, lRequestInstalledAppsJObj, this);

                Log.i(TAG, "INSTALLED APPS URL: " + Constants.INSTALLED_APPS_URL);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.i(TAG, "No internet connection");
        }
    }

    @Override
    public void onSuccess(int pRequestID, Object pResponseObject) {
        if (pResponseObject != null && pRequestID == NetworkRequestConstants.INSTALLED_APPS_REQ
                && pResponseObject instanceof ResponseObjectEntity) {
            ResponseObjectEntity lResponseEntity = (ResponseObjectEntity) pResponseObject;
            // Both lists are emptied before updateUI refills them, so repeated requests do not add
            // the same apps twice.
            mInstalledAppsUpdateList.clear();
            mInstalledAppsUpToDateList.clear();
            updateUI(lResponseEntity);
        }
    }

    @Override
    public void onFailure(int pRequestID, AGCustomException ex) {
        Log.e(TAG, ex.toString());
        // The sections stay hidden after a failure; only the spinner is removed.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Method updateUI is used to update ui with response entity
     *
     * @param pResponseEntity is an object of ResponseObjectEntity
     */
    private void updateUI(ResponseObjectEntity pResponseEntity) {
        // Only an ArrayList payload is accepted; any other payload leaves the views unchanged.
        if (pResponseEntity.getInstalledAppsObject() != null && pResponseEntity.getInstalledAppsObject() instanceof ArrayList) {

            mInstalledAppsList = (ArrayList<InstalledAppsResponse>) pResponseEntity.getInstalledAppsObject();
            if (mInstalledAppsList != null && !mInstalledAppsList.isEmpty()) {

                // Request AGManager for checking if any downloads in progress
                requestAGManager();

                // Add apps based on status(update / uptodate)
                addApps(Helper.getAppsList(mInstalledAppsList));

                // Show updates list
                if (mInstalledAppsList != null && !mInstalledAppsList.isEmpty()
                        && mInstalledAppsUpdateAdapter != null) {
                    // A section is shown only when its list has apps; an empty section stays
                    // hidden from requestInstalledApps.
                    if (!mInstalledAppsUpdateList.isEmpty()) {
                        mInstalledAppsUpdateAdapter.updateEntries(mInstalledAppsUpdateList);
                        mInstalledAppsUpdateAdapter.notifyDataSetChanged();
                        // The int plus the suffix concatenate into text: 3 apps gives "3 apps" and
                        // 1 gives "1 app".
                        mTvNoOfAppsUpdate.setText(mInstalledAppsUpdateList.size() + appendApps(mInstalledAppsUpdateList.size()));
                        mRcvUpdates.setVisibility(View.VISIBLE);
                        mUpdateLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Show up to date list
                if (mInstalledAppsUpToDateList != null && !mInstalledAppsUpToDateList.isEmpty()
                        && mInstalledAppsUpToDateAdapter != null) {
                    if (!mInstalledAppsUpToDateList.isEmpty()) {
                        mInstalledAppsUpToDateAdapter.updateEntries(mInstalledAppsUpToDateList);
                        mInstalledAppsUpToDateAdapter.notifyDataSetChanged();
                        mTvNoOfAppsUpToDate.setText(mInstalledAppsUpToDateList.size() + appendApps(mInstalledAppsUpToDateList.size()));
                        mRcvUpToDate.setVisibility(View.VISIBLE);
                        mUpToDateLayout.setVisibility(View.VISIBLE);
                    }
                }

                // The spinner is hidden whether or not any section was shown.
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Add apps to corresponding list based on its status
     *
     * @param pList is a list of installed apps
     */
    private void addApps(List<InstalledAppsResponse> pList) {
        for (int i = 0; i < pList.size(); i++) {
            InstalledAppsResponse lInstalledApps = pList.get(i);
            // Only the exact statuses "update" and "installed" are kept; apps with any other
            // status appear in neither section.
            if (lInstalledApps.getStatus().equals("update")) {
                mInstalledAppsUpdateList.add(lInstalledApps);
            } else if (lInstalledApps.getStatus().equals("installed")) {
                mInstalledAppsUpToDateList.add(lInstalledApps);
            }
        }
    }

    /**
     * Method appendApps is used to append apps count to number of items in each list
     *
     * @param size is an integer value
     * @return String value as apps count
     */
    private String appendApps(int size) {
        String lAppsCount;

        if (size == 1) {
            lAppsCount = " app";
        } else if (size > 1) {
            lAppsCount = " apps";
        } else {
            // The fallback for zero or negative sizes; updateUI never reaches it because it calls
            // this only for non-empty lists.
            lAppsCount = " ";
        }

        return lAppsCount;
    }

    @Override
    public void onUpdateItemClicked(View view, int position) {
        // Checks the position against the current list, because a tap can arrive after the list
        // has been cleared or refilled.
        if (mInstalledAppsUpdateList != null && !mInstalledAppsUpdateList.isEmpty()
                && position < mInstalledAppsUpdateList.size() && position >= 0) {
            Intent i = new Intent(mContext, AppDetailsActivity.class);
            i.putExtra("app_id", mInstalledAppsUpdateList.get(position).getAppId());
            i.putExtra("app_type", mInstalledAppsUpdateList.get(position).getAppType());
            startActivity(i);
        }
    }

    @Override
    public void onUpdateButtonClicked(View view, int position) {

        if (mInstalledAppsUpdateList != null && !mInstalledAppsUpdateList.isEmpty()
                && position < mInstalledAppsUpdateList.size() && position >= 0) {
            InstalledAppsResponse lInstalledApps = mInstalledAppsUpdateList.get(position);

            String lStatus = lInstalledApps.getStatus();
            if (mAGManager != null) {
                // A row already marked "installing" or "installed" no longer matches "update", so
                // a second press does not start another download.
                if (lStatus.equalsIgnoreCase("update")) {
                    // Starts an UPDATE download with the app's id, name, URL, bundle id and type,
                    // and a file name from Helper.getNewApkName.
                    mAGManager.onDownloadStart(Command.UPDATE, lInstalledApps.getAppId(), lInstalledApps.getAppName(),
                            Helper.getNewApkName(lInstalledApps.getAppId()), lInstalledApps.getAppUrl(), lInstalledApps.getBundleId(),
                            lInstalledApps.getAppType());
                }
            }

        }

    }

    @Override
    public void onUpToDateItemClicked(View view, int position) {
        if (mInstalledAppsUpToDateList != null && !mInstalledAppsUpToDateList.isEmpty()
                && position < mInstalledAppsUpToDateList.size() && position >= 0) {
            Intent i = new Intent(mContext, AppDetailsActivity.class);
            i.putExtra("app_id", mInstalledAppsUpToDateList.get(position).getAppId());
            i.putExtra("app_type", mInstalledAppsUpToDateList.get(position).getAppType());
            startActivity(i);
        }
    }

    @Override
    public void onUpToDateButtonClicked(View view, int position) {
        if (mInstalledAppsUpToDateList != null && !mInstalledAppsUpToDateList.isEmpty()
                && position < mInstalledAppsUpToDateList.size() && position >= 0) {

            InstalledAppsResponse lInstalledApps = mInstalledAppsUpToDateList.get(position);

            if (mAGManager != null && lInstalledApps != null) {
                // Up-to-date apps are opened through AGManager using their bundle id.
                mAGManager.onOpen(lInstalledApps.getBundleId());
            }
        }
    }

    @Override
    public void onDownloadProgress(int pAppId) {
        // Reads the first entry of the state machine's progress state; the double cast unboxes it
        // to long and then narrows it to int.
        if (mStateMachine != null && mInstalledAppsUpdateList != null && !mInstalledAppsUpdateList.isEmpty()) {

            // Mark the matching app as installing while its download is in progress
            int lDownloadProgress = (int) (long) mStateMachine.getDownloadProgressState().get(0);

            Log.d(TAG, "APP_ID:" + pAppId + " PROGRESS:" + lDownloadProgress);

            for (int i = 0; i < mInstalledAppsUpdateList.size(); i++) {
                if (pAppId == mInstalledAppsUpdateList.get(i).getAppId()) {
                    // Only progress from 0 to 99 marks the row; for example, 42 turns an "update"
                    // row into "installing", while 100 leaves it unchanged and the loop keeps
                    // scanning.
                    if (lDownloadProgress >= 0 && lDownloadProgress < 100) {
                        // Rows already "installing" or "installed" are skipped, so repeated
                        // progress events do not redraw the row on every tick.
                        if (!(mInstalledAppsUpdateList.get(i).getStatus().equals("installing"))
                                && (!mInstalledAppsUpdateList.get(i).getStatus().equals("installed"))) {
                            mInstalledAppsUpdateList.get(i).setStatus("installing");
                            mInstalledAppsUpdateAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The fragment takes no action on this event or the other empty StateMachineInterface
     * callbacks below.
     */
    @Override
    public void onDownloadComplete(int pAppId) {

    }

    @Override
    public void onCancelDownload(int pAppId) {

    }

    @Override
    public void onInstallStart(int pAppId) {

    }

    @Override
    public void onInstallProgress(int pAppId) {

    }

    @Override
    public void onInstallComplete(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {

    }

    @Override
    public void onUpdateStart(int pAppId) {

    }

    @Override
    public void onUpdateProgress(int pAppId) {

    }

    @Override
    public void onUpdateComplete(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
        // On success the matching row stays in the update list with status "installed" until the
        // next request moves it to the up-to-date section; on failure a toast is shown and the row
        // offers the update again.
        if (pStatus) {
            Log.d(TAG, "ON UPDATE COMPLETE" + pAppId);
            if (mInstalledAppsUpdateList != null && !mInstalledAppsUpdateList.isEmpty()) {

                for (int i = 0; i < mInstalledAppsUpdateList.size(); i++) {
                    // Stops at the first row whose app id matches.
                    if (pAppId == mInstalledAppsUpdateList.get(i).getAppId()) {
                        mInstalledAppsUpdateList.get(i).setStatus("installed");
                        mInstalledAppsUpdateAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        } else {
            Toast.makeText(mContext, "App updation failed!", Toast.LENGTH_SHORT).show();
            for (int i = 0; mInstalledAppsUpdateList != null && i < mInstalledAppsUpdateList.size(); i++) {
                if (pAppId == mInstalledAppsUpdateList.get(i).getAppId()) {
                    mInstalledAppsUpdateList.get(i).setStatus("update");
                    mInstalledAppsUpdateAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onUninstallComplete(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {

    }

    /**
     * Method networkStateChanged requests installed apps when connected, otherwise hides the progress bar
     *
     * @param pStatus is a boolean value
     */
    public void networkStateChanged(boolean pStatus) {
        // true requests the list again, and requestInstalledApps checks connectivity once more;
        // false only hides the spinner.
        if (pStatus) {
            requestInstalledApps();
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

}
