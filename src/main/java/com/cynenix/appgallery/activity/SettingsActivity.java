/*
 * Shows the settings menu and opens the notifications, automatic updates, about or system updates
 * screen for the row that is tapped. On creation it queries the local OS update table with request
 * id 6000. The result arrives in onSuccessData as a JSON array string, and parseOSupdates turns it
 * into SystemUpdateResponse entries in mOsUpdateList. The system updates row is made visible once
 * that list is non-empty, and tapping it passes the list to the next screen as a serializable
 * extra.
 */
package com.cynenix.appgallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.database.OSUpdateTable;
import com.cynenix.appgallery.interfaces.DatabaseCallBackInterface;
import com.cynenix.appgallery.response.SystemUpdateResponse;
import com.cynenix.appgallery.utils.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class SettingsActivity to handle the settings module
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, DatabaseCallBackInterface {

    // Activity tag
    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Always the same ArrayList instance: parseOSupdates clears it, refills it and returns it, so
     * the Serializable cast in onClick holds.
     */
    private List<SystemUpdateResponse> mOsUpdateList = new ArrayList<>();
    private AGApplication mAGApplication = AGApplication.getInstance();
    private RelativeLayout mRlSystemUpdates;
    // UI variables
    RelativeLayout mRlAutoUpdates;
    public Context mContext;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //set toolbar title
        setActivityLabel(false, getResources().getString(R.string.settings), false);
        // Set to the activity itself; onClick uses it to build its intents.
        mContext = this;
        getOSUpdates();


        RelativeLayout rlNotification = findViewById(R.id.rl_settings_notifications);
        RelativeLayout rlAboutAppgallery = findViewById(R.id.rl_settings_about_appgallery);
        mRlAutoUpdates = findViewById(R.id.rl_settings_auto_updates);
        mRlSystemUpdates = findViewById(R.id.rl_settings_system_updates);

        // System update count text view for showing number of updates available
        TextView tvSystemUpdatesCount = findViewById(R.id.tv_settings_system_updates_count);

        // Hide system update count textview
        tvSystemUpdatesCount.setVisibility(View.GONE);


        // Attach click listeners on these views
        rlNotification.setOnClickListener(this);
        rlAboutAppgallery.setOnClickListener(this);
        mRlAutoUpdates.setOnClickListener(this);
        mRlSystemUpdates.setOnClickListener(this);

        //check marketplace status and accordingly hide the autoupdate module
        checkMarketplaceStatus();
    }

    /**
     * Get the list of system updates from local database.
     */
    public void getOSUpdates() {
        String projection[] = {"name", "message", "file_size", "description", "package_url"};
        // Selects five columns; DB_OS_UPDATE_REQ tags the request, and the result is delivered to
        // onSuccessData.
        OSUpdateTable.selectRecord(projection, null, null, null, Constants.DB_OS_UPDATE_REQ, this);
    }


    /**
     * Check if Marketplace is enabled/disabled
     */
    public void checkMarketplaceStatus() {
        // When the flag is true the automatic updates row is hidden; otherwise the row keeps its
        // layout visibility.
        if (Helper.getHideMarketplaceStatus()) {
            mRlAutoUpdates.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Each row maps to one destination screen, and only the system updates row also carries
        // data.
        switch (v.getId()) {
            case R.id.rl_settings_notifications:
                intent = new Intent(mContext, NotificationsActivity.class);
                break;
            case R.id.rl_settings_auto_updates:
                intent = new Intent(mContext, AutomaticUpdatesActivity.class);
                break;
            case R.id.rl_settings_about_appgallery:
                intent = new Intent(mContext, AboutAppGalleryActivity.class);
                break;
            case R.id.rl_settings_system_updates:
                intent = new Intent(mContext, SystemUpdatesActivity.class);
                Bundle lUpdateList;
                //send the os update list
                if(!mOsUpdateList.isEmpty())
                {
                    lUpdateList = new Bundle();
                    // The cast holds because mOsUpdateList is always an ArrayList.
                    lUpdateList.putSerializable("SystemUpdateList",(Serializable) mOsUpdateList);
                    intent.putExtras(lUpdateList);
                }
                break;
        }

        startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccessData(Bundle pResultData) {
        Log.d(TAG, "" + pResultData.toString());
        // Hold the query result in this result string
        String lResults = pResultData.getString("selected_result");
        // Storing the parsed OS update list at a local class level
        mOsUpdateList = parseOSupdates(lResults);
        // If system update list is not empty then show the system update option
        if (!mOsUpdateList.isEmpty())
        {
            // Show system update option
            mRlSystemUpdates.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parse and fill the list of updates available
     *
     * @param pResult Result string
     */
    private List<SystemUpdateResponse> parseOSupdates(String pResult) {
        // Clearing first means a repeated callback replaces the earlier entries instead of
        // appending duplicates.
        mOsUpdateList.clear();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(pResult);
            Log.d(TAG, "all os update :: " + jsonArray.toString());

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element must be a JSON object with description, name, file_size and
                // package_url. A missing key throws JSONException; "message" is selected but not
                // stored.
                JSONObject lJobj = (JSONObject) jsonArray.get(i);

                SystemUpdateResponse lOsupdate = new SystemUpdateResponse();
                lOsupdate.setSystemUpdateDescription(lJobj.getString("description"));
                lOsupdate.setSystemUpdateName(lJobj.getString("name"));
                lOsupdate.setSystemUpdateSize(lJobj.getString("file_size"));
                lOsupdate.setSystemUpdatePackageURL(lJobj.getString("package_url"));

                mOsUpdateList.add(lOsupdate);

            }

        } catch (JSONException e) {
            // On a parse error, the entries read before the failing element stay in the list and
            // are returned.
            Log.e(TAG, "EXception while parsing OSupdate result from database : " + e.toString());
        }
        // Returns the field itself, so the assignment in onSuccessData stores the same list back
        // into it.
        return mOsUpdateList;
    }

}
