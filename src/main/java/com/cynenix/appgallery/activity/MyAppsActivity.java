/*
 * Builds a three-tab pager of installed, collections and all fragments, opens it on the
 * collections tab, and styles the tab strip with dividers and single-line truncated titles.
 * onCreate gets the shared AGManager and connects the adapter to the ViewPager and TabLayout.
 * onResume asks the adapter to refresh, and onDestroy stops the manager's repeating task. A
 * network status change reaches only the fragment on the current page, and only while that
 * fragment is visible.
 */
package com.cynenix.appgallery.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.adapter.TabsPagerAdapter;
import com.cynenix.appgallery.fragment.AllFragment;
import com.cynenix.appgallery.fragment.CollectionsFragment;
import com.cynenix.appgallery.fragment.InstalledFragment;
import com.cynenix.appgallery.managers.AGManager;

/**
 * The MyAppsActivity show myapps in three tabs: installed, collections and all.
 */
public class MyAppsActivity extends BaseActivity {

    private static final String TAG = MyAppsActivity.class.getSimpleName();

    /**
     * Kept so onDestroy can stop the repeating task on the same manager that onCreate obtained;
     * onDestroy checks it for null before using it.
     */
    private AGManager mAGManager = null;
    private TabLayout mTabLayout;
    private TabsPagerAdapter mAdapter;

    ViewPager mViewPager;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apps);

        //set toolbar title
        setActivityLabel(false, getResources().getString(R.string.myapps), false);
        // Set here and cleared in onDestroy, so it stays true for the whole life of this activity.
        mCollectionsActive = true;

        mAGManager = AGApplication.getInstance().getAGManagerService();

        // Initializing the TabLayout
        mTabLayout = findViewById(R.id.tabs);
        // Initializing ViewPager
        mViewPager = findViewById(R.id.viewpager);
        // Initializing the pager adapter
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        // Tab positions follow the order of these calls: 0 is installed, 1 is collections and 2 is
        // all. onNetworkChange casts the getItem results by these positions, so any reordering
        // must be matched there.
        mAdapter.addFragment(new InstalledFragment(), getResources().getString(R.string.title_tab_install_myapp));
        mAdapter.addFragment(new CollectionsFragment(), getResources().getString(R.string.title_tab_collection_myapp));
        mAdapter.addFragment(new AllFragment(), getResources().getString(R.string.title_tab_all_myapp));
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Must come after setAdapter; index 1 opens the screen on the collections tab instead of
        // the first tab.
        mViewPager.setCurrentItem(1);


        // Both styling helpers walk the TabLayout's child views, so they must run after
        // setupWithViewPager has created the three tabs.
        setDividerForTabs();
        setEllipsisProperty();
    }

    private void setDividerForTabs() {
        // Child 0 of a support-library TabLayout is the LinearLayout that holds the tab views, so
        // the dividers are applied to it.
        LinearLayout linearLayout = (LinearLayout) mTabLayout.getChildAt(0);

        // SHOW_DIVIDER_MIDDLE draws dividers only between tabs, so three tabs get two lines and
        // the outer edges get none.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.BLACK);
        // A 1 by 1 black drawable gives a one-pixel-wide line, and zero divider padding lets it
        // run the full height of the strip.
        drawable.setSize(1, 1);

        linearLayout.setDividerPadding(0);
        linearLayout.setDividerDrawable(drawable);
    }

    private void setEllipsisProperty() {
        ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
        // Each tab view is a LinearLayout whose child at index 1 is the title TextView. A single
        // line with END truncation makes a long title end in an ellipsis instead of wrapping.
        for (int j = 0; j < vg.getChildCount(); j++) {
            LinearLayout tabViewChild = (LinearLayout) mTabLayout.getChildAt(0);

            LinearLayout subTabViewChild = (LinearLayout) tabViewChild.getChildAt(j);
            TextView textView = (TextView) subTabViewChild.getChildAt(1);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the pager every time the activity comes back to the foreground.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAGManager != null) {
            Log.i(TAG, "STOP REPEATING TASK FOR DOWNLOAD PROGRESS!");
            // The log marks that download-progress repeating work ends when this screen is
            // destroyed.
            mAGManager.stopRepeatingTask();
        }
        mCollectionsActive = false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onNetworkChange(boolean pStatus) {
        super.onNetworkChange(pStatus);

        InstalledFragment lInstalledFragment = (InstalledFragment) mAdapter.getItem(0);
        CollectionsFragment lCollectionsFragment = (CollectionsFragment) mAdapter.getItem(1);
        AllFragment lAllFragment = (AllFragment) mAdapter.getItem(2);

        // Only the fragment at the current index is told about the change. For example, a change
        // while the collections tab (index 1) is shown reaches CollectionsFragment alone.
        int lCurrentItemIndex = mViewPager.getCurrentItem();

        switch (lCurrentItemIndex) {
            case 0:
                if (lInstalledFragment != null && lInstalledFragment.isVisible()) {
                    lInstalledFragment.networkStateChanged(pStatus);
                }
                break;

            case 1:
                if (lCollectionsFragment != null && lCollectionsFragment.isVisible()) {
                    lCollectionsFragment.networkStateChanged(pStatus);
                }
                break;
            case 2:
                if (lAllFragment != null && lAllFragment.isVisible()) {
                    lAllFragment.networkStateChanged(pStatus);
                }
                break;

            // Any index outside 0 to 2 is ignored.
            default:
                break;
        }

    }
}
