/*
 * Checks the marketplace home screen and the screens it opens against the local server's
 * catalogue. These cover the three app carousels, the paged "more" listings, the categories list,
 * and search both at home and inside a listing. The @Before method puts one app on the device
 * before signing in and keeps the marketplace activity that every test starts from. Screens opened
 * from it come from Host.launchNext. Paging is exercised by scrollToTheEnd, which keeps selecting
 * the grid's last item until the count stops growing.
 */
package com.cynenix.appgallery;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.cynenix.appgallery.activity.AppDetailsActivity;
import com.cynenix.appgallery.activity.CategoriesActivity;
import com.cynenix.appgallery.activity.CategoryListingActivity;
import com.cynenix.appgallery.activity.MarketplaceActivity;
import com.cynenix.appgallery.start.AppStart;
import com.cynenix.appgallery.start.Host;
import com.cynenix.appgallery.start.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class MarketplaceTest {
    private Host mHost;
    private Activity mMarketplace;

    @Before
    public void signIn() {
        // A fresh host per test; the package is installed before sign-in, so the home lists load
        // with it already on the device.
        mHost = Host.start();
        // Stock Counter, the first Zebra app, is already on the device.
        Ui.install("com.example.stockcounter", "2.4.0");
        mMarketplace = SignInTest.signIn(mHost, AppStart.launch(mHost), "alex.morgan@example.com", "Warehouse#1");
        // Signing in with this account must land on the marketplace screen; every test reads its
        // views from here.
        assertTrue(mMarketplace instanceof MarketplaceActivity);
    }

    private RecyclerView list(int pId) {
        return (RecyclerView) mMarketplace.findViewById(pId);
    }

    private Activity open(int pButton) {
        mMarketplace.findViewById(pButton).performClick();
        // Returns the activity that the click started, launched by the host.
        return mHost.launchNext();
    }

    private static GridView grid(Activity pActivity) {
        return (GridView) pActivity.findViewById(R.id.gridview);
    }

    /** Scrolls to the end until no more comes; each page adds at most the server's 10. */
    private int scrollToTheEnd(GridView pGrid) {
        int lCount;
        do {
            lCount = pGrid.getCount();
            // The test relies on selecting the last item to make the grid ask for its next page,
            // and settling lets that page arrive.
            pGrid.setSelection(lCount - 1);
            mHost.settle();
            // A growth of more than 10 in one round would mean more than one page came in at once.
            assertTrue(pGrid.getCount() - lCount <= 10);
        } while (pGrid.getCount() > lCount);
        return lCount;
    }

    private SearchView search(Activity pActivity, int pToolbar, String pQuery) {
        MenuItem lSearch = Ui.openSearch(mHost, pActivity, pToolbar);
        SearchView lSearchView = (SearchView) lSearch.getActionView();
        // Passing true submits the query, and settling lets the results load before the view is
        // returned.
        lSearchView.setQuery(pQuery, true);
        mHost.settle();
        return lSearchView;
    }

    @Test
    public void homeShowsTheCarouselsWithoutInstalledApps() {
        RecyclerView lZebra = list(R.id.rv_zebra_technologies);
        // Each carousel holds 7 apps, and the first carousel begins with Label Printer Setup.
        assertEquals(7, lZebra.getAdapter().getItemCount());
        assertEquals("Label Printer Setup", Ui.text(lZebra.getLayoutManager().findViewByPosition(0), R.id.app_name_tv));
        assertEquals(7, list(R.id.rv_new_and_updated).getAdapter().getItemCount());
        assertEquals(7, list(R.id.rv_popular).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mMarketplace.findViewById(R.id.ll_browse_by_categories).getVisibility());

        // Tapping position 1 of the first carousel must start the details screen for app 103.
        Ui.tap(mHost, lZebra, 1);

        assertEquals(103, Ui.nextStarted(AppDetailsActivity.class).getIntExtra("app_id", -1));
    }

    @Test
    public void moreListsPageAsTheyAreScrolled() {
        Activity lZebra = open(R.id.btn_more_zebra_technologies);
        assertEquals("Zebra Technologies", Ui.title(lZebra));
        // The first carousel's more listing shows 9 apps.
        assertEquals(9, grid(lZebra).getCount());

        Activity lPopular = open(R.id.btn_more_popular);
        assertEquals("Popular", Ui.title(lPopular));
        assertEquals("Enterprise Keyboard", Ui.text(grid(lPopular).getChildAt(0), R.id.app_name_tv));

        Activity lNew = open(R.id.btn_more_new_and_updated);
        assertEquals("New and Updated", Ui.title(lNew));
        GridView lGrid = grid(lNew);
        // The new-and-updated listing pages up to 26 apps in all, and its first item opens app
        // 126.
        assertEquals(26, scrollToTheEnd(lGrid));

        shadowOf(lGrid).performItemClick(0);
        assertEquals(126, Ui.nextStarted(AppDetailsActivity.class).getIntExtra("app_id", -1));
    }

    @Test
    public void categoriesOpenTheirListings() {
        mMarketplace.findViewById(R.id.ll_browse_by_categories).performClick();
        Activity lCategories = mHost.launchNext();
        assertTrue(lCategories instanceof CategoriesActivity);
        RecyclerView lList = (RecyclerView) lCategories.findViewById(R.id.rv_categories);
        assertEquals(11, lList.getAdapter().getItemCount());
        assertEquals("Cross Industry", Ui.text(lList.getLayoutManager().findViewByPosition(1), R.id.tv_categories_category_name));

        // Position 8 of the 11 categories opens the Retail listing, which shows 2 apps.
        Ui.tap(mHost, lList, 8);

        Activity lRetail = mHost.launchNext();
        assertTrue(lRetail instanceof CategoryListingActivity);
        assertEquals("Retail", Ui.title(lRetail));
        assertEquals(2, grid(lRetail).getCount());
    }

    @Test
    public void searchShowsPagedResultsAndCollapsesBackHome() {
        search(mMarketplace, R.id.toolbar_marketplace, "e");
        // A search hides the home content, and its results page up to 26 apps like a listing.
        assertEquals(View.GONE, mMarketplace.findViewById(R.id.ll_marketplace).getVisibility());
        assertEquals(26, scrollToTheEnd(grid(mMarketplace)));

        MenuItem lSearch = ((android.support.v7.widget.Toolbar) mMarketplace.findViewById(R.id.toolbar_marketplace)).getMenu().findItem(R.id.menu_search);
        // Collapsing the search view ends the search: the home content returns, the search panel
        // hides, and the carousels are still filled.
        lSearch.collapseActionView();
        mHost.settle();

        assertEquals(View.VISIBLE, mMarketplace.findViewById(R.id.ll_marketplace).getVisibility());
        assertEquals(View.GONE, mMarketplace.findViewById(R.id.rl_marketplace_and_categotylist_search).getVisibility());
        assertEquals(7, list(R.id.rv_zebra_technologies).getAdapter().getItemCount());
    }

    @Test
    public void searchShowsTheEmptyTextForARefusedQueryOrNoMatch() {
        // A query containing "!" shows the empty text just as a query with no match does. A query
        // that matches one app hides the text again.
        search(mMarketplace, R.id.toolbar_marketplace, "scan!");
        assertEquals(View.VISIBLE, mMarketplace.findViewById(R.id.tv_empty_result).getVisibility());

        search(mMarketplace, R.id.toolbar_marketplace, "Label");
        assertEquals(View.GONE, mMarketplace.findViewById(R.id.tv_empty_result).getVisibility());
        assertEquals(1, grid(mMarketplace).getCount());

        search(mMarketplace, R.id.toolbar_marketplace, "zzz");
        assertEquals(View.VISIBLE, mMarketplace.findViewById(R.id.tv_empty_result).getVisibility());
        assertEquals(0, grid(mMarketplace).getCount());
    }

    @Test
    public void searchInsideAListingKeepsToItsCategory() {
        Activity lZebra = open(R.id.btn_more_zebra_technologies);
        // Search inside a listing is limited to that listing's apps: 2 match Print in one listing
        // and 3 match Check in the other.
        search(lZebra, R.id.toolbar_marketplace, "Print");
        assertEquals(2, grid(lZebra).getCount());

        Activity lNew = open(R.id.btn_more_new_and_updated);
        search(lNew, R.id.toolbar_marketplace, "Check");
        assertEquals(3, grid(lNew).getCount());

        // Collapsed, the search is over: the listing pages through its own apps again.
        ((android.support.v7.widget.Toolbar) lNew.findViewById(R.id.toolbar_marketplace)).getMenu().findItem(R.id.menu_search).collapseActionView();
        mHost.settle();
        // After the collapse, the listing pages through all 26 of its own apps again.
        assertEquals(26, scrollToTheEnd(grid(lNew)));
    }
}
