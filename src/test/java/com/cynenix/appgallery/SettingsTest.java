/*
 * Robolectric tests of the Settings screen and the screens it opens: rows that depend on the
 * account and on a pushed OS update, notification preferences, automatic updates, the about
 * screen, and a system update download with its verify step. settings() starts a fresh Host, signs
 * in with the given credentials, taps the bottom settings button and returns the SettingsActivity
 * that opens. open() taps a row there and launches the activity the tap asked for, failing unless
 * it is the expected class. Results are checked in shared preferences, sent broadcasts, toasts and
 * notifications rather than only on screen.
 */
package com.cynenix.appgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.cynenix.appgallery.activity.AboutAppGalleryActivity;
import com.cynenix.appgallery.activity.AutomaticUpdatesActivity;
import com.cynenix.appgallery.activity.NotificationsActivity;
import com.cynenix.appgallery.activity.SettingsActivity;
import com.cynenix.appgallery.activity.SystemUpdatesActivity;
import com.cynenix.appgallery.start.AppStart;
import com.cynenix.appgallery.start.DeviceDownloads;
import com.cynenix.appgallery.start.Host;
import com.cynenix.appgallery.start.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class SettingsTest {
    private Host mHost;

    private Activity settings(String pEmail, String pPassword) {
        mHost = Host.start();
        // The account signed in with decides which rows show: alex.morgan sees the marketplace,
        // sam.lee has it hidden.
        Activity lHome = SignInTest.signIn(mHost, AppStart.launch(mHost), pEmail, pPassword);
        lHome.findViewById(R.id.ib_toolbar_bottom_settings).performClick();
        // The tap asks for the settings screen; the host launches it and the assert makes sure it
        // is the right one.
        Activity lSettings = mHost.launchNext();
        assertTrue(lSettings instanceof SettingsActivity);
        return lSettings;
    }

    private Activity open(Activity pSettings, int pRow, Class<? extends Activity> pScreen) {
        pSettings.findViewById(pRow).performClick();
        // Ui.nextStarted throws an AssertionError unless the next requested activity is pScreen,
        // so a tap on the wrong row fails here.
        return mHost.launch(Ui.nextStarted(pScreen));
    }

    /** The OSUpdate push message offers a system update. */
    private void osUpdateOffered() {
        // PushTest.osUpdate() builds the push broadcast; settling lets its receiver store the
        // offer before a screen reads it.
        RuntimeEnvironment.getApplication().sendBroadcast(PushTest.osUpdate());
        mHost.settle();
    }

    @Test
    public void settingsShowTheirRowsAsTheUserAndDeviceAllow() {
        Activity lSettings = settings("alex.morgan@example.com", "Warehouse#1");
        assertEquals(View.VISIBLE, lSettings.findViewById(R.id.rl_settings_auto_updates).getVisibility());
        assertEquals(View.GONE, lSettings.findViewById(R.id.rl_settings_system_updates).getVisibility());
        // The bottom settings button is disabled on the screen it opens.
        assertFalse(lSettings.findViewById(R.id.ib_toolbar_bottom_settings).isEnabled());

        osUpdateOffered();
        // A fresh SettingsActivity is launched so the rows are read again after the offer.
        Activity lAgain = mHost.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        assertEquals(View.VISIBLE, lAgain.findViewById(R.id.rl_settings_system_updates).getVisibility());
    }

    @Test
    public void aHiddenMarketplaceHidesAutomaticUpdates() {
        Activity lSettings = settings("sam.lee@example.com", "Clinic#2");
        // sam.lee's account has the marketplace hidden, so the automatic updates row is gone.
        assertEquals(View.GONE, lSettings.findViewById(R.id.rl_settings_auto_updates).getVisibility());
    }

    /**
     * Clicks a preference the way a user does: finds its row in the fragment's list by identity
     * and clicks that position. Throws an AssertionError when the key has no row on screen.
     */
    private void clickPreference(PreferenceFragment pFragment, String pKey) {
        ListView lList = (ListView) pFragment.getView().findViewById(android.R.id.list);
        Preference lPreference = pFragment.findPreference(pKey);
        for (int i = 0; i < lList.getAdapter().getCount(); i++) {
            if (lList.getAdapter().getItem(i) == lPreference) {
                // No view is passed; position and id are both the row index.
                lList.performItemClick(null, i, i);
                mHost.settle();
                return;
            }
        }
        throw new AssertionError("No " + pKey + " on the screen");
    }

    @Test
    public void notificationsSaveEachPreference() {
        Activity lNotifications = open(settings("alex.morgan@example.com", "Warehouse#1"), R.id.rl_settings_notifications, NotificationsActivity.class);
        assertNotNull(lNotifications.findViewById(R.id.toolbar_settings));
        // The preferences live in a fragment inside fl_notifications, looked up to reach them by
        // key.
        PreferenceFragment lFragment = (PreferenceFragment) lNotifications.getFragmentManager().findFragmentById(R.id.fl_notifications);
        // The preference screen saves into the default shared preferences, so values are checked
        // there.
        SharedPreferences lSaved = PreferenceManager.getDefaultSharedPreferences(lNotifications);
        // The version preference shows the app version "1.0" as its summary.
        assertEquals("1.0", lFragment.findPreference("pref_app_version").getSummary());

        clickPreference(lFragment, "pref_audio_feedback");
        // The default false is passed, so only a stored true passes the check.
        assertTrue(lSaved.getBoolean("pref_audio_feedback", false));

        clickPreference(lFragment, "pref_app_sortings");
        AlertDialog lSortings = ShadowAlertDialog.getLatestAlertDialog();
        // Index 2 is the third entry of the sort list, saved as "size" and shown as "Size".
        shadowOf(lSortings).clickOnItem(2);
        mHost.settle();
        assertEquals("size", lSaved.getString("pref_app_sortings", ""));
        assertEquals("Size", lFragment.findPreference("pref_app_sortings").getSummary());

        clickPreference(lFragment, "pref_max_app_size");
        Dialog lSize = ShadowDialog.getLatestDialog();
        ((NumberPicker) lSize.findViewById(R.id.number_picker)).setValue(50);
        // OK saves the picker value as the string "50" and shows it with the unit, "50 MB".
        lSize.findViewById(R.id.click_ok).performClick();
        assertEquals("50", lSaved.getString("pref_max_app_size", ""));
        assertEquals("50 MB", lFragment.findPreference("pref_max_app_size").getSummary());

        clickPreference(lFragment, "reset_settings");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mHost.settle();
        // Asked with a default of true, so the check passes only if audio feedback is stored as
        // false, not just absent.
        assertFalse(lSaved.getBoolean("pref_audio_feedback", true));
        assertEquals("name", lSaved.getString("pref_app_sortings", ""));
        // Sorting goes back to "name", while the size key is removed instead of being given a
        // value.
        assertFalse(lSaved.contains("pref_max_app_size"));
    }

    @Test
    public void automaticUpdatesListInstalledAppsAndSaveOnLeaving() {
        Activity lSettings = settings("alex.morgan@example.com", "Warehouse#1");
        // Installed and reported to the server as an installed marketplace app before the screen
        // opens, so the list can include it.
        Ui.installedAt(mHost, "com.example.stockcounter", "2.4.0");
        Activity lUpdates = open(lSettings, R.id.rl_settings_auto_updates, AutomaticUpdatesActivity.class);
        RecyclerView lList = (RecyclerView) lUpdates.findViewById(R.id.rv_automatic_updates);
        // Exactly one row, for the one package installed above.
        assertEquals(1, lList.getAdapter().getItemCount());
        View lRow = lList.getLayoutManager().findViewByPosition(0);
        assertEquals("Stock Counter", Ui.text(lRow, R.id.tv_automatic_update_app_name));
        SwitchCompat lSwitch = (SwitchCompat) lRow.findViewById(R.id.sw_automatic_update_app);
        assertFalse(lSwitch.isChecked());

        // A real down-and-up touch, which the switch turns into a toggle to on.
        Ui.touch(mHost, lSwitch);
        // Leaving the screen is what stores the switch; the fresh launch below must read it back
        // as on.
        mHost.leave(lUpdates);

        Activity lAgain = mHost.launch(new Intent(RuntimeEnvironment.getApplication(), AutomaticUpdatesActivity.class));
        RecyclerView lAgainList = (RecyclerView) lAgain.findViewById(R.id.rv_automatic_updates);
        assertTrue(((SwitchCompat) lAgainList.getLayoutManager().findViewByPosition(0).findViewById(R.id.sw_automatic_update_app)).isChecked());
    }

    @Test
    public void automaticUpdatesShowTheEmptyMessageWithNothingInstalled() {
        Activity lUpdates = open(settings("alex.morgan@example.com", "Warehouse#1"), R.id.rl_settings_auto_updates, AutomaticUpdatesActivity.class);
        // With nothing installed the list is empty and its message shows.
        assertEquals(View.VISIBLE, lUpdates.findViewById(R.id.rl_settings_empty_message).getVisibility());
    }

    @Test
    public void aboutShowsTheAppVersion() {
        Activity lAbout = open(settings("alex.morgan@example.com", "Warehouse#1"), R.id.rl_settings_about_appgallery, AboutAppGalleryActivity.class);
        // The about screen shows the same "1.0" version as the notifications preference.
        assertEquals("1.0", Ui.text(lAbout.getWindow().getDecorView(), R.id.tv_settings_aboutappgallery_version));
    }

    @Test
    public void aSystemUpdateDownloadsOnceThenAsksTheDeviceToVerifyIt() {
        Activity lSettings = settings("alex.morgan@example.com", "Warehouse#1");
        osUpdateOffered();
        // Relaunched so the system updates row appears after the offer.
        lSettings = mHost.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        Activity lUpdates = open(lSettings, R.id.rl_settings_system_updates, SystemUpdatesActivity.class);
        RecyclerView lList = (RecyclerView) lUpdates.findViewById(R.id.rv_settings_osupdates);
        View lRow = lList.getLayoutManager().findViewByPosition(0);
        // The row's name comes from the offered update.
        assertEquals("OS Update 11-05", Ui.text(lRow, R.id.tv_settings_osupdate_name));

        // With downloads held, the second tap comes while the first download is still pending;
        // release then lets it finish.
        DeviceDownloads.hold();
        lRow.findViewById(R.id.btn_settings_osupdate_install).performClick();
        lRow.findViewById(R.id.btn_settings_osupdate_install).performClick();
        DeviceDownloads.release();
        mHost.settle();

        // Every broadcast the app has sent is recorded, so the verify requests can be counted.
        List<Intent> lSent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        long lVerifies = lSent.stream().filter(pIntent -> "com.symbol.intent.action.VERIFY_UPDATE_PACKAGE".equals(pIntent.getAction())).count();
        // Two taps must still give exactly one verify request.
        assertEquals(1, lVerifies);
        Intent lVerify = lSent.stream().filter(pIntent -> "com.symbol.intent.action.VERIFY_UPDATE_PACKAGE".equals(pIntent.getAction())).findFirst().get();
        // The "file" extra must name a downloaded file that exists.
        assertTrue(new java.io.File(lVerify.getStringExtra("file")).isFile());
        SharedPreferences lPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        // The downloading flag is removed once the download has been handed off for verify.
        assertFalse(lPreferences.contains("os_update_downloading"));
    }

    @Test
    public void theDevicesVerifyResultIsShown() {
        // Called only to start the host and sign in; the screen itself is not used.
        settings("alex.morgan@example.com", "Warehouse#1");

        // Plays the device: sends the verify result with its status.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.symbol.intent.action.VERIFY_RESULT").putExtra("status", "SUCCESS"));
        mHost.settle();

        // The status is shown in a toast after the "Verify Result: " prefix.
        assertEquals("Verify Result: SUCCESS", ShadowToast.getTextOfLatestToast());
        NotificationManager lNotifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted for the result, and it has a small icon.
        assertEquals(1, shadowOf(lNotifications).size());
        assertTrue(shadowOf(lNotifications).getAllNotifications().get(0).getSmallIcon() != null);
    }
}
