/*
 * Drives the app-details screen through install, update, open, uninstall and cancel inside the
 * simulated Android runtime. It checks the visible buttons and progress panel, the package
 * manager's installed version, and the status the local server reports. Each test starts signed in
 * through the @Before method, opens the details screen for a marketplace app id, and taps buttons
 * through click, which settles the host after every tap. Installs that must be seen mid-download
 * are wrapped in DeviceDownloads.hold and release, with Host.pass moving time on so the screen's
 * progress polling runs. version and serverStatus are static and package-visible, and other tests
 * reuse them to read device and server state.
 */
package com.cynenix.appgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.cynenix.appgallery.activity.AppDetailsActivity;
import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.start.AppStart;
import com.cynenix.appgallery.start.DeviceDownloads;
import com.cynenix.appgallery.start.Host;
import com.cynenix.appgallery.start.HostRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class InstallTest {
    /**
     * Created afresh for every test in signIn; every launch, settle and time step in this class
     * goes through it.
     */
    private Host mHost;

    @Before
    public void signIn() {
        // A new host per test, then a sign-in, so serverStatus has a session token to send.
        mHost = Host.start();
        SignInTest.signIn(mHost, AppStart.launch(mHost), "alex.morgan@example.com", "Warehouse#1");
    }

    private Activity details(int pAppId) {
        // The id picks the app the screen describes: in these tests 102 installs
        // com.example.labelprintersetup, 101 com.example.stockcounter and 103
        // com.example.devicediagnostics.
        return mHost.launch(new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class)
                .putExtra("app_type", AppType.MARKETPLACE).putExtra("app_id", pAppId));
    }

    private void click(Activity pActivity, int pId) {
        pActivity.findViewById(pId).performClick();
        // Settling lets the work the tap started run as far as it can, to completion or to a held
        // download, before the caller asserts.
        mHost.settle();
    }

    private static int visibility(Activity pActivity, int pId) {
        return pActivity.findViewById(pId).getVisibility();
    }

    static String version(String pPackage) {
        try {
            // A null result, from NameNotFoundException, is how the tests express that the package
            // is not on the device.
            return RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pPackage, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** What the server says of the app on this device. */
    static String serverStatus(int pAppId) throws Exception {
        // setDoOutput makes the request a POST carrying a JSON body to the local server's
        // app-details endpoint.
        HttpURLConnection lConnection = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/android/marketplace/1/app_details").openConnection();
        lConnection.setDoOutput(true);
        lConnection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream lOut = lConnection.getOutputStream()) {
            // The body carries the session token and the device serial as uuid, so the status
            // returned is the one for this signed-in device.
            lOut.write(new JSONObject().put("token", SessionManager.getInstance().getAuthenticationToken())
                    .put("uuid", android.os.Build.SERIAL).put("app_id", pAppId).toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole reply as one token; an empty reply would
        // make next throw NoSuchElementException.
        String lReply = new Scanner(lConnection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(lReply).getJSONObject("response").getJSONObject("app").getString("status");
    }

    @Test
    public void installShowsProgressThenOpenAndUninstall() throws Exception {
        Activity lDetails = details(102);
        // Holding downloads keeps the install in progress, so the mid-download screen can be
        // checked after a second of simulated time.
        DeviceDownloads.hold();
        click(lDetails, R.id.btn_app_details_install);
        // Time passes while the download runs: the screen polls its progress.
        mHost.pass(Duration.ofSeconds(1));
        // While the download runs, the progress panel replaces the install button, and the percent
        // and size texts show the state at that moment.
        assertEquals(View.VISIBLE, visibility(lDetails, R.id.rl_app_details_download_progress_details));
        assertEquals("50%", Ui.text(lDetails.getWindow().getDecorView(), R.id.tv_app_details_download_percent));
        assertTrue(Ui.text(lDetails.getWindow().getDecorView(), R.id.tv_app_details_current_and_total_download_size).matches("0\\.0 MB / 0\\.0 MB"));
        assertEquals(View.GONE, visibility(lDetails, R.id.btn_app_details_install));

        // Release lets the held download finish, and settling runs the install and the screen's
        // refresh.
        DeviceDownloads.release();
        mHost.settle();

        // Once the install is done, the package is at the server's version and open and uninstall
        // are offered. The server reports installed, and the downloaded apk under APP_LOCATION has
        // been removed.
        assertEquals("1.8.2", version("com.example.labelprintersetup"));
        assertEquals(View.VISIBLE, visibility(lDetails, R.id.btn_app_details_open));
        assertEquals(View.VISIBLE, visibility(lDetails, R.id.btn_app_details_uninstall));
        assertEquals(View.GONE, visibility(lDetails, R.id.rl_app_details_download_progress_details));
        assertEquals("installed", serverStatus(102));
        assertFalse(new File(com.cynenix.appgallery.constants.Constants.APP_LOCATION + "102.apk").exists());
    }

    @Test
    public void updateEndsAtTheServersVersion() throws Exception {
        // The app goes on the device below the store's version, so the server reports update
        // before anything is tapped.
        Ui.installedAt(mHost, "com.example.stockcounter", "2.3.0");
        Activity lDetails = details(101);
        assertEquals("update", serverStatus(101));

        // Downloads are not held here, so the whole update completes within this click's settle.
        click(lDetails, R.id.btn_app_details_update);

        assertEquals("2.4.0", version("com.example.stockcounter"));
        assertEquals(View.VISIBLE, visibility(lDetails, R.id.btn_app_details_open));
        assertEquals(View.GONE, visibility(lDetails, R.id.btn_app_details_update));
        assertEquals("installed", serverStatus(101));
    }

    @Test
    public void openStartsTheInstalledApp() {
        Activity lDetails = details(102);
        click(lDetails, R.id.btn_app_details_install);

        click(lDetails, R.id.btn_app_details_open);

        // The launch request is taken from the application's queue of started activities. It must
        // name the installed package and carry the launcher category.
        Intent lLaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.labelprintersetup", lLaunch.getComponent().getPackageName());
        assertTrue(lLaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void uninstallAsksThenRemovesThePackage() throws Exception {
        Activity lDetails = details(102);
        click(lDetails, R.id.btn_app_details_install);

        // Uninstall first asks for confirmation; the package is removed only after the positive
        // button is pressed.
        click(lDetails, R.id.btn_app_details_uninstall);
        AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lDetails.getString(R.string.app_details_uninstall_dialog_message), shadowOf(lDialog).getMessage().toString());
        lDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mHost.settle();

        assertNull(version("com.example.labelprintersetup"));
        assertEquals(View.VISIBLE, visibility(lDetails, R.id.btn_app_details_install));
        assertEquals(View.GONE, visibility(lDetails, R.id.btn_app_details_uninstall));
        // The removal is also reported to the server.
        assertEquals("not_installed", serverStatus(102));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        Activity lDetails = details(102);
        DeviceDownloads.hold();
        click(lDetails, R.id.btn_app_details_install);
        mHost.pass(Duration.ofSeconds(1));

        click(lDetails, R.id.iv_app_details_cancel_download);
        // Release comes only after the cancel. This shows that a download which would otherwise
        // have finished is neither installed nor kept on disk.
        DeviceDownloads.release();
        mHost.settle();

        assertEquals(View.VISIBLE, visibility(lDetails, R.id.btn_app_details_install));
        assertEquals(View.GONE, visibility(lDetails, R.id.rl_app_details_download_progress_details));
        assertNull(version("com.example.labelprintersetup"));
        assertFalse(new File(com.cynenix.appgallery.constants.Constants.APP_LOCATION + "102.apk").exists());
        assertEquals("not_installed", serverStatus(102));
        android.database.sqlite.SQLiteDatabase lDatabase = android.database.sqlite.SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("AppGallery.db").getPath(), null, 0);
        // The process_queue table must also be empty, so the cancelled job leaves no row behind.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(lDatabase, "process_queue"));
        lDatabase.close();
    }

    @Test
    public void cancelStopsOnlyThatAppsDownload() {
        Activity lFirst = details(102);
        DeviceDownloads.hold();
        click(lFirst, R.id.btn_app_details_install);
        // A second app's download is held at the same time, so the cancel must single out the
        // first one.
        click(details(103), R.id.btn_app_details_install);
        mHost.pass(Duration.ofSeconds(1));

        click(lFirst, R.id.iv_app_details_cancel_download);
        DeviceDownloads.release();
        mHost.settle();

        assertNull(version("com.example.labelprintersetup"));
        // The other app, 103, still completes its install after the release.
        assertEquals("3.1.0", version("com.example.devicediagnostics"));
    }

    @Test
    public void withoutTheFrameworkTheInstallFails() {
        // A device whose MX framework cannot be bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new android.content.ComponentName("com.symbol.mxmf", "com.symbol.mxmf.MxFrameworkService"));

        // Because the framework service component cannot be bound, the install fails, shows a
        // toast and installs nothing.
        click(details(102), R.id.btn_app_details_install);

        assertEquals("App installation failed!", ShadowToast.getTextOfLatestToast());
        assertNull(version("com.example.labelprintersetup"));
    }

    @Test
    public void aFrameworkErrorFailsTheUpdate() throws Exception {
        Ui.installedAt(mHost, "com.example.stockcounter", "2.3.0");
        Activity lDetails = details(101);
        // Removed from the device behind the app's back: the framework has nothing to upgrade.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.stockcounter");

        // The package was deleted behind the app's back, so the update fails with a toast.
        click(lDetails, R.id.btn_app_details_update);

        assertEquals("App updation failed!", ShadowToast.getTextOfLatestToast());
        assertNull(version("com.example.stockcounter"));
        // The server status stays update, because no install is reported after the failure.
        assertEquals("update", serverStatus(101));
    }
}
