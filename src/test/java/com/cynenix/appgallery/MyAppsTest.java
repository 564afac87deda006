/*
 * Exercises the My Apps screen and the collection screen. It covers the tab layout, the split of
 * installed apps into those with updates and those up to date, the collections, and the All list.
 * It also covers installing or updating from a list row while the progress bar shows. The @Before
 * method signs in, then puts one app on the device below the store's version and one at it, so the
 * updates list and the up-to-date list each get one row. Rows are read through names and row,
 * which measure and lay out the RecyclerView by hand so that findViewByPosition can return a view.
 * The last test calls Helper.getAppsList directly to check how device versions override the
 * server's status.
 */
package com.cynenix.appgallery;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynenix.appgallery.activity.AppDetailsActivity;
import com.cynenix.appgallery.activity.CollectionCategoryApps;
import com.cynenix.appgallery.activity.MyAppsActivity;
import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.response.AllAppsResponse;
import com.cynenix.appgallery.start.AppStart;
import com.cynenix.appgallery.start.DeviceDownloads;
import com.cynenix.appgallery.start.Host;
import com.cynenix.appgallery.start.HostRunner;
import com.cynenix.appgallery.utils.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class MyAppsTest {
    private Host mHost;
    private Activity mMarketplace;

    @Before
    public void signIn() {
        mHost = Host.start();
        mMarketplace = SignInTest.signIn(mHost, AppStart.launch(mHost), "alex.morgan@example.com", "Warehouse#1");
        // On the device: Stock Counter behind the store's version, Route Planner at it.
        Ui.installedAt(mHost, "com.example.stockcounter", "2.3.0");
        Ui.installedAt(mHost, "com.example.routeplanner", "3.0.2");
    }

    private Activity myApps() {
        // Opens My Apps from the bottom toolbar button and checks that the launched screen is
        // MyAppsActivity.
        mMarketplace.findViewById(R.id.ib_toolbar_bottom_myapps).performClick();
        Activity lMyApps = mHost.launchNext();
        assertTrue(lMyApps instanceof MyAppsActivity);
        return lMyApps;
    }

    /** The names shown by a list of app rows, in order. */
    private static List<String> names(RecyclerView pList, int pNameId) {
        List<String> lNames = new ArrayList<>();
        for (int i = 0; i < pList.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and laid out in a 1000 by 100000 area first, because
            // findViewByPosition returns null for a row that has no laid-out view.
            pList.scrollToPosition(i);
            pList.measure(0, 0);
            pList.layout(0, 0, 1000, 100000);
            lNames.add(Ui.text(pList.getLayoutManager().findViewByPosition(i), pNameId));
        }
        return lNames;
    }

    private static View row(RecyclerView pList, int pPosition) {
        // The tall layout area lets later positions, such as row 7 of the All list, get views
        // without scrolling.
        pList.measure(0, 0);
        pList.layout(0, 0, 1000, 100000);
        return pList.getLayoutManager().findViewByPosition(pPosition);
    }

    @Test
    public void myAppsOpensOnCollectionsWithThreeTabs() {
        Activity lMyApps = myApps();

        TabLayout lTabs = (TabLayout) lMyApps.findViewById(R.id.tabs);
        assertEquals(3, lTabs.getTabCount());
        assertEquals("Installed", lTabs.getTabAt(0).getText().toString());
        assertEquals("Collections", lTabs.getTabAt(1).getText().toString());
        assertEquals("All", lTabs.getTabAt(2).getText().toString());
        // The pager opens on index 1, the Collections tab, not on the first tab.
        assertEquals(1, ((ViewPager) lMyApps.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void installedTabSplitsUpdatesFromUpToDate() {
        Activity lMyApps = myApps();
        RecyclerView lUpdates = (RecyclerView) lMyApps.findViewById(R.id.rcv_myapps_installed_updates);
        RecyclerView lUpToDate = (RecyclerView) lMyApps.findViewById(R.id.rcv_myapps_installed_uptodate);

        // Stock Counter, at 2.3.0, is listed only under updates, and Route Planner, at 3.0.2, only
        // under up to date; the updates count label begins with 1.
        assertEquals(Arrays.asList("Stock Counter"), names(lUpdates, R.id.tv_myapps_app_name));
        assertEquals(Arrays.asList("Route Planner"), names(lUpToDate, R.id.tv_myapps_installed_uptodate_app_name));
        assertTrue(Ui.text(lMyApps.getWindow().getDecorView(), R.id.tv_myapps_installed_updates_count).startsWith("1"));

        // The up-to-date row's button launches the installed app, while tapping the row itself
        // opens its details as a My Apps app with id 114.
        row(lUpToDate, 0).findViewById(R.id.btn_myapps_installed_uptodate).performClick();
        mHost.settle();
        assertEquals("com.example.routeplanner", Ui.nextStarted(Activity.class, "com.example.routeplanner").getComponent().getPackageName());

        row(lUpToDate, 0).findViewById(R.id.rl_myapps_installed_uptodate).performClick();
        Intent lDetails = Ui.nextStarted(AppDetailsActivity.class);
        assertEquals(114, lDetails.getIntExtra("app_id", -1));
        assertEquals(AppType.MYAPPS, lDetails.getSerializableExtra("app_type"));

        // The update row's action button runs the whole update, bringing the package to 2.4.0.
        row(lUpdates, 0).findViewById(R.id.btn_myapps_action).performClick();
        mHost.settle();
        assertEquals("2.4.0", InstallTest.version("com.example.stockcounter"));
    }

    @Test
    public void aFailedUpdateOffersTheUpdateAgain() {
        Activity lMyApps = myApps();
        RecyclerView lUpdates = (RecyclerView) lMyApps.findViewById(R.id.rcv_myapps_installed_updates);
        RecyclerView lAll = (RecyclerView) lMyApps.findViewById(R.id.rcv_myapps_all);
        // Removed from the device behind the app's back: the framework has nothing to upgrade.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.stockcounter");

        // While the download is held, row 7 of the All list, which is the same app, shows progress
        // as well.
        DeviceDownloads.hold();
        row(lUpdates, 0).findViewById(R.id.btn_myapps_action).performClick();
        mHost.pass(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, row(lAll, 7).findViewById(R.id.pb_myapps_progress).getVisibility());
        DeviceDownloads.release();
        mHost.settle();

        // After the update fails, both rows offer Update again, and the progress bar becomes
        // invisible rather than gone.
        assertEquals("App updation failed!", ShadowToast.getTextOfLatestToast());
        for (View lRow : Arrays.asList(row(lUpdates, 0), row(lAll, 7))) {
            assertEquals("Update", Ui.text(lRow, R.id.btn_myapps_action));
            assertEquals(View.VISIBLE, lRow.findViewById(R.id.btn_myapps_action).getVisibility());
            assertEquals(View.INVISIBLE, lRow.findViewById(R.id.pb_myapps_progress).getVisibility());
        }
    }

    @Test
    public void aFailedCollectionsRequestEndsTheSpinner() {
        // The server forgets the session, so My Apps' requests are refused.
        server.AppGalleryServer.reset();
        // Even though the requests are refused, both the collections tab and the collection screen
        // must hide the centre spinner rather than leave it showing.
        Activity lMyApps = myApps();

        View lCollections = (View) lMyApps.findViewById(R.id.rv_myapps_collections).getParent();
        assertEquals(View.GONE, lCollections.findViewById(R.id.rl_progress_bar_center).getVisibility());

        Activity lCollection = mHost.launch(new Intent(RuntimeEnvironment.getApplication(), CollectionCategoryApps.class)
                .putExtra("collection_name", "Warehouse").putExtra("collection_id", "1"));
        assertEquals(View.GONE, lCollection.findViewById(R.id.rl_progress_bar_center).getVisibility());
    }

    @Test
    public void collectionsComeLargestFirstWithTheirIcons() {
        Activity lMyApps = myApps();
        RecyclerView lCollections = (RecyclerView) lMyApps.findViewById(R.id.rv_myapps_collections);

        // Collections are ordered largest first; Warehouse has 4 apps and shows 4 icons.
        assertEquals(Arrays.asList("Warehouse", "Store", "Delivery"), names(lCollections, R.id.tv_myapps_collections_collection_name));
        View lWarehouse = row(lCollections, 0);
        assertEquals("4 Applications", Ui.text(lWarehouse, R.id.tv_myapps_collections_numberof_apps));
        RecyclerView lIcons = (RecyclerView) lWarehouse.findViewById(R.id.rv_myapps_collections_collection_apps);
        assertEquals(4, lIcons.getAdapter().getItemCount());

        // An icon opens that app's details with a positive id, and tapping the collection row
        // opens the collection screen under its name.
        row(lIcons, 0).findViewById(R.id.iv_myapps_collections_collection_item_icon).performClick();
        assertTrue(Ui.nextStarted(AppDetailsActivity.class).getIntExtra("app_id", -1) > 0);

        lWarehouse.performClick();
        assertEquals("Warehouse", Ui.nextStarted(CollectionCategoryApps.class).getStringExtra("collection_name"));
    }

    @Test
    public void collectionAppsListNotInstalledThenUpdateWithProgress() {
        Activity lCollection = mHost.launch(new Intent(RuntimeEnvironment.getApplication(), CollectionCategoryApps.class)
                .putExtra("collection_name", "Warehouse").putExtra("collection_id", "1"));
        RecyclerView lApps = (RecyclerView) lCollection.findViewById(R.id.rv_collection_category_apps);

        // Apps that are not installed come before the one needing an update, so the first row
        // offers Install and the last offers Update.
        assertEquals(Arrays.asList("Device Diagnostics", "Scan to Sheet", "Yard Check", "Stock Counter"), names(lApps, R.id.tv_myapps_app_name));
        assertEquals("Install", Ui.text(row(lApps, 0), R.id.btn_myapps_action));
        assertEquals("Update", Ui.text(row(lApps, 3), R.id.btn_myapps_action));

        // Installing the first row with downloads held shows its progress bar; after the release
        // the package is at 3.1.0.
        DeviceDownloads.hold();
        row(lApps, 0).findViewById(R.id.btn_myapps_action).performClick();
        mHost.pass(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, row(lApps, 0).findViewById(R.id.pb_myapps_progress).getVisibility());

        DeviceDownloads.release();
        mHost.settle();
        assertEquals("3.1.0", InstallTest.version("com.example.devicediagnostics"));
    }

    @Test
    public void allTabListsEveryAppInOrder() {
        Activity lMyApps = myApps();
        RecyclerView lAll = (RecyclerView) lMyApps.findViewById(R.id.rcv_myapps_all);

        List<String> lNames = names(lAll, R.id.tv_myapps_app_name);
        // All lists 9 apps, with the two installed ones last. The older one offers Update, the
        // current one Open, and an app not on the device Install.
        assertEquals(9, lNames.size());
        assertEquals("Stock Counter", lNames.get(7));
        assertEquals("Route Planner", lNames.get(8));
        assertEquals("Update", Ui.text(row(lAll, 7), R.id.btn_myapps_action));
        assertEquals("Open", Ui.text(row(lAll, 8), R.id.btn_myapps_action));
        assertEquals("Install", Ui.text(row(lAll, 0), R.id.btn_myapps_action));
    }

    private static AllAppsResponse app(String pBundleId, String pStatus, String pNewVersion, String pCurrentVersion) {
        // Every entry built here shares the same id and file url and differs only in bundle id,
        // which is also its name, status and versions.
        AllAppsResponse lApp = new AllAppsResponse();
        lApp.setAppId(1);
        lApp.setAppName(pBundleId);
        lApp.setBundleId(pBundleId);
        lApp.setAppUrl("http://127.0.0.1:8089/files/1.apk");
        lApp.setStatus(pStatus);
        lApp.setNewVersion(pNewVersion);
        lApp.setCurrentVersion(pCurrentVersion);
        lApp.setAppType(AppType.MYAPPS);
        return lApp;
    }

    @Test
    public void theListTrustsTheDeviceOverTheServer() {
        List<Object> lList = new ArrayList<>(Arrays.asList(
                app("com.example.stockcounter", "update", "2.4.0", "2.3.0"),
                app("com.example.gone", "installed", "1.0.0", "1.0.0"),
                app("com.example.routeplanner", "update", "3.0.2", "3.0.2")));

        // Expected result: a package missing from the device becomes not_installed whatever the
        // server said. An installed package already at the new version becomes installed. The list
        // is ordered not_installed, then update, then installed.
        List<?> lSorted = Helper.getAppsList(lList);

        assertEquals("com.example.gone", ((AllAppsResponse) lSorted.get(0)).getBundleId());
        assertEquals("not_installed", ((AllAppsResponse) lSorted.get(0)).getStatus());
        assertEquals("update", ((AllAppsResponse) lSorted.get(1)).getStatus());
        assertEquals("installed", ((AllAppsResponse) lSorted.get(2)).getStatus());

        // A version that is not all numbers is never taken for a newer one, and the list stands.
        List<?> lBeta = Helper.getAppsList(new ArrayList<Object>(Arrays.asList(app("com.example.routeplanner", "update", "3.1.0-beta", "3.0.2"))));
        // 3.1.0-beta against the installed 3.0.2 is not taken as newer, so the entry is marked
        // installed.
        assertEquals("installed", ((AllAppsResponse) lBeta.get(0)).getStatus());
    }
}
