/*
 * Shows the system OS update packages passed in through the launching Intent as a vertical
 * RecyclerView list, and starts a package download when a row's button is tapped. Each tap reads
 * and sets the flag "os_update_downloading" in the "AppGalleryPreference" shared preferences, so
 * that only one update download is begun while that flag stays true. The download request goes to
 * the AGManager service taken from AGApplication.
 */
package com.cynenix.appgallery.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.adapter.SystemUpdatesAdapter;
import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.enums.Command;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.response.SystemUpdateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * This is activity where it will use for display System OS Updates list
 */
public class SystemUpdatesActivity extends BaseActivity {

    private static final String TAG = SystemUpdatesActivity.class.getSimpleName();

    private AGManager mAGManager;

    boolean mIsOsUpdateDownloading = false;

    private List<SystemUpdateResponse> mOsUpdateList = null;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_updates);

        setActivityLabel(true, getString(R.string.title_setting_system_updates), false);

        // The launching Intent must carry a serializable List of SystemUpdateResponse under this
        // key; it becomes the adapter's backing list and supplies the tapped row's package URL.
        final String SYSTEM_UPDATE_LIST = "SystemUpdateList";

        mAGManager = AGApplication.getInstance().getAGManagerService();

        mSharedPreferences = AGApplication.getInstance().getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        RecyclerView mRvOsupdates = findViewById(R.id.rv_settings_osupdates);
        mRvOsupdates.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mOsUpdateList = new ArrayList<>();
        mOsUpdateList = (List<SystemUpdateResponse>) getIntent().getSerializableExtra(SYSTEM_UPDATE_LIST);

        SystemUpdatesAdapter mOSUpdateAdapter = new SystemUpdatesAdapter(this, mOsUpdateList);
        mRvOsupdates.setAdapter(mOSUpdateAdapter);
        mOSUpdateAdapter.setOnItemClickListener(new SystemUpdatesAdapter.OnItemClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                // Read again from preferences on every tap instead of kept in the field, so a
                // value set or cleared elsewhere in the app is seen here.
                mIsOsUpdateDownloading = mSharedPreferences.getBoolean("os_update_downloading", false);
                if (!mIsOsUpdateDownloading) {
                    mEditor.putBoolean("os_update_downloading", true);
                    // commit writes synchronously, so the flag is already stored as true before
                    // the download request is made, and a second tap finds it set.
                    mEditor.commit();
                    SystemUpdateResponse lSystemUpdateResponse = mOsUpdateList.get(position);
                    if (mAGManager != null) {
                        // Every system update is requested under the same file name
                        // "FullPackageUpdate.zip", with id 0 and AppType.NONE; only the package
                        // URL differs from row to row.
                        mAGManager.onDownloadStart(Command.PACKAGE, 0, "FullPackageUpdate.zip",
                                "FullPackageUpdate.zip", lSystemUpdateResponse.getSystemUpdatePackageURL(), "",
                                AppType.NONE);
                    }
                } else {
                    Log.d(TAG, "One System update download has started !");
                }
            }
        });
    }
}
