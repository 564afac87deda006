/*
 * Shows the app's settings preferences (SettingsPreferenceFragment over R.xml.pref_settings) under
 * the Settings toolbar; opened from the Notifications row of SettingsActivity.
 */
package com.cynenix.appgallery.activity;

import android.os.Bundle;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.fragment.SettingsPreferenceFragment;

/**
 * The notifications activity hosts the settings preferences.
 */
public class NotificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setActivityLabel(true, getString(R.string.title_notifications), false);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fl_notifications, new SettingsPreferenceFragment())
                    .commit();
        }
    }
}
