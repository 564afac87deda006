/*
 * Shows the device model and OS release, and offers a row that opens the OS updates screen.
 * onCreate sets a static reference to the running instance, so other code can reach it through
 * getInstance and call enableSystemUpdate to make that row visible. A three-tab bottom bar is
 * built with the settings tab pre-selected, and choosing another tab navigates away to the
 * marketplace or categories screens. The options menu closes the screen or signs the user out,
 * which also finishes the settings and marketplace screens.
 */
package com.cynenix.appgallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.util.Utils;

import java.io.Serializable;

public class AboutDeviceActivity extends AppCompatActivity {

    /**
     * Holds the latest created instance for getInstance. It is null before the first onCreate, and
     * nothing in this class clears it when the screen finishes.
     */
    private static Context mContext;
    private Toolbar mToolbar = null;
    private TextView tv_version;
    private TextView tv_model_value;

    private LinearLayout mLLSystemUpdates = null;

    /**
     * Casts the stored context back to this activity, so callers outside can reach
     * enableSystemUpdate. Returns null if no instance has been created yet.
     */
    public static AboutDeviceActivity getInstance() {
        return (AboutDeviceActivity) mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_device);
        // Must be assigned before the tablet check and the listeners below, which all read
        // mContext.
        mContext = this;
        // Tablets follow the sensor in any orientation, while phones stay fixed to portrait.
        if (Utils.isTablet(mContext)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden, and the custom toolbar_title view shows the screen name
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTvTitle = mToolbar.findViewById(R.id.toolbar_title);
        mTvTitle.setText(getResources().getString(R.string.title_about_device));
        mLLSystemUpdates = findViewById(R.id.ll_os_updates);

        mLLSystemUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, OSUpdatesActivity.class);
                startActivity(mIntent);
            }
        });


        tv_model_value = findViewById(R.id.tv_model_value);
        tv_version = findViewById(R.id.tv_version);
        tv_model_value.setText(Build.MODEL);
        tv_version.setText(Build.VERSION.RELEASE);
        onBottomTabs();
    }

    /**
     * Only touches the view, so it must run after onCreate has assigned mLLSystemUpdates.
     */
    public void enableSystemUpdate() {
        mLLSystemUpdates.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_home, menu);
        // Reuses the home menu with its search item hidden on this screen.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // After sign-out the item still reaches the superclass handler below.
            case R.id.signout:
                onSignOut(mContext);
            default:
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Forwards the marketplace's shared category list to CategoriesActivity under the key
     * "CategoriesList". CLEAR_TOP reuses an existing instance already on the stack.
     */
    public void onCollectionsTab() {
        Intent i = new Intent(this, CategoriesActivity.class);
        Bundle category_bundle = new Bundle();
        category_bundle.putSerializable("CategoriesList", (Serializable) MarketplaceActivity.mCategoriesList_g);
        i.putExtras(category_bundle);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Stores the logged-out flag synchronously with commit, opens sign-in, then closes the
     * settings screen, the marketplace screen and this screen.
     */
    private void onSignOut(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isUserLoggedIn", false);
        editor.commit();
        Intent in = new Intent(mContext, SignInActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        // Both static contexts are dereferenced without checks, so both screens must have been
        // created before sign-out runs here.
        Activity setting = (Activity) SettingActivity.mContext;
        setting.finish();
        Activity parentActivity = (Activity) MarketplaceActivity.pContext;
        parentActivity.finish();
        finish();
    }

    private void onBottomTabs() {

        TabHost host = findViewById(R.id.tabHost);
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec(getResources().getString(R.string.home_tab_spec));
        spec.setContent(R.id.tab1);
        spec.setIndicator("", mContext.getResources().getDrawable(R.drawable.bottom_nav_icon_marketplace_not_selected));
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec(getResources().getString(R.string.categories_tab_spec));
        spec.setContent(R.id.tab2);
        spec.setIndicator("", mContext.getResources().getDrawable(R.drawable.bottom_nav_icon_my_apps_not_selected));
        host.addTab(spec);

        //Tab 3
        spec = host.newTabSpec(getResources().getString(R.string.setting_tab_spec));
        spec.setContent(R.id.tab3);
        spec.setIndicator("", mContext.getResources().getDrawable(R.drawable.bottom_nav_icon_settings_selected));
        host.addTab(spec);

        // Index 2 is the settings tab. It is selected before the listener is attached, so this
        // first selection starts no navigation.
        host.setCurrentTab(2);

        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String pTabId) {
                // Home reopens the marketplace and finishes this screen. The settings tab id has
                // no branch, so choosing it does nothing.
                if (pTabId.equals(getResources().getString(R.string.home_tab_spec))) {
                    Intent i = new Intent(AboutDeviceActivity.this, MarketplaceActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

                // Opens categories but leaves this screen on the back stack.
                if (pTabId.equals(getResources().getString(R.string.categories_tab_spec))) {
                    onCollectionsTab();
                }
            }
        });
    }
}
