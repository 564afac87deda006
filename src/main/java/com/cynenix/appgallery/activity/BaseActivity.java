/*
 * BaseActivity wraps each subclass's layout in a shared frame that holds a swappable top toolbar,
 * a three-button bottom navigation bar and a notification bar shown while offline. onCreate
 * registers the activity with the NetworkChangeManager singleton and fixes the screen orientation.
 * Subclasses then call the overridden setContentView, which builds the frame, picks a toolbar by
 * the concrete subclass type and wires up navigation. On each resume it rechecks connectivity,
 * marks the app as in the foreground, and asks AGManager to show a self-update dialog or a
 * marketplace alert based on shared-preference flags, binding to the AGManager service first when
 * no instance is held. onDestroy detaches from the network manager and unbinds the service.
 */
package com.cynenix.appgallery.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.interfaces.NetworkChangeInterface;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.managers.NetworkChangeManager;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.receivers.NetworkChangeReceiver;
import com.cynenix.appgallery.utils.Helper;

/**
 * <p/>
 * This is a base activity which is responsible for creating toolbar.
 * All the activities which uses toolbars inherits this base activity.
 */

public class BaseActivity extends AppCompatActivity implements NetworkChangeInterface {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * hold context information
     */
    private Context mContext;
    /**
     * Used to register network change receiver
     */
    private NetworkChangeManager mNetworkChange = null;
    /**
     * TextView which shown if network is not available
     */
    private TextView mNotificationBar;

    /**
     * Bottom navigation toolbar from activity_base; it and its three buttons are null until
     * setContentView runs.
     */
    protected Toolbar mToolbarBottom;

    /**
     * Filled by whichever set*Toolbar method setToolbars calls and used as the support action bar;
     * it stays null for a subclass that matches none of the types checked in setToolbars.
     */
    protected Toolbar mToolbarTop;

    /**
     * Action view of the search menu item, assigned in onCreateOptionsMenu; the marketplace button
     * collapses the search only once this is non-null.
     */
    protected SearchView mSearchView;

    private SharedPreferences mSharedPreferences;

    /**
     * Assigned in onCreateOptionsMenu, so they are null before the options menu is first created.
     */
    protected MenuItem mSignOutMenu, mSearchMenu, mHelpMenu, mAccountMenu;

    private LinearLayout mToolbarTopLayout;

    private TextView mToolbarTitle;

    protected ImageButton mMarketplaceButton;

    /**
     * Static, so a value set while one screen is shown still holds when a later AppDetailsActivity
     * runs setToolbars; there it picks the My Apps toolbar when true and the Marketplace toolbar
     * when false.
     */
    protected static boolean mCollectionsActive = false;

    /**
     * Stored by setActivityLabel and read in onCreateOptionsMenu, so setActivityLabel must run
     * before the menu is created to take effect; the default false hides search.
     */
    private boolean mSearchStatus;

    private ImageButton mMyAppsButton;

    private ImageButton mSettingsButton;

    private View mMarketplaceDivider;

    /**
     * True only between onServiceConnected and either onServiceDisconnected or onDestroy; it
     * guards unbindService so that it is called only while bound.
     */
    private boolean mAGManagerBounded;

    /**
     * Taken from the application in onCreate and onResume or from the binder; while it is null,
     * the dialog checks bind the service instead of showing anything.
     */
    private AGManager mAGManager = null;

    private AGApplication mAGApplication = AGApplication.getInstance();
    /**
     *  Service connection for bind to AGManager service
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // Casts the binder to AGManagerBinder, so the bound service must be the local AGManager;
        // once the instance is stored, the self-update check that triggered the bind is repeated.
        @Override
        public void onServiceConnected(ComponentName pClassName, IBinder pService) {
            Log.i(TAG,"AG MANAGER SERVICE IS CONNECTED");

            AGManager.AGManagerBinder mAGManagerBinder = (AGManager.AGManagerBinder)pService;
            mAGManagerBounded = true;
            mAGManager = mAGManagerBinder.getService();

            // The connection can complete after onPause has cleared the foreground flag; the
            // dialog is then skipped until the next resume.
            if(Helper.getAGForegroundStatus()) {
                checkSelfUpdateAvailable();
                checkMarketplaceStatus();
            }
        }

        // Clearing the reference makes the next check bind again instead of calling a dead
        // service. The binding itself stays, so onDestroy still unbinds it.
        @Override
        public void onServiceDisconnected(ComponentName pClassName) {
            Log.i(TAG,"AG MANAGER SERVICE IS DISCONNECTED");
            mAGManager = null;
        }
    };


    /**
     * Called when the activity is first created.
     *
     * @param pSavedInstanceState
     */
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        // Subclasses call this first and then setContentView, which relies on mContext and the
        // preferences set here.
        super.onCreate(pSavedInstanceState);

        // Keeping the activity itself here lets the instanceof checks in setContentView and
        // setToolbars test the concrete subclass.
        mContext = this;

        // This may return null; onResume retries, and the dialog checks bind the service as a
        // fallback.
        mAGManager = AGApplication.getInstance().getAGManagerService();
        mNetworkChange = NetworkChangeManager.getInstance();
        // Registers this activity for onNetworkChange callbacks; onDestroy undoes it with
        // deattach.
        mNetworkChange.attach(this);

        // Private preference file that holds the self-update entries and the one-shot marketplace
        // alert flag read on resume.
        mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);


        // Tablets may rotate freely, while phones are locked to portrait.
        if (Helper.isTablet(mContext)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public void setContentView(int pResourceId) {
        // The base frame is inflated without a parent and becomes the window content below.
        LinearLayout lBaseLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_base, null);

        LinearLayout lMainLayout = lBaseLayout.findViewById(R.id.ll_activity_main);
        // attachToRoot true adds the subclass layout directly inside ll_activity_main.
        getLayoutInflater().inflate(pResourceId, lMainLayout, true);

        super.setContentView(lBaseLayout);
        mToolbarTopLayout = findViewById(R.id.ll_toolbar_top);
        // Emptied so that the set*Toolbar method called next leaves exactly one top toolbar in the
        // container.
        mToolbarTopLayout.removeAllViews();
        mToolbarBottom = findViewById(R.id.toolbar_bottom);
        // The bottom buttons must be found before setToolbars, because each set*Toolbar method
        // sets the selected icon on one of them.
        mMarketplaceButton = mToolbarBottom.findViewById(R.id.ib_toolbar_bottom_marketplace);
        mMyAppsButton = mToolbarBottom.findViewById(R.id.ib_toolbar_bottom_myapps);
        mSettingsButton = mToolbarBottom.findViewById(R.id.ib_toolbar_bottom_settings);
        mMarketplaceDivider = mToolbarBottom.findViewById(R.id.divider_market_place);
        mNotificationBar = findViewById(R.id.tv_notification_bar);

        setToolbars();
        /**
         * Setting toolbar for Action bar
         */
        setSupportActionBar(mToolbarTop);

        // The built-in title is hidden because mToolbarTitle inside the toolbar layout shows the
        // label.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        /**
         * Checking storage permission is granted or not
         */
        isStoragePermissionGranted();




        // The button for the current screen is disabled; any other subclass keeps the enabled
        // states from the layout.
        if (mContext instanceof MarketplaceActivity) {
            mMarketplaceButton.setEnabled(false);
            mMyAppsButton.setEnabled(true);
            mSettingsButton.setEnabled(true);
        } else if (mContext instanceof MyAppsActivity) {
            mMarketplaceButton.setEnabled(true);
            mMyAppsButton.setEnabled(false);
            mSettingsButton.setEnabled(true);
        } else if (mContext instanceof SettingsActivity) {
            mMarketplaceButton.setEnabled(true);
            mMyAppsButton.setEnabled(true);
            mSettingsButton.setEnabled(false);
        }

        mMarketplaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the search action view and disables the button once the menu exists;
                // it navigates only from a screen other than Marketplace.
                if ((mSearchView != null)) {
                    MenuItemCompat.collapseActionView(mSearchMenu);
                    mMarketplaceButton.setEnabled(false);
                }
                if (!(mContext instanceof MarketplaceActivity)) {
                    launchActivity(MarketplaceActivity.class);
                }
            }
        });

        mMyAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled views receive no clicks, so on My Apps this listener does not fire.
                launchActivity(MyAppsActivity.class);
            }
        });

        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(SettingsActivity.class);
            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the target in
     * the task, so switching tabs does not stack copies.
     */
    private void launchActivity(Class pClass) {
        Intent lIntent = new Intent(mContext, pClass);
        lIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(lIntent);
    }


    /**
     * Setting up label in toolbar
     *
     * @param pHomeAsUpStatus
     * @param pActivityLabel
     * @param pSearchVisibility
     */
    public void setActivityLabel(boolean pHomeAsUpStatus, String pActivityLabel, boolean pSearchVisibility) {

        // Nothing, not even the search flag, is stored unless setContentView has installed the
        // action bar. For example, (true, "Categories", false) shows the up arrow, sets the title
        // and hides search when the menu is built.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(pHomeAsUpStatus);
            if (mToolbarTitle != null)
                mToolbarTitle.setText(pActivityLabel);
            mSearchStatus = pSearchVisibility;
        }
    }

    public void setToolbars() {

        // Each screen type maps to one of three top toolbars and its highlighted bottom icon;
        // AppDetailsActivity chooses by mCollectionsActive.
        if (mContext instanceof SignInActivity) {
            setMarketplaceToolbar();
        } else if (mContext instanceof MarketplaceActivity) {
            setMarketplaceToolbar();
        } else if (mContext instanceof CategoriesActivity) {
            setMarketplaceToolbar();
        } else if (mContext instanceof CategoryListingActivity) {
            setMarketplaceToolbar();
        } else if (mContext instanceof RatingsAndReviewsActivity) {
            setMarketplaceToolbar();

        } else if (mContext instanceof MyAppsActivity) {
            setMyAppsToolbar();

        } else if (mContext instanceof CollectionCategoryApps) {
            setMyAppsToolbar();

        } else if (mContext instanceof SettingsActivity) {
            setSettingsToolbar();

        } else if (mContext instanceof AutomaticUpdatesActivity) {
            setSettingsToolbar();

        } else if (mContext instanceof NotificationsActivity) {
            setSettingsToolbar();

        } else if (mContext instanceof SystemUpdatesActivity) {
            setSettingsToolbar();

        } else if (mContext instanceof AboutAppGalleryActivity) {
            setSettingsToolbar();

        } else if (mContext instanceof AccountActivity) {
            setSettingsToolbar();

        } else if (mContext instanceof AppDetailsActivity) {
            if (mCollectionsActive)
                setMyAppsToolbar();
            else
                setMarketplaceToolbar();
        }

        // Every toolbar layout is expected to hold tv_toolbar_top_title; if it is missing,
        // mToolbarTitle stays null and setActivityLabel skips the title.
        if (mToolbarTop != null) {
            mToolbarTitle = mToolbarTop.findViewById(R.id.tv_toolbar_top_title);
        }
    }

    public void setMarketplaceToolbar() {
        // Inflating with attachToRoot false and then calling addView gives the view layout params
        // from the container; the toolbar id is then looked up across the whole window.
        View lMarketplaceView = getLayoutInflater().inflate(R.layout.toolbar_top_marketplace, mToolbarTopLayout, false);
        mToolbarTopLayout.addView(lMarketplaceView);
        mToolbarTop = findViewById(R.id.toolbar_marketplace);
        mMarketplaceButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bottom_nav_icon_marketplace_selected));

    }

    /**
     * Same pattern as setMarketplaceToolbar, but it highlights the My Apps icon.
     */
    public void setMyAppsToolbar() {
        View lMyAppsView = getLayoutInflater().inflate(R.layout.toolbar_top_myapps, mToolbarTopLayout, false);
        mToolbarTopLayout.addView(lMyAppsView);
        mToolbarTop = findViewById(R.id.toolbar_myapps);
        mMyAppsButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bottom_nav_icon_my_apps_selected));
    }

    /**
     * Same pattern again, highlighting the Settings icon.
     */
    public void setSettingsToolbar() {
        View lSettingsView = getLayoutInflater().inflate(R.layout.toolbar_top_settings, mToolbarTopLayout, false);
        mToolbarTopLayout.addView(lSettingsView);
        mToolbarTop = findViewById(R.id.toolbar_settings);
        mSettingsButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bottom_nav_icon_settings_selected));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_top, pMenu);

        // Setting menu item variables, will use them whenever required
        mSearchMenu = pMenu.findItem(R.id.menu_search);
        mHelpMenu = pMenu.findItem(R.id.menu_help);
        mAccountMenu = pMenu.findItem(R.id.menu_account);
        mSignOutMenu = pMenu.findItem(R.id.menu_signout);

        /**
         * Checking Sign out option should visible or not
         */
        if (Helper.getHideMarketplaceStatus()) {
            // The sign-out entry is hidden whenever the hide-marketplace flag is set.
            mSignOutMenu.setVisible(false);
        }

        /**
         * Checking search menu should visible or not
         */
        mSearchMenu.setVisible(mSearchStatus);

        // Initialise the search menu
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) pMenu.findItem(R.id.menu_search).getActionView();

        // Connects the SearchView to this activity's searchable configuration from SearchManager.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // The hint colour is applied to the SearchView's inner text field, found by its
        // search_src_text id.
        final EditText lEditText = mSearchView.findViewById(R.id.search_src_text);
        lEditText.setHintTextColor(ContextCompat.getColor(this, R.color.search_hint));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pMenuItem) {

        boolean lResult = true;
        // Handle item selection
        int id = pMenuItem.getItemId();

        switch (id) {
            // The up arrow behaves like the back key.
            case android.R.id.home:
                super.onBackPressed();
                break;

            // Returns true without further action; the SearchView expands on its own.
            case R.id.menu_search:
                break;

            case R.id.menu_help:
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString(R.string.menu_help_url)));
                startActivity(intent);
                break;

            case R.id.menu_account:
                Intent lAccountIntent = new Intent(this, AccountActivity.class);
                startActivity(lAccountIntent);
                break;

            case R.id.menu_signout:

                // The session is cleared before SignInActivity starts in a new task; CLEAR_TASK
                // removes the rest of the stack and finish ends this activity.
                SessionManager.getInstance().onSignOut();

                Intent lSignoutIntent = new Intent(this, SignInActivity.class);
                lSignoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lSignoutIntent);
                finish();

                break;
            default:
                // Unhandled ids fall through to the superclass, whose result is returned.
                lResult = super.onOptionsItemSelected(pMenuItem);
                break;
        }
        return lResult;
    }

    /**
     * Called when the activity will start interacting with the user.
     * At this point the activity is at the top of the activity stack, with user input going to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "ON RESUME:");

        // Retries a manager that was still null in onCreate.
        if (mAGManager == null) {
            mAGManager = AGApplication.getInstance().getAGManagerService();
        }
        // Brings the notification bar in line with the current connectivity on every return to the
        // screen.
        onInternetAvailable(NetworkChangeReceiver.isInternetAvailable());

        // The flag is set before the checks so that a service connection completing later still
        // counts as foreground.
        Helper.setAGForegroundStatus(true);

        checkSelfUpdateAvailable();

        checkMarketplaceStatus();
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "ON PAUSE:");
        onInternetAvailable(NetworkChangeReceiver.isInternetAvailable());

        // Cleared here so that onServiceConnected does not show the update dialog while the app is
        // in the background.
        Helper.setAGForegroundStatus(false);

    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "ON DESTROY:");
        // Stops network callbacks to this activity; mAGManagerBounded is reset before
        // unbindService so it is called only once.
        mNetworkChange.deattach(this);

        if (mAGManagerBounded) {
            mAGManagerBounded = false;
            unbindService(mServiceConnection);
        }
    }

    @Override
    public void onNetworkChange(boolean pStatus) {
        onInternetAvailable(pStatus);
    }


    /**
     * True hides the bar and false shows it; calls made before setContentView only log.
     */
    public void onInternetAvailable(boolean pStatus) {
        if (mNotificationBar != null) {
            mNotificationBar.setVisibility(pStatus ? View.GONE : View.VISIBLE);
        }
        Log.i(TAG, "NETWORK STATE CHANGE: " + pStatus);
    }


    /**
     * Returns true below API 23 or when already granted. Otherwise it requests
     * WRITE_EXTERNAL_STORAGE with request code 1 and returns false immediately, since the user's
     * answer arrives asynchronously.
     */
    public boolean isStoragePermissionGranted() {
        boolean lGranted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "PERMISSION GRANTED");
            } else {
                Log.i(TAG, "PERMISSION REVOKED");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                lGranted = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.i(TAG, "PERMISSION GRANTED");
        }
        return lGranted;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu key events are all consumed, so the hardware menu key never reaches the activity.
        return event.getKeyCode() == KeyEvent.KEYCODE_MENU ? true : super.dispatchKeyEvent(event);
    }

    /**
     * Hides the marketplace button and divider when the hide flag is set. The alert key works as a
     * one-shot: when it is present and false, the alert is shown, or the service is bound and the
     * check runs again once it connects; the key is then removed, so a later resume does nothing
     * until it is written again.
     */
    private void checkMarketplaceStatus() {

        if (Helper.getHideMarketplaceStatus()) {
            mMarketplaceButton.setVisibility(View.GONE);
            mMarketplaceDivider.setVisibility(View.GONE);
        }

        if (mSharedPreferences != null && mSharedPreferences.contains("disable_marketplace_alert_shown")) {
            boolean lDisableMarketplacedialogStatus = mSharedPreferences.getBoolean("disable_marketplace_alert_shown", false);
            if (!lDisableMarketplacedialogStatus) {
                if (mAGManager != null) {
                    mAGManager.showAlertForDisableMarketPlace(Helper.getHideMarketplaceStatus());
                } else {
                    // The key stays until the bound service can show the alert.
                    bindAGManagerService();
                    return;
                }
            }
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.remove("disable_marketplace_alert_shown");
            mEditor.apply();
        }
    }

    /**
     * Acts only when the flag is true and both file name and URL are non-empty, so missing entries
     * (false, "") never trigger it. Nothing here clears these entries, so each resume repeats the
     * check.
     */
    private void checkSelfUpdateAvailable() {

        Log.i(TAG,"CHECK SELF UPDATE AVAILABLE");
        if (mAGApplication != null && mSharedPreferences != null) {

            boolean lAGSelfUpdateStatus = mSharedPreferences.getBoolean("agm_self_update_status", false);
            String lAGFileName = mSharedPreferences.getString("agm_filename","");
            String lAGFileUrl = mSharedPreferences.getString("agm_fileurl","");

            Log.i(TAG,"SELF UPDATE STATUS: "+" "+lAGSelfUpdateStatus+" AG FILE NAME: "+" "+lAGFileName+" AG FILE URL: "+lAGFileUrl + " AG MANAGER: "+mAGManager);
            if (lAGSelfUpdateStatus && !lAGFileName.isEmpty() && !lAGFileUrl.isEmpty()) {
                if (mAGManager != null) {
                    mAGManager.showSelfUpdateDialog(lAGFileName,lAGFileUrl);
                } else {
                    bindAGManagerService();
                }
            }
        }
    }
    /**
     * BIND_AUTO_CREATE starts the service if needed; the result arrives through
     * mServiceConnection.onServiceConnected.
     */
    private void bindAGManagerService() {

        Log.i(TAG,"BIND TO AG MANAGER SERVICE");
        Intent lIntent = new Intent(mContext, AGManager.class);
        if (bindService(lIntent, mServiceConnection,Context.BIND_AUTO_CREATE))
            mAGManagerBounded = true;
    }
}
