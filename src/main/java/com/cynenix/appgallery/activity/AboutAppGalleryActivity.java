/*
 * Shows the app version on its own screen. The toolbar is set through
 * BaseActivity.setActivityLabel, and the text comes from Helper.getAGVersion.
 */
package com.cynenix.appgallery.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.utils.Helper;

/**
 * Activity to display the App Gallery version.
 */
public class AboutAppGalleryActivity extends BaseActivity {
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_appgallery);

        mContext = getApplicationContext();

        setActivityLabel(true, getString(R.string.title_about_appgallery), false);
        // findViewById only finds the view after setContentView, so this must stay below it.
        TextView mAppGalleryVersion = findViewById(R.id.tv_settings_aboutappgallery_version);
        mAppGalleryVersion.setText(Helper.getAGVersion());
    }
}
