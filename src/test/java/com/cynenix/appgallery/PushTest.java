/*
 * Feeds push messages to the app as broadcasts and checks what each operation does. The operations
 * covered are app installs and updates, a notification that opens app details, the app's own
 * self-update, OS update records, and the marketplace hide switch. Each message is an Intent of
 * extras naming an operation; push sends it with a fixed action and then settles the host. Results
 * are read from the notification manager, from InstallTest.version and InstallTest.serverStatus,
 * and from the app's shared preferences. They are also read from the process_queue and os_update
 * tables of its database. There is no @Before here: each test calls signedIn itself, so one test
 * can push with nobody signed in.
 */
package com.cynenix.appgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.cynenix.appgallery.activity.AppDetailsActivity;
import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.start.AppStart;
import com.cynenix.appgallery.start.Host;
import com.cynenix.appgallery.start.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class PushTest {
    private Host mHost;

    private Activity signedIn() {
        mHost = Host.start();
        // The returned screen is the one sign-in lands on; tests keep it so they can send it to
        // the background later through Host.leave.
        return SignInTest.signIn(mHost, AppStart.launch(mHost), "alex.morgan@example.com", "Warehouse#1");
    }

    /** A push message, as the push service's broadcast brings it. */
    private void push(Intent pMessage) {
        // setAction replaces any action the message had, so every message goes out under the same
        // action.
        RuntimeEnvironment.getApplication().sendBroadcast(pMessage.setAction("pushy.me"));
        mHost.settle();
    }

    private static Intent app(String pOperation, int pAppId, String pName, String pBundleId, String pVersion) {
        // notify and auto_perform are true by default, and a test can override either afterwards
        // because putExtra replaces the value; the file url follows the id, so 102 gives
        // files/102.apk.
        return new Intent().putExtra("operation", pOperation).putExtra("header", pName).putExtra("message", "New for you")
                .putExtra("notify", true).putExtra("auto_perform", true).putExtra("app_id", pAppId).putExtra("app_name", pName)
                .putExtra("file_url", "http://127.0.0.1:8089/files/" + pAppId + ".apk").putExtra("bundle_id", pBundleId)
                .putExtra("new_version", pVersion).putExtra("app_type", "MARKETPLACE");
    }

    /** The OSUpdate message for this device's model. */
    static Intent osUpdate() {
        // device_model is set to Build.MODEL, so the message targets the model of the device the
        // tests run on.
        return new Intent("pushy.me").putExtra("operation", "OSUpdate").putExtra("header", "OS Update 11-05").putExtra("message", "Update ready")
                .putExtra("file_size", "1 MB").putExtra("description", "Security patches").putExtra("device_model", Build.MODEL)
                .putExtra("osupdate_xml_url", "http://127.0.0.1:8089/os/DeviceManifest.xml")
                .putExtra("osupdate_package_url", "http://127.0.0.1:8089/os/FullPackageUpdate.zip");
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
    }

    @Test
    public void appInstallNotifiesAndInstalls() {
        signedIn();

        push(app("AppInstall", 102, "Label Printer Setup", "com.example.labelprintersetup", "1.8.2"));

        assertEquals("Label Printer Setup", shadowOf(notifications().get(0)).getContentTitle());
        // One push both posts a notification titled with the app name and installs the package at
        // 1.8.2.
        assertEquals("1.8.2", InstallTest.version("com.example.labelprintersetup"));
    }

    @Test
    public void appInstallOfAnOlderInstalledAppUpdatesIt() {
        signedIn();
        Ui.installedAt(mHost, "com.example.stockcounter", "2.3.0");

        push(app("AppInstall", 101, "Stock Counter", "com.example.stockcounter", "2.4.0"));

        assertEquals("2.4.0", InstallTest.version("com.example.stockcounter"));
    }

    @Test
    public void appInstallOfANewerInstalledAppTellsTheServerTheInstalledVersion() throws Exception {
        signedIn();
        Ui.installedAt(mHost, "com.example.labelprintersetup", "1.8.2");
        // The device ends up ahead of the pushed 1.8.2, and with auto_perform off the package
        // stays at 1.9.0 while the server reports update for 102.
        Ui.install("com.example.labelprintersetup", "1.9.0");

        push(app("AppInstall", 102, "Label Printer Setup", "com.example.labelprintersetup", "1.8.2").putExtra("auto_perform", false));

        assertEquals("1.9.0", InstallTest.version("com.example.labelprintersetup"));
        assertEquals("update", InstallTest.serverStatus(102));
    }

    @Test
    public void appInstallNeedsASignedInUser() {
        mHost = Host.start();

        push(app("AppInstall", 102, "Label Printer Setup", "com.example.labelprintersetup", "1.8.2"));

        // With no signed-in user, the push posts no notification and installs nothing.
        assertTrue(notifications().isEmpty());
        assertNull(InstallTest.version("com.example.labelprintersetup"));
    }

    @Test
    public void appUpdateUpdates() {
        signedIn();
        Ui.installedAt(mHost, "com.example.stockcounter", "2.3.0");

        push(app("AppUpdate", 101, "Stock Counter", "com.example.stockcounter", "2.4.0"));

        assertEquals("2.4.0", InstallTest.version("com.example.stockcounter"));
    }

    @Test
    public void appAddedToMyAppsNotifiesWithTheAppsDetails() throws Exception {
        signedIn();

        push(new Intent().putExtra("operation", "AppAddedToMyApps").putExtra("header", "Yard Check").putExtra("notify", true)
                .putExtra("app_id", 126).putExtra("app_type", "MYAPPS"));

        Notification lNotification = notifications().get(0);
        // Sending the notification's content intent must start the details screen for app 126 as a
        // My Apps app.
        lNotification.contentIntent.send();
        Intent lDetails = Ui.nextStarted(AppDetailsActivity.class);
        assertEquals(126, lDetails.getIntExtra("app_id", -1));
        assertEquals(AppType.MYAPPS, lDetails.getSerializableExtra("app_type"));
    }

    private static Intent selfUpdate(String pVersion, boolean pAutoPerform) {
        // The file name and url follow the version: "1.1" gives AppGallery-1.1.apk and
        // files/appgallery-1.1.apk.
        return new Intent().putExtra("operation", "SelfUpdate").putExtra("auto_perform", pAutoPerform)
                .putExtra("agm_version", pVersion).putExtra("agm_filename", "AppGallery-" + pVersion + ".apk")
                .putExtra("agm_fileurl", "http://127.0.0.1:8089/files/appgallery-" + pVersion + ".apk");
    }

    @Test
    public void selfUpdateOfANewerVersionDownloadsAsksOrWaits() {
        Activity lScreen = signedIn();

        // In the foreground: the dialog.
        push(selfUpdate("1.1", false));
        // With the screen in front, a newer version without auto_perform brings up the self-update
        // dialog.
        assertEquals(lScreen.getString(R.string.self_update_dialog_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // In the background: saved for later.
        mHost.leave(lScreen);
        push(selfUpdate("1.1", false));
        // With the screen in the background, the same push instead sets the status flag and stores
        // the download url in preferences.
        assertTrue(preferences().getBoolean("agm_self_update_status", false));
        assertEquals("http://127.0.0.1:8089/files/appgallery-1.1.apk", preferences().getString("agm_fileurl", ""));

        // With auto_perform: the download.
        push(selfUpdate("1.1", true));
        // With auto_perform, the download is queued as a process_queue row with app_id 0 and
        // command UPDATE.
        assertEquals(1, DatabaseUtils.queryNumEntries(database(), "process_queue", "app_id = 0 AND command = 'UPDATE'"));
    }

    @Test
    public void selfUpdateOfNoNewerVersionDoesNothing() {
        Activity lScreen = signedIn();
        mHost.leave(lScreen);

        push(selfUpdate("1.0", true));

        // Version 1.0 is not newer, so the flag stays unset and nothing is queued.
        assertFalse(preferences().getBoolean("agm_self_update_status", false));
        assertEquals(0, DatabaseUtils.queryNumEntries(database(), "process_queue"));
    }

    private static SQLiteDatabase database() {
        // A flags value of 0 is OPEN_READWRITE, so this opens the app's own AppGallery.db
        // directly.
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("AppGallery.db").getPath(), null, 0);
    }

    @Test
    public void osUpdateIsStoredAndItsManifestVerified() {
        signedIn();

        push(osUpdate());

        // The update is stored under its header as the name, and a VERIFY_PACKAGE broadcast names
        // a downloaded manifest that exists as a file.
        assertEquals(1, DatabaseUtils.queryNumEntries(database(), "os_update", "name = 'OS Update 11-05'"));
        Intent lVerify = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(pIntent -> "com.symbol.intent.action.VERIFY_PACKAGE".equals(pIntent.getAction())).findFirst().get();
        assertTrue(new java.io.File(lVerify.getStringExtra("file")).isFile());
        // The manifest's queue row is gone, so the package download can have its own.
        assertEquals(0, DatabaseUtils.queryNumEntries(database(), "process_queue"));
    }

    @Test
    public void hideMarketplaceAlertsNowOrLater() {
        Activity lScreen = signedIn();

        push(new Intent().putExtra("operation", "HideMarketplace").putExtra("marketplace_hide_status", true));

        // In the foreground, hiding shows the disable-marketplace dialog and saves the hide flag.
        assertEquals(lScreen.getString(R.string.disable_marketplace), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(preferences().getBoolean("marketplace_hide_status", false));

        mHost.leave(lScreen);
        push(new Intent().putExtra("operation", "HideMarketplace").putExtra("marketplace_hide_status", false));
        // The default here is true, so the check passes only if unhiding in the background stored
        // false for disable_marketplace_alert_shown.
        assertFalse(preferences().getBoolean("disable_marketplace_alert_shown", true));
    }
}
