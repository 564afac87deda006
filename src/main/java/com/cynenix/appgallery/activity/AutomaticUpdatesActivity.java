/*
 * Lists the server's automatic-update settings for apps that are installed here and lets the user
 * toggle each one. onResume requests the list with id 1014. onSuccess filters it to installed apps
 * and fills both mAutomaticUpdateAppsList and mUpdatesDuplicate, the list the adapter displays.
 * Each switch change edits the matching entry in mUpdatesDuplicate and records it in
 * mUpdateChangedList. onPause sends that list with a PUT under id 1015. Network changes either
 * re-request or just hide the spinner.
 */
package com.cynenix.appgallery.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.adapter.AutomaticUpdatesAdapter;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.constants.NetworkRequestConstants;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.WebServiceCallBackInterface;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.networkmanager.WebServiceManager;
import com.cynenix.appgallery.response.AutomaticUpdateResponse;
import com.cynenix.appgallery.response.ResponseObjectEntity;
import com.cynenix.appgallery.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to display list of automatic updates
 */
public class AutomaticUpdatesActivity extends BaseActivity implements WebServiceCallBackInterface {
    /**
     * TAG variable used for logging purpose
     */
    private static final String TAG = AutomaticUpdatesActivity.class.getSimpleName();

    /**
     * Widget reference variables
     */
    private RecyclerView mAutomaticUpdatesView;
    private RelativeLayout mProgressBar, mEmptyMessageView;

    /**
     * Variables
     */
    private List<AutomaticUpdateResponse> mAutomaticUpdateAppsList, mUpdatesDuplicate, mUpdateChangedList;
    /**
     * Built around mUpdatesDuplicate, so positions reported by the switch listener index into that
     * list.
     */
    private AutomaticUpdatesAdapter mAutomaticUpdateAdapter;
    private SessionManager mSessionManager;
    private Context mContext;

    /**
     * A process that is called when the automatic update activity created for the first time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automatic_update);
        setActivityLabel(true, getResources().getString(R.string.automatic_updates_toolbar_title), false);
        mSessionManager = null;
        mAutomaticUpdateAdapter = null;
        mAutomaticUpdatesView = null;
        mAutomaticUpdateAppsList = new ArrayList<>();
        mUpdatesDuplicate = new ArrayList<>();
        // Holds one entry per toggled app until onPause sends and clears it.
        mUpdateChangedList = new ArrayList<>();
        mProgressBar = null;
        mEmptyMessageView = null;
        mContext = getApplicationContext();
        mSessionManager = SessionManager.getInstance();
        //Find all views
        mAutomaticUpdatesView = findViewById(R.id.rv_automatic_updates);
        mProgressBar = findViewById(R.id.rl_progress_bar_center);
        mEmptyMessageView = findViewById(R.id.rl_settings_empty_message);
        //Display them in list
        mAutomaticUpdatesView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAutomaticUpdateAdapter = new AutomaticUpdatesAdapter(this, mUpdatesDuplicate);
        mAutomaticUpdatesView.setAdapter(mAutomaticUpdateAdapter);
        //Listen for switch change and record the changed automatic update setting.
        mAutomaticUpdateAdapter.setOnItemSwitchListener(new AutomaticUpdatesAdapter.OnItemSwitchListener() {
            @Override
            public void onItemSwitchChange(CompoundButton compoundButton, boolean isChecked, int pItemPosition) {
                try {
                    // isPressed skips checked changes set from code, such as when a recycled row
                    // is rebound, so only user touches are recorded. The bounds check guards
                    // positions that went stale after a refresh cleared the list.
                    if (compoundButton.isPressed() && pItemPosition >= 0 && pItemPosition < mUpdatesDuplicate.size()) {
                        AutomaticUpdateResponse lCurrent = mUpdatesDuplicate.get(pItemPosition);
                        // The entry is changed in place, and the same object sits in
                        // mAutomaticUpdateAppsList, since addAll copies references.
                        lCurrent.setAutomaticUpdate(isChecked);
                        mUpdatesDuplicate.set(pItemPosition, lCurrent);
                        checkIfAppPresentAndUpdate(lCurrent);
                        //Update the adapter since there is change in item
                        mAutomaticUpdateAdapter.notifyItemChanged(pItemPosition);
                    }
                } catch (IndexOutOfBoundsException Ie) {
                    // A bad position is only logged; no setting is recorded.
                    Log.e(TAG, Ie.toString());
                }
            }
        });
    }

    /**
     * What to do when activity is resumed back or revisited.
     * Requests the automatic update settings.
     */
    @Override
    protected void onResume() {
        // Every resume clears and refetches the list, so the screen shows server state again after
        // returning.
        super.onResume();
        //Check internet connectivity and request for automatic update list.
        requestAutomaticUpdateSettings();
    }

    /**
     * Called when user switch to other activity or quit this activity.
     * Sends the changed automatic update settings to server, if there are any.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Sent only when the user changed at least one switch; once sent, the changes are done.
        if (!mUpdateChangedList.isEmpty()) {
            sendAutomaticUpdates();
            mUpdateChangedList.clear();
            Log.i(TAG,"Sending Auto update settings to server");
        }
    }

    /**
     * Checks for app present in UpdateChangedList and updates it, otherwise adds it
     *
     * @param pEntity - AutomaticUpdateResponse
     */
    private void checkIfAppPresentAndUpdate(AutomaticUpdateResponse pEntity) {
        // Repeated toggles collapse into one entry per app with the latest state. For example, app
        // 5 switched on and then off leaves a single entry with auto_update false.
        boolean isPresent = false;
        for (int i = 0; i < mUpdateChangedList.size(); i++) {
            AutomaticUpdateResponse lCurrent = mUpdateChangedList.get(i);
            // The loop does not stop at a match, so every entry with that id gets the new state.
            if (pEntity.getAppId() == lCurrent.getAppId()) {
                lCurrent.setAutomaticUpdate(pEntity.getAutomaticUpdate());
                mUpdateChangedList.set(i, lCurrent);
                isPresent = true;
            }
        }
        if (!isPresent) {
            mUpdateChangedList.add(pEntity);
        }
    }

    /**
     * When the getting automatic update list from server is success
     *
     * @param pRequestID, pResponseObject - ResponseObjectEntity
     */
    @Override
    public void onSuccess(int pRequestID, Object pResponseObject) {
        // Only the list request's id 1014 is handled here; the PUT's 1015 response and any other
        // payload type are ignored.
        if (pResponseObject != null && pRequestID == NetworkRequestConstants.AUTOMATIC_UPDATE_SETTING_REQ &&
                pResponseObject instanceof ResponseObjectEntity) {
            ResponseObjectEntity lResponseEntity = (ResponseObjectEntity) pResponseObject;
            // The ArrayList check guards the unchecked cast; the element types are not checked.
            if (lResponseEntity.getSearchObject() != null && lResponseEntity.getSearchObject() instanceof ArrayList) {
                // Cleared again here, so a second reply replaces the first instead of following it.
                mAutomaticUpdateAppsList.clear();
                mUpdatesDuplicate.clear();
                mAutomaticUpdateAppsList.addAll(getInstalledApps((List<AutomaticUpdateResponse>) lResponseEntity.getSearchObject()));
                // Both lists share the same element objects, so a toggle shows in each.
                mUpdatesDuplicate.addAll(mAutomaticUpdateAppsList);
                if (!mAutomaticUpdateAppsList.isEmpty()) {
                    mEmptyMessageView.setVisibility(View.GONE);
                    mAutomaticUpdatesView.setVisibility(View.VISIBLE);
                    mAutomaticUpdateAdapter.updateList(mUpdatesDuplicate);
                } else {
                    mEmptyMessageView.setVisibility(View.VISIBLE);
                    mAutomaticUpdatesView.setVisibility(View.GONE);
                }
                // The spinner is hidden only on a usable response; on failure it stays as it was.
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When the getting automatic update list from server is failed
     *
     * @param pRequestID, e - AGCustomException
     */
    @Override
    public void onFailure(int pRequestID, AGCustomException e) {
        // A failed fetch is only logged; the spinner stays visible and the list unchanged.
        Log.e(TAG, e.toString());
    }

    /**
     * Makes a server call to get the automatic update settings of current user.
     */
    private void requestAutomaticUpdateSettings() {
        // With no connection nothing happens; onNetworkChange retries when connectivity returns.
        if (Helper.isInternetConnected(mContext)) {
            mProgressBar.setVisibility(View.VISIBLE);
            mAutomaticUpdateAppsList.clear();
            mUpdatesDuplicate.clear();
            JSONObject lAutomaticUpdatesJObj = new JSONObject();
            try {
                lAutomaticUpdatesJObj.put("token", mSessionManager.getAuthenticationToken());
                // The device serial is sent as "uuid"; it also forms the path of the PUT in
                // sendAutomaticUpdates.
                lAutomaticUpdatesJObj.put("uuid", Build.SERIAL);
                Log.d(TAG, "AUTOMATIC UPDATES REQUEST");
                //Create a web service manager object and send request to server
                new WebServiceManager(mContext).getServerResponse(Request.Method.POST, Constants.AUTOMATIC_UPDATES_SETTING_URL,
                        NetworkRequestConstants.AUTOMATIC_UPDATE_SETTING_REQ, lAutomaticUpdatesJObj, this);
                Log.i(TAG, "AUTOMATIC UPDATES JSON URL: " + Constants.AUTOMATIC_UPDATES_SETTING_URL);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Helper method to prepare json which has all changes done to list of automatic updates.
     * On user switch in the Automatic update screen, a list of apps which are changed
     * is prepared here and call for webservice manager to send it to server along with
     * authentication token.
     */
    private void sendAutomaticUpdates() {
        try {
            JSONObject lMainJobj = new JSONObject();
            JSONArray lAppUpdates = new JSONArray();
            // The body looks like {"token":"…","updates":[{"app_id":12,"auto_update":true}]}, one
            // object per changed app.
            lMainJobj.put("token", mSessionManager.getAuthenticationToken());
            for (int i = 0; i < mUpdateChangedList.size(); i++) {
                AutomaticUpdateResponse lCurrent = mUpdateChangedList.get(i);
                JSONObject lJobjInJSONArray = new JSONObject();
                lJobjInJSONArray.put("app_id", lCurrent.getAppId());
                lJobjInJSONArray.put("auto_update", lCurrent.getAutomaticUpdate());
                lAppUpdates.put(lJobjInJSONArray);
            }
            lMainJobj.put("updates", lAppUpdates);
            // The URL is the constant followed by the serial and "/auto_update", e.g.
            // SEND_AUTOMATIC_UPDATES_URL + "ABC123/auto_update".
            String url = Constants.SEND_AUTOMATIC_UPDATES_URL + Build.SERIAL + "/auto_update";
            // The response arrives as request 1015, which onSuccess ignores.
            new WebServiceManager(mContext).getServerResponse(Request.Method.PUT, url,
                    NetworkRequestConstants.AUTOMATIC_UPDATE_SETTING_SEND_REQ, lMainJobj, this);
        } catch (JSONException je) {
            Log.e(TAG, "JSON exception while preparing to send Automatic updates " + je.toString());
        }
    }

    // Keeps only the apps that are installed on the device
    private List<AutomaticUpdateResponse> getInstalledApps(List<AutomaticUpdateResponse> pApps){
        // Keeps the server's order and drops apps whose bundle id Helper reports as not installed.
        List<AutomaticUpdateResponse> lApps = new ArrayList<>();
        for(int i=0;i<pApps.size();i++){
            if(Helper.isAppInstalled(pApps.get(i).getBundleId())){
                lApps.add(pApps.get(i));
            }
        }
        return lApps;
    }

    /**
     * @pStatus - a value received from activity when network state changed
     */
    @Override
    public void onNetworkChange(boolean pStatus) {
        // On reconnect the whole list is fetched again; on loss only the spinner is hidden and the
        // shown list stays.
        super.onNetworkChange(pStatus);
        if (pStatus) {
            requestAutomaticUpdateSettings();
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
