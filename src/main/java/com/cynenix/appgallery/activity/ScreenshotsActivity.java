/*
 * Shows a swipeable list of screenshot images passed in through the intent, opening at a given
 * position. Phones are locked to portrait while tablets can rotate freely, and the bottom toolbar
 * inherited from the base class is hidden.
 */
package com.cynenix.appgallery.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.adapter.ScreenshotsAdapter;
import com.cynenix.appgallery.utils.Helper;

import java.util.ArrayList;

/**
 * The screenshots activity show more app screenshot images.
 */
public class ScreenshotsActivity extends BaseActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appdetails_screenshots);
        Context mContext = getApplicationContext();

        // Check if device is tablet or phone
        boolean lIsTablet = Helper.isTablet(mContext);

        // Setting orientation as portrait for mobile, and free sensor rotation for tablet
        if (lIsTablet) {
            // FULL_SENSOR lets a tablet use all four orientations, including the reverse ones.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //hide bottom toolbar inflated by base class
        mToolbarBottom.setVisibility(View.GONE);

        // Initialize screenshot viewpager
        ViewPager mVpScreenshots = findViewById(R.id.vp_screenshots);
        // Initialize and assign screenshots adapter
        ArrayList<String> lScreenshotUrls = (ArrayList<String>) getIntent().getSerializableExtra("list");
        // The cast requires the "list" extra to be an ArrayList; the adapter gets the application
        // context and that list.
        ScreenshotsAdapter mAdapter = new ScreenshotsAdapter(mContext, lScreenshotUrls);
        mVpScreenshots.setAdapter(mAdapter);
        // Starts at the "position" extra, or 0 when it is absent, with a smooth scroll to that
        // page.
        mVpScreenshots.setCurrentItem(getIntent().getIntExtra("position", 0), true);
        // Keeps one page loaded on each side of the visible page.
        mVpScreenshots.setOffscreenPageLimit(1);

    }
}
