/*
 * Shows the marketplace home screen: three horizontal carousels of apps, a categories entry, and a
 * searchable, paged grid of results. onResume and network recovery call requestMarketplaceApps,
 * and its response (request id 1001) arrives in onSuccess. There each app list is filtered through
 * getFinalAppsList, pushed into its adapter, and its section is revealed. Submitting a search
 * resets paging and sends request 1005, and onSuccess swaps the carousels for the grid and appends
 * each page. The grid's scroll listener asks for further pages until mSearchTotalPageNumber is
 * reached, and collapsing the search menu item clears the grid and reloads the carousels.
 */
package com.cynenix.appgallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.adapter.AppsGridAdapter;
import com.cynenix.appgallery.adapter.NewAndUpdatesAdapter;
import com.cynenix.appgallery.adapter.PopularAdapter;
import com.cynenix.appgallery.adapter.ZebraTechnologiesAdapter;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.constants.NetworkRequestConstants;
import com.cynenix.appgallery.customview.GridViewScrollListener;
import com.cynenix.appgallery.customview.RecyclerListener;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.RecyclerViewItemClickInterface;
import com.cynenix.appgallery.interfaces.WebServiceCallBackInterface;
import com.cynenix.appgallery.networkmanager.WebServiceManager;
import com.cynenix.appgallery.response.CategoryListingResponse;
import com.cynenix.appgallery.response.MarketplaceResponse;
import com.cynenix.appgallery.response.ResponseObjectEntity;
import com.cynenix.appgallery.utils.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own callback for web-service responses, view clicks and search-view queries, so
 * every request and click comes back through methods of this class.
 */
public class MarketplaceActivity extends BaseActivity implements WebServiceCallBackInterface, View.OnClickListener, SearchView.OnQueryTextListener {

    private static final String TAG = MarketplaceActivity.class.getSimpleName();

    private Context mContext = null;

    private LinearLayout mMarketplace = null;

    private RelativeLayout mZebraTechnologiesLayout = null;
    private RecyclerView mZebraTechnologiesView = null;
    private ZebraTechnologiesAdapter mZebraTechnologiesAdapter = null;
    /**
     * Carousel lists start null and are replaced by filtered lists in onSuccess; the tap handlers
     * and onQueryTextSubmit check them for null before use.
     */
    private List<MarketplaceResponse> mZebraTechnologiesList = null;


    private RelativeLayout mNewAndUpdatesLayout = null;
    private RecyclerView mNewAndUpdatesView = null;
    private NewAndUpdatesAdapter mNewAndUpdatesAdapter = null;
    private List<MarketplaceResponse> mNewsAndUpdatesList = null;

    private RelativeLayout mPopularLayout = null;
    private RecyclerView mPopularView = null;
    private PopularAdapter mPopularAdapter = null;
    private List<MarketplaceResponse> mPopularList = null;

    private LinearLayout mCategoryLayout = null;

    /**
     * Passed whole to CategoriesActivity; set to an empty list in setMarketplaceAdapters so a tap
     * before any response still sends a list.
     */
    private List<MarketplaceResponse> mCategoriesList = null;

    private RelativeLayout mProgressBar = null;

    private RelativeLayout mGridSearch;
    private GridView mMarketplaceSearchApps;
    private ProgressBar mPbSearch;
    private TextView mSearchResult;

    /**
     * Id of the category named "zebra", picked out in onSuccess and sent with the zebra "more"
     * button; it stays 0 until a response holding that category arrives.
     */
    private int mZebraCategoryId;

    private AppsGridAdapter mAdapter = null;
    /**
     * Accumulated search results across pages; cleared in setGridAdapter, appended to in
     * onSuccess, and read by the grid's tap handler by position.
     */
    private List<CategoryListingResponse> mSearchApps = null;

    /**
     * One-based page of the current search: reset to 1 by setGridAdapter, raised by the load-more
     * callback and compared with mSearchTotalPageNumber. With 3 total pages, scrolling requests
     * pages 2 and 3, and a further load-more call raises the counter to 4 and sends nothing.
     */
    private int mSearchPageNumber = 1;
    private int mSearchTotalPageNumber;

    /**
     * Set only after a submitted query matches Constants.mSearchPattern; the load-more listener
     * resends it with each later page.
     */
    private String mSearchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_marketplace);

        setActivityLabel(false, this.getResources().getString(R.string.marketplace_toolbar_title), true);

        // The application context is what the carousel adapters, tap listeners, detail intents and
        // web requests receive; only the search grid adapter and the categories intent use the
        // activity itself.
        mContext = getApplicationContext();

        // Views must be looked up before setMarketplaceAdapters attaches adapters to them and
        // before the listeners below are added.
        initializeViews();

        setMarketplaceAdapters();

        // A tap maps the touched position into whatever list the carousel holds now; the bounds
        // check covers a list that is still null, was emptied by a search, or has shrunk since it
        // was drawn.
        mZebraTechnologiesView.addOnItemTouchListener(new RecyclerListener(mContext, mZebraTechnologiesView, new RecyclerViewItemClickInterface() {
            @Override
            public void onLongClick(View view, int position) {
            }

            @Override
            public void onClick(View view, int position) {

                try {
                    if (mZebraTechnologiesList != null && !mZebraTechnologiesList.isEmpty() && position < mZebraTechnologiesList.size() && position >= 0)
                        startAppDetailsActivity(mZebraTechnologiesList.get(position).getAppId());
                } catch (IndexOutOfBoundsException ie) {
                    Log.e(TAG, ie.toString());
                }
            }
        }));

        mNewAndUpdatesView.addOnItemTouchListener(new RecyclerListener(mContext, mNewAndUpdatesView, new RecyclerViewItemClickInterface() {
            @Override
            public void onLongClick(View view, int position) {
            }

            @Override
            public void onClick(View view, int position) {
                try {

                    if (mNewsAndUpdatesList != null && !mNewsAndUpdatesList.isEmpty() && position < mNewsAndUpdatesList.size() && position >= 0)
                        startAppDetailsActivity(mNewsAndUpdatesList.get(position).getAppId());

                } catch (IndexOutOfBoundsException ie) {
                    Log.e(TAG, ie.toString());
                }
            }
        }));

        mPopularView.addOnItemTouchListener(new RecyclerListener(mContext, mPopularView, new RecyclerViewItemClickInterface() {
            @Override
            public void onLongClick(View view, int position) {
            }

            @Override
            public void onClick(View view, int position) {

                try {
                    if (mPopularList != null && !mPopularList.isEmpty() && position < mPopularList.size() && position >= 0)
                        startAppDetailsActivity(mPopularList.get(position).getAppId());
                } catch (IndexOutOfBoundsException ie) {
                    Log.e(TAG, ie.toString());
                }
            }
        }));

        // Search result taps read the app id from mSearchApps at the tapped position and open the
        // detail screen as a marketplace app.
        mMarketplaceSearchApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                Intent i = new Intent(mContext, AppDetailsActivity.class);
                i.putExtra("app_type", com.cynenix.appgallery.enums.AppType.MARKETPLACE);
                i.putExtra("app_id", mSearchApps.get(position).getAppId());
                startActivity(i);

                Log.d(TAG, "CATEGORY LISTING APP USER_ID: " + mSearchApps.get(position).getAppId());

            }
        });

        // Called by GridViewScrollListener when the grid nears its end. The counter is raised
        // first, and a request goes out only while it is still within the total reported by the
        // last search page.
        mMarketplaceSearchApps.setOnScrollListener(new GridViewScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if(!mSearchQuery.equalsIgnoreCase("")) {
                    // Increment page number and send request for more lazy loading...
                    mSearchPageNumber += 1;

                    if (mSearchPageNumber <= mSearchTotalPageNumber) {

                        Log.i(TAG, "Current Page number: " + mSearchPageNumber);
                        mPbSearch.setVisibility(View.VISIBLE);
                        // Pins the small progress bar to the bottom of the grid area while the
                        // next page loads; onSuccess unpins it when the page arrives.
                        setProgressBarAtBottom(true);
                        sendSearchRequest(mSearchQuery, mSearchPageNumber);
                    }
                }
            }
        });
    }

    /**
     * Negative app ids are ignored; otherwise AppDetailsActivity opens with the same extras the
     * search grid uses.
     */
    private void startAppDetailsActivity(int pAppId) {

        if (pAppId >= 0) {

            Intent i = new Intent(mContext, AppDetailsActivity.class);
            i.putExtra("app_type", com.cynenix.appgallery.enums.AppType.MARKETPLACE);
            i.putExtra("app_id", pAppId);
            startActivity(i);

            Log.d(TAG, "MARKETPLACE APP USER_ID: " + pAppId);
        }
    }

    /**
     * Binds every view field. Each carousel gets a horizontal LinearLayoutManager, and the three
     * "more" buttons and the categories row send taps to onClick. mSearchApps is created here so
     * setMarketplaceAdapters can give the grid adapter a non-null list.
     */
    private void initializeViews() {

        mMarketplace = findViewById(R.id.ll_marketplace);

        mCategoryLayout = findViewById(R.id.ll_browse_by_categories);
        mCategoryLayout.setOnClickListener(this);

        mZebraTechnologiesLayout = findViewById(R.id.rl_zebra_technologies);

        LinearLayoutManager mLLMZebraTechnologies = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        mZebraTechnologiesView = findViewById(R.id.rv_zebra_technologies);
        mZebraTechnologiesView.setLayoutManager(mLLMZebraTechnologies);

        Button mBtnMoreZebraTechnologies = findViewById(R.id.btn_more_zebra_technologies);

        mBtnMoreZebraTechnologies.setOnClickListener(this);

        mNewAndUpdatesLayout = findViewById(R.id.rl_new_and_updated);

        LinearLayoutManager mLLMNewAndUpdates = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        mNewAndUpdatesView = findViewById(R.id.rv_new_and_updated);
        mNewAndUpdatesView.setLayoutManager(mLLMNewAndUpdates);

        Button mBtnMoreNewAndUpdates = findViewById(R.id.btn_more_new_and_updated);

        mBtnMoreNewAndUpdates.setOnClickListener(this);

        mPopularLayout = findViewById(R.id.rl_popular);

        LinearLayoutManager mLLMPopular = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        mPopularView = findViewById(R.id.rv_popular);
        mPopularView.setLayoutManager(mLLMPopular);

        Button mBtnMorePopular = findViewById(R.id.btn_more_popular);

        mBtnMorePopular.setOnClickListener(this);

        mProgressBar = findViewById(R.id.rl_progress_bar_center);

        mGridSearch = findViewById(R.id.rl_marketplace_and_categotylist_search);
        mPbSearch = findViewById(R.id.pb_list);
        mMarketplaceSearchApps = findViewById(R.id.gridview);
        mSearchResult = findViewById(R.id.tv_empty_result);
        mSearchApps = new ArrayList<>();
    }

    /**
     * Carousel adapters are built while their lists are still null; onSuccess later feeds them
     * data through updateEntries.
     */
    private void setMarketplaceAdapters() {

        mZebraTechnologiesAdapter = new ZebraTechnologiesAdapter(mContext, mZebraTechnologiesList);
        mZebraTechnologiesView.setAdapter(mZebraTechnologiesAdapter);

        mNewAndUpdatesAdapter = new NewAndUpdatesAdapter(mContext, mNewsAndUpdatesList);
        mNewAndUpdatesView.setAdapter(mNewAndUpdatesAdapter);

        mPopularAdapter = new PopularAdapter(mContext, mPopularList);
        mPopularView.setAdapter(mPopularAdapter);

        mAdapter = new AppsGridAdapter(this, mSearchApps);
        mMarketplaceSearchApps.setAdapter(mAdapter);

        mCategoriesList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the marketplace every time the screen comes to the front, including the first
        // start. Returning from a detail screen therefore refreshes the carousels, and an app
        // installed meanwhile drops out through getFinalAppsList.
        requestMarketplaceApps();
    }

    /**
     * Does nothing when offline, leaving the center spinner as it was; onNetworkChange calls back
     * in once a connection returns. Request id 1001 is the tag onSuccess uses to recognise this
     * response.
     */
    public void requestMarketplaceApps() {

        if (Helper.isInternetConnected(mContext)) {

            mProgressBar.setVisibility(View.VISIBLE);

            WebServiceManager mWebService = new WebServiceManager(mContext);
            mWebService.getServerResponse(Request.Method.GET, Constants.MARKETPLACE_URL, NetworkRequestConstants.MARKETPLACE_REQ, null, this);
        }
    }

    /**
     * The categories row passes the whole category list as a Serializable extra. Each "more"
     * button opens CategoryListingActivity with a category_name key and a display label, and only
     * the zebra button also carries a category id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_browse_by_categories:
                Intent i = new Intent(this, CategoriesActivity.class);
                Bundle category_bundle = new Bundle();
                // The cast holds because the field is an ArrayList created in
                // setMarketplaceAdapters, or an object from the response that passed an instanceof
                // ArrayList check in onSuccess.
                category_bundle.putSerializable("CategoriesList", (Serializable) mCategoriesList);
                i.putExtras(category_bundle);
                startActivity(i);
                break;

            case R.id.btn_more_zebra_technologies:

                Intent iZebraTechnologies = new Intent(mContext, CategoryListingActivity.class);
                iZebraTechnologies.putExtra("category_name", "zebra");
                iZebraTechnologies.putExtra("category_id", mZebraCategoryId);
                iZebraTechnologies.putExtra("category_label", this.getResources().getString(R.string.zebra_technologies));
                startActivity(iZebraTechnologies);
                break;

            case R.id.btn_more_new_and_updated:

                Intent iNewAndUpdated = new Intent(mContext, CategoryListingActivity.class);
                iNewAndUpdated.putExtra("category_name", "new_apps");
                iNewAndUpdated.putExtra("category_label", this.getResources().getString(R.string.new_and_updated));
                startActivity(iNewAndUpdated);
                break;

            case R.id.btn_more_popular:

                Intent iPopular = new Intent(mContext, CategoryListingActivity.class);
                iPopular.putExtra("category_name", "popular_apps");
                iPopular.putExtra("category_label", this.getResources().getString(R.string.popular));
                startActivity(iPopular);
                break;
        }
    }


    /**
     * Every menu selection reinstalls the expand and collapse listener on the inherited
     * mSearchMenu item. Collapsing the search action reloads the marketplace, empties the results
     * grid and shows the carousels again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pMenuItem) {
        super.onOptionsItemSelected(pMenuItem);

        int id = pMenuItem.getItemId();

        MenuItemCompat.setOnActionExpandListener(mSearchMenu, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {


                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                int id = item.getItemId();
                switch (id) {
                    case R.id.menu_search:

                        requestMarketplaceApps();

                        // Clears results and resets paging so the next search starts from page 1.
                        setGridAdapter();

                        mMarketplace.setVisibility(View.VISIBLE);
                        mGridSearch.setVisibility(View.GONE);
                        break;
                }

                return true;

            }
        });

        // Selecting the search item registers this activity as the query listener, which is what
        // routes submitted text to onQueryTextSubmit.
        switch (id) {
            case R.id.menu_search:

                mSearchView.setOnQueryTextListener(this);

                if (mMarketplaceButton != null)
                    mMarketplaceButton.setEnabled(true);
                break;
        }

        return true;
    }

    /**
     * On reconnect the marketplace is fetched again; on loss the center spinner is hidden so it
     * does not stay visible while offline.
     */
    @Override
    public void onNetworkChange(boolean pStatus) {
        super.onNetworkChange(pStatus);

        if(pStatus)
            requestMarketplaceApps();
        else
            mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Empties the result list, refreshes the grid and puts paging back to page 1, in that order,
     * so the grid never shows stale rows under a reset page count.
     */
    private void setGridAdapter() {

        mSearchApps.clear();
        mAdapter.notifyDataSetChanged();
        mSearchPageNumber = 1;
    }


    /**
     * Routes by request id: 1001 fills the carousels and categories, and 1005 appends a page of
     * search results. A null response is dropped without hiding any spinner.
     */
    @Override
    public void onSuccess(int pRequestID, Object pResponseObject) {

        if (pResponseObject != null) {

            if (pRequestID == NetworkRequestConstants.MARKETPLACE_REQ) {
                if (pResponseObject instanceof ResponseObjectEntity) {
                    ResponseObjectEntity lObject = (ResponseObjectEntity) pResponseObject;

                    // Each section is filled and shown only when the response holds a list for it;
                    // a missing section keeps its previous list and visibility.
                    if (lObject.getZebraTechnologiesObject() != null && lObject.getZebraTechnologiesObject() instanceof ArrayList) {

                        mZebraTechnologiesList = getFinalAppsList((List) lObject.getZebraTechnologiesObject());

                        if (mZebraTechnologiesAdapter != null) {
                            mZebraTechnologiesAdapter.updateEntries(mZebraTechnologiesList);
                            mZebraTechnologiesAdapter.notifyDataSetChanged();
                        }

                        mZebraTechnologiesLayout.setVisibility(View.VISIBLE);

                        Log.d(TAG, mZebraTechnologiesList.toString());
                    }

                    if (lObject.getNewAndUpdatesObject() != null && lObject.getNewAndUpdatesObject() instanceof ArrayList) {

                        mNewsAndUpdatesList = getFinalAppsList((List) lObject.getNewAndUpdatesObject());

                        if (mNewAndUpdatesAdapter != null) {
                            mNewAndUpdatesAdapter.updateEntries(mNewsAndUpdatesList);
                            mNewAndUpdatesAdapter.notifyDataSetChanged();
                        }

                        mNewAndUpdatesLayout.setVisibility(View.VISIBLE);

                        Log.d(TAG, mNewsAndUpdatesList.toString());
                    }

                    if (lObject.getPopularObject() != null && lObject.getPopularObject() instanceof ArrayList) {

                        mPopularList = getFinalAppsList((List) lObject.getPopularObject());

                        if (mPopularAdapter != null) {
                            mPopularAdapter.updateEntries(mPopularList);
                            mPopularAdapter.notifyDataSetChanged();
                        }

                        mPopularLayout.setVisibility(View.VISIBLE);

                        Log.d(TAG, mPopularList.toString());
                    }

                    if (lObject.getCategoriesObject() != null && lObject.getCategoriesObject() instanceof ArrayList) {

                        // The category list is stored unfiltered. The loop keeps the id of the
                        // last entry named "zebra" if several match, and leaves mZebraCategoryId
                        // unchanged if none does.
                        mCategoriesList = (List<MarketplaceResponse>) lObject.getCategoriesObject();

                        for (Iterator<MarketplaceResponse> iterator = mCategoriesList.iterator(); iterator.hasNext(); ) {
                            MarketplaceResponse lMarketplace = iterator.next();

                            if(lMarketplace.getCategoryName().equals("zebra"))
                                mZebraCategoryId = lMarketplace.getCategoryId();
                        }

                        mCategoryLayout.setVisibility(View.VISIBLE);

                        Log.d(TAG, mCategoriesList.toString());
                    }

                    // The center spinner is cleared only when the response is a
                    // ResponseObjectEntity.
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            // A search response switches the screen from carousels to the grid even when its page
            // is empty, and its items are appended after those of earlier pages.
            if (pRequestID == NetworkRequestConstants.SEARCH_REQ) {

                mMarketplace.setVisibility(View.GONE);
                mGridSearch.setVisibility(View.VISIBLE);

                mProgressBar.setVisibility(View.GONE);

                if (pResponseObject instanceof ResponseObjectEntity) {

                    ResponseObjectEntity lObject = (ResponseObjectEntity) pResponseObject;

                    mSearchApps.addAll((List<CategoryListingResponse>) lObject.getSearchObject());
                    Log.i(TAG, "mSearchApps size: " + mSearchApps.size());

                    // This total bounds the load-more listener until the next search page replaces
                    // it.
                    mSearchTotalPageNumber = (int)  lObject.getSearchTotalPageNumber();
                    Log.i(TAG, "Total page number: " + mSearchTotalPageNumber);

                    if(mSearchApps != null) {
                        // The empty-result text shows only when no page so far has produced an
                        // item.
                        if (mSearchApps.size() != 0) {
                            mSearchResult.setVisibility(View.GONE);
                            mAdapter.setUpdatedData(mSearchApps);
                        }
                        else if (mSearchApps.size() == 0) {
                            mSearchResult.setVisibility(View.VISIBLE);
                        }
                    }

                    mPbSearch.setVisibility(View.GONE);
                    setProgressBarAtBottom(false);

                    Log.i(TAG, "Successfully binded Search data");
                }
            }
        }
    }

    /**
     * Any failed request, marketplace or search, hides the center spinner. A failed search page
     * also hides the search progress bar and unpins it, and is asked for again by the next
     * load-more.
     */
    @Override
    public void onFailure(int pRequestID, AGCustomException e) {
        mProgressBar.setVisibility(View.GONE);
        if (pRequestID == NetworkRequestConstants.SEARCH_REQ) {
            if (mSearchPageNumber > 1)
                mSearchPageNumber -= 1;
            mPbSearch.setVisibility(View.GONE);
            setProgressBarAtBottom(false);
        }
    }


    /**
     * Builds the list a carousel shows. It walks the response in order, drops apps whose bundle id
     * Helper reports as installed, and stops once seven apps are kept. With ten apps of which the
     * second and fourth are installed, the result is apps 1, 3, 5, 6, 7, 8 and 9. The list passed
     * in is only read.
     */
    protected List getFinalAppsList(List<MarketplaceResponse> pList) {

        Log.d(TAG, "APP LIST SIZE: " + pList.size());

        List<MarketplaceResponse> lFinalAppsList = new ArrayList<>();

        for(int i = 0;i < pList.size();i++) {

            MarketplaceResponse lMarketplace = pList.get(i);

            String lPackageName = lMarketplace.getBundleId();

            // Skip apps already installed on the device
            if (Helper.isAppInstalled(lPackageName))
                continue;

            lFinalAppsList.add(pList.get(i));

            Log.d(TAG, "APP: " + String.valueOf(pList.get(i)));

            // Seven is the cap per carousel; checking right after each add ends the loop as soon
            // as it is reached.
            if(lFinalAppsList.size() == 7)
                break;
        }

        return lFinalAppsList;
    }

    /**
     * SEARCH QUERY MANAGER
     */

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does nothing; a search is sent only on submit.
        return true;
    }

    /**
     * Every submit first clears old results and resets to page 1. A query matching
     * Constants.mSearchPattern sends page 1, clears the carousel lists when all three exist, and
     * returns true. A query that does not match sends nothing, shows the grid with its
     * empty-result text, and returns false.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        boolean isSearching = false;

        setGridAdapter();

        if (Constants.mSearchPattern.matcher(query).matches()) {

            sendSearchRequest(query, mSearchPageNumber);

            mSearchView.clearFocus();

            mProgressBar.setVisibility(View.VISIBLE);
            mSearchQuery = query;
            mPbSearch.setVisibility(View.VISIBLE);

            if (mZebraTechnologiesList != null && mNewsAndUpdatesList != null && mPopularList != null) {
                mZebraTechnologiesList.clear();
                mNewsAndUpdatesList.clear();
                mPopularList.clear();
            }

            isSearching = true;

        } else {

            mMarketplace.setVisibility(View.GONE);
            mGridSearch.setVisibility(View.VISIBLE);
            mSearchResult.setVisibility(View.VISIBLE);
        }

        return isSearching;
    }


    // Search request...
    private void sendSearchRequest(String pQuery, int page) {

        // Add get parameters to base url
        HashMap<String, Object> params = new HashMap<>();
        // Query and page go in as GET parameters through Helper.createGetWithParams on
        // Constants.SEARCH_URL. The request is tagged 1005 so that onSuccess appends its results
        // to the grid.
        params.put("query", pQuery);
        params.put("page", page);

        String lUrl = Helper.createGetWithParams(Constants.SEARCH_URL, params);

        Log.i(TAG, "SEARCH URL : " + lUrl);

        WebServiceManager webServiceManager = new WebServiceManager(mContext);
        webServiceManager.getServerResponse(Request.Method.GET, lUrl, NetworkRequestConstants.SEARCH_REQ, null, this);
    }

    /**
     * Adds or removes the ALIGN_PARENT_BOTTOM rule on the search progress bar's existing layout
     * params; passing 0 as the rule's anchor is how RelativeLayout removes it.
     */
    public void setProgressBarAtBottom(boolean pAtBottom) {

        if (mPbSearch != null) {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPbSearch.getLayoutParams();

            if (lp != null) {
                if(pAtBottom)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                else
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            }
        }
    }
}
