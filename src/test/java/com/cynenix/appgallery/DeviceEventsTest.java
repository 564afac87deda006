/*
 * Checks how the signed-in app reacts to events from outside its screens: a self-update saved in
 * the AppGalleryPreference file, a push broadcast that hides the marketplace, device boot, loss
 * and return of the network, and the bottom bar's navigation. Events that arrive while a screen is
 * away are only acted on once the host comes back to it. Each test signs in with its own account
 * and reads the results from views, dialogs, started intents or the database.
 */
package com.cynenix.appgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;

import com.cynenix.appgallery.activity.MarketplaceActivity;
import com.cynenix.appgallery.activity.MyAppsActivity;
import com.cynenix.appgallery.activity.SettingsActivity;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.start.AppStart;
import com.cynenix.appgallery.start.Host;
import com.cynenix.appgallery.start.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class DeviceEventsTest {
    private Host mHost;

    /**
     * Sets mHost and returns the screen that sign-in lands on: the marketplace for one account, My
     * Apps for the account whose marketplace is hidden.
     */
    private Activity signedIn(String pEmail, String pPassword) {
        mHost = Host.start();
        return SignInTest.signIn(mHost, AppStart.launch(mHost), pEmail, pPassword);
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
    }

    @Test
    public void aSavedSelfUpdateIsOfferedOnResumeAndYesDownloadsIt() {
        Activity lScreen = signedIn("alex.morgan@example.com", "Warehouse#1");
        // The flag, file name and URL are written while the screen is away, so only the resume
        // path can pick them up.
        mHost.leave(lScreen);
        // commit writes the values synchronously, so they are stored before the screen comes back.
        preferences().edit().putBoolean("agm_self_update_status", true).putString("agm_filename", "AppGallery-1.1.apk")
                .putString("agm_fileurl", "http://127.0.0.1:8089/files/appgallery-1.1.apk").commit();

        mHost.comeBack(lScreen);

        AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lScreen.getString(R.string.self_update_dialog_message), shadowOf(lDialog).getMessage().toString());
        // Yes clears agm_self_update_status and queues one UPDATE row with app_id 0 in
        // process_queue.
        lDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mHost.settle();
        assertFalse(preferences().getBoolean("agm_self_update_status", true));
        SQLiteDatabase lDatabase = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("AppGallery.db").getPath(), null, 0);
        assertEquals(1, DatabaseUtils.queryNumEntries(lDatabase, "process_queue", "app_id = 0 AND command = 'UPDATE'"));
        lDatabase.close();
    }

    @Test
    public void theMarketplaceAlertWaitsForTheResumeThenOpensMyApps() {
        Activity lScreen = signedIn("alex.morgan@example.com", "Warehouse#1");
        mHost.leave(lScreen);
        // The broadcast is sent while the screen is away, and the alert only appears after
        // comeBack.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("pushy.me").putExtra("operation", "HideMarketplace")
                .putExtra("marketplace_hide_status", true));
        mHost.settle();

        mHost.comeBack(lScreen);

        AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lScreen.getString(R.string.disable_marketplace), shadowOf(lDialog).getMessage().toString());
        // The neutral button is the action checked here, and it opens My Apps.
        lDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        mHost.settle();
        assertTrue(mHost.launchNext() instanceof MyAppsActivity);
    }

    @Test
    public void bootStartsAGManager() {
        mHost = Host.start();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast before the started services are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent lStarted = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(AGManager.class.getName(), lStarted.getComponent().getClassName());
    }

    private void connectivity(boolean pConnected) {
        ConnectivityManager lConnectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline and a connected Wi-Fi info means online; the
        // CONNECTIVITY_ACTION broadcast then makes the app read the new state.
        shadowOf(lConnectivity).setActiveNetworkInfo(pConnected
                ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mHost.settle();
    }

    @Test
    public void losingTheNetworkShowsTheOfflineBarAndItsReturnReloads() {
        Activity lMarketplace = signedIn("alex.morgan@example.com", "Warehouse#1");

        // Going offline shows the bar and must not leave the spinner up.
        connectivity(false);
        assertEquals(View.VISIBLE, lMarketplace.findViewById(R.id.tv_notification_bar).getVisibility());
        assertEquals(View.GONE, lMarketplace.findViewById(R.id.rl_progress_bar_center).getVisibility());

        connectivity(true);
        assertEquals(View.GONE, lMarketplace.findViewById(R.id.tv_notification_bar).getVisibility());
        // Reconnecting reloads the popular list, which holds 7 apps.
        assertEquals(7, ((android.support.v7.widget.RecyclerView) lMarketplace.findViewById(R.id.rv_popular)).getAdapter().getItemCount());
    }

    @Test
    public void theBottomBarOpensEachScreenAndDisablesTheCurrentOne() {
        Activity lMarketplace = signedIn("alex.morgan@example.com", "Warehouse#1");
        // The current screen's button is disabled so that it cannot reopen its own screen.
        assertFalse(lMarketplace.findViewById(R.id.ib_toolbar_bottom_marketplace).isEnabled());

        lMarketplace.findViewById(R.id.ib_toolbar_bottom_settings).performClick();
        Activity lSettings = mHost.launchNext();
        assertTrue(lSettings instanceof SettingsActivity);
        lSettings.findViewById(R.id.ib_toolbar_bottom_myapps).performClick();
        Activity lMyApps = mHost.launchNext();
        assertTrue(lMyApps instanceof MyAppsActivity);
        assertFalse(lMyApps.findViewById(R.id.ib_toolbar_bottom_myapps).isEnabled());
        lMyApps.findViewById(R.id.ib_toolbar_bottom_marketplace).performClick();
        assertTrue(mHost.launchNext() instanceof MarketplaceActivity);
    }

    @Test
    public void aHiddenMarketplaceLeavesItOffTheBottomBar() {
        // This account's marketplace is hidden, so sign-in lands on My Apps and the bar drops both
        // the marketplace button and its divider.
        Activity lMyApps = signedIn("sam.lee@example.com", "Clinic#2");

        assertEquals(View.GONE, lMyApps.findViewById(R.id.ib_toolbar_bottom_marketplace).getVisibility());
        assertEquals(View.GONE, lMyApps.findViewById(R.id.divider_market_place).getVisibility());
    }
}
