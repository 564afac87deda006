/*
 * Shows a paged grid of apps for one category, industry vertical or special list, chosen by the
 * intent extras, and lets the user search inside it. onCreate builds the grid and adapter, reads
 * the extras and sends the first page request. A scroll listener asks for further pages while
 * mPageNumber stays within the server's page total. Every reply reaches onSuccess, which appends
 * to one list shared with the adapter, so any restart from page one goes through setGridAdapter. A
 * non-empty mSearchQuery sends paging through the search endpoint (request id 1005) instead of the
 * category endpoint.
 */
package com.cynenix.appgallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.adapter.AppsGridAdapter;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.constants.NetworkRequestConstants;
import com.cynenix.appgallery.customview.GridViewScrollListener;
import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.WebServiceCallBackInterface;
import com.cynenix.appgallery.networkmanager.WebServiceManager;
import com.cynenix.appgallery.response.CategoryListingResponse;
import com.cynenix.appgallery.response.ResponseObjectEntity;
import com.cynenix.appgallery.utils.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryListingActivity extends BaseActivity implements WebServiceCallBackInterface, SearchView.OnQueryTextListener{

	//view references
	private GridView mGridView = null;
	private TextView mSearchEmpty;
	private ProgressBar mProgressBar;

	//references
	private Context mContext = null;
	private Bundle mBundle = null;

	//supporting variables
	private static final String TAG = CategoryListingActivity.class.getSimpleName();
	/**
	 * Starts at 1 and is raised before each further page. The current value is written into both
	 * the category URLs and the search parameters.
	 */
	private int mPageNumber = 1;
	/**
	 * Page total from the last accepted reply. It stays 0 until a reply arrives, so a scroll
	 * before then takes mPageNumber to 2, which is above 0, and loads nothing.
	 */
	private int mTotalPageNumber;
	/**
	 * Set from the "category_name" extra. It picks the request in getRequestedCategory and decides
	 * whether searchRequest adds a category filter.
	 */
	private String mCategoryName;

	//adapters
	private AppsGridAdapter mAdapter = null;

	//objects and lists
	private List<CategoryListingResponse> mCategoryAppList = null;

	/**
	 * The last query that passed the search pattern. While it is non-empty, each further page is
	 * fetched through searchRequest.
	 */
	private String mSearchQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_listing);
		mContext = getApplicationContext();

		//initialize all views and adapter.
		initViews();
		// Must run after initViews, because it clears the list and notifies the adapter that
		// initViews creates.
		setGridAdapter();

		//get current activity related arguments
		mBundle = getIntent().getExtras();
		// Sends the page-1 request and sets the title and mCategoryName, which searchRequest later
		// reads.
		getRequestedCategory(mBundle);

		//custom grid view scroll listener.
		mGridView.setOnScrollListener(new GridViewScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// The counter rises on every load-more, even past the total. With a total of 3,
				// calls two and three fetch pages 2 and 3, and the fourth call sends nothing.
				mPageNumber++;
				Log.e(TAG, "Current Page number: "+mPageNumber+" & mTotalPageNumber:"+mTotalPageNumber);
				if(mPageNumber <= mTotalPageNumber) {
					// Moves the spinner to the bottom edge while the next page loads; onSuccess
					// moves it back.
					setProgressBarAtBottom(true);
					mProgressBar.setVisibility(View.VISIBLE);
					if(mSearchQuery!=null && !mSearchQuery.equalsIgnoreCase(""))
						searchRequest(mSearchQuery, mPageNumber);
					else
						getRequestedCategory(mBundle);
				}
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(mContext, AppDetailsActivity.class);
				i.putExtra("app_type", AppType.MARKETPLACE);
				// The position indexes mCategoryAppList directly, because the adapter displays
				// that same list.
				i.putExtra("app_id", mCategoryAppList.get(position).getAppId());
				startActivity(i);
				Log.d(TAG, "CATEGORY LISTING APP USER_ID: "+mCategoryAppList.get(position).getAppId());
			}
		});

	}
	
	private String formUrl(Bundle pBundle){
		// For category_id 7 on page 2 this gives CATEGORIES_URL + "7?page=2". Unlike the "zebra"
		// branch, it adds no limit parameter.
		return Constants.CATEGORIES_URL+pBundle.getInt("category_id")+"?page="+mPageNumber;
	}

	private void initViews() {
		mGridView = findViewById(R.id.gridview);
		mProgressBar = findViewById(R.id.pb_list);
		// The spinner shows from the start and is hidden only by onFailure or by an onSuccess call
		// with a non-null response.
		mProgressBar.setVisibility(View.VISIBLE);

		mSearchEmpty = findViewById(R.id.tv_empty_result);
		mSearchEmpty.setText(getString(R.string.no_search_result_category));
		mCategoryAppList = new ArrayList<CategoryListingResponse>();
		// The adapter holds this same list instance, so items appended in onSuccess appear once
		// notifyDataSetChanged runs.
		mAdapter = new AppsGridAdapter(this, mCategoryAppList);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * Request for category item
	 * communicate with service for the same.
	 * @param pUrl  - request url.
	 * @param pRequest - category listing request code.
	 * */
	private void requestCategoryApps(final String pUrl, final int pRequest) {
		// When offline, no request is sent and no callback arrives, so the spinner keeps whatever
		// state the caller set.
		if(Helper.isInternetConnected(mContext)){
			new WebServiceManager(mContext).getServerResponse(Request.Method.GET,pUrl, pRequest,null,this);
		}
	}

	@Override
	public void onSuccess(int pRequestID, Object pResponseObject) {
		if(pResponseObject != null){
			// 1005 is the id used by searchRequest. Search results are read from getSearchObject;
			// every category id reads getCategoriesObject instead.
			if(pRequestID == NetworkRequestConstants.SEARCH_REQ){
				if(pResponseObject instanceof ResponseObjectEntity){
					ResponseObjectEntity lResponseEntity = (ResponseObjectEntity)pResponseObject;
					if(lResponseEntity.getSearchObject() !=null && 
							lResponseEntity.getSearchObject() instanceof ArrayList){
						// Replies are appended, never replaced, so the list grows page by page. A
						// new query or a collapsed search first empties it through setGridAdapter.
						mCategoryAppList.addAll((List<CategoryListingResponse>) lResponseEntity.getSearchObject());
						mTotalPageNumber = (Integer) lResponseEntity.getSearchTotalPageNumber();
						if(mAdapter != null){
							mAdapter.setUpdatedData(mCategoryAppList);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}else{
				// A category page that arrives once a search has started is dropped.
				if(pResponseObject instanceof ResponseObjectEntity && (mSearchQuery == null || mSearchQuery.isEmpty())){
					ResponseObjectEntity lResponseEntity = (ResponseObjectEntity)pResponseObject;
					if(lResponseEntity.getCategoriesObject() !=null && 
							lResponseEntity.getCategoriesObject() instanceof ArrayList){
						mCategoryAppList.addAll((List<CategoryListingResponse>) lResponseEntity.getCategoriesObject());
						// Both branches read the page total from getSearchTotalPageNumber.
						mTotalPageNumber = (Integer) lResponseEntity.getSearchTotalPageNumber();
						if(mAdapter != null){
							mAdapter.setUpdatedData(mCategoryAppList);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			// The empty-state text is updated after every non-null reply. A null reply leaves all
			// views, the spinner included, as they were.
			if(mCategoryAppList.isEmpty()){
				mSearchEmpty.setVisibility(View.VISIBLE);
			}else{
				mSearchEmpty.setVisibility(View.GONE);
			}
			
			setProgressBarAtBottom(false);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFailure(int pRequestID, AGCustomException e) {
		//on failure
		mProgressBar.setVisibility(View.GONE);
	}
	//resets the grid to the first page with an empty list
	private void setGridAdapter() {
		mGridView.setVisibility(View.VISIBLE);
		// Resets the page and the list but not mTotalPageNumber, which keeps its old value until
		// the next reply.
		mPageNumber = 1;
		mCategoryAppList.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void setProgressBarAtBottom(boolean pAtBottom) {
		if(mProgressBar != null){
			// The cast requires the spinner's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
			if(lp != null){
				// Passing 0 as the rule value removes ALIGN_PARENT_BOTTOM, which returns the
				// spinner to its layout position.
				if(pAtBottom)
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				else
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem pMenuItem) {
		boolean lHandled = true;
		int lID = pMenuItem.getItemId();
		// The expand listener is set again each time any menu item is chosen, on the mSearchMenu
		// field inherited from BaseActivity.
		MenuItemCompat.setOnActionExpandListener(mSearchMenu, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				int lID = item.getItemId();
				switch (lID) {
				case R.id.menu_search:
					mProgressBar.setVisibility(View.VISIBLE);
					mSearchEmpty.setVisibility(View.GONE);
					setGridAdapter();
					// Collapsing the search view ends the search and restarts the category listing
					// at page 1.
					mSearchQuery = null;
					getRequestedCategory(mBundle);
					break;
				}
				return true;
			}
		});

		switch (lID) {
		case android.R.id.home:
			// The home (up) button behaves like back.
			super.onBackPressed();
			break;
		case R.id.menu_search:
			// Registers this activity so that submitted queries reach onQueryTextSubmit.
			mSearchView.setOnQueryTextListener(this);
			break;
		default:
			lHandled = super.onOptionsItemSelected(pMenuItem);
		}
		return lHandled;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		boolean lHandled = false;
		// The whole query must match Constants.mSearchPattern. Otherwise the grid is hidden, the
		// empty text is shown and no request is sent.
		if(Constants.mSearchPattern.matcher(query).matches()) {
			mSearchView.clearFocus();//to remove focus from searchview as user query has been submitted.		
			mSearchQuery = query;
			// The list is cleared and the page reset to 1 before the request, so search results
			// replace the category items instead of following them.
			setGridAdapter();
			mProgressBar.setVisibility(View.VISIBLE);
			mSearchEmpty.setVisibility(View.GONE);
			searchRequest(query, mPageNumber);
			lHandled = true;
		}else{
			mGridView.setVisibility(View.GONE);
			mSearchEmpty.setVisibility(View.VISIBLE);
		}
		return lHandled;
	}

	private void searchRequest(String query, int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("query", query);
		params.put("page", page);
		// Searches from the "new_apps" and "popular_apps" lists are sent unfiltered; every other
		// category adds its name as a "category" parameter.
		if(!mCategoryName.equalsIgnoreCase("new_apps") && !mCategoryName.equalsIgnoreCase("popular_apps"))
			params.put("category", mCategoryName);
		// For the query "scan" on page 2 in "retail", the parameters are query=scan, page=2 and
		// category=retail.
		String lUrl =  Helper.createGetWithParams(Constants.SEARCH_URL, params);
		requestCategoryApps(lUrl,NetworkRequestConstants.SEARCH_REQ);
	}

	/**
	 *Retrieve the requested category selected by user to view , from intent 
	 *  set the category list of selected category item from server.
	 * @param pBundle - selected Category bundle
	 * */
	private void getRequestedCategory(Bundle pBundle) {
		if(pBundle != null){
			mCategoryName = pBundle.getString("category_name");

			//set the proper label at title.
			String lCategoryTitle = pBundle.getString("category_label");
			if(lCategoryTitle != null && !lCategoryTitle.isEmpty())
				setActivityLabel(true, lCategoryTitle, true);

			//send server request based  for selected category.
			if(mCategoryName != null && !mCategoryName.isEmpty()) {

				// The string switch is case-sensitive. A name with no matching case sends no
				// request, and the spinner stays as it was.
				switch (mCategoryName) {

				//Separate Categories.
				case "zebra":
					// "zebra" uses the category id plus limit=10 and request id 1002; the two
					// special lists use their own endpoints with limit=10.
					requestCategoryApps(Constants.CATEGORIES_URL+pBundle.getInt("category_id")+"?page="+mPageNumber+"&limit=10",
							NetworkRequestConstants.ZEBRA_TECHNOLOGIES_REQ);
					break;
				case "new_apps":
					requestCategoryApps(Constants.NEW_AND_UPDATED_URL+"?page="+mPageNumber+"&limit=10",
							NetworkRequestConstants.NEW_AND_UPDATED_REQ);
					break;
				case "popular_apps":
					requestCategoryApps(Constants.POPULAR_URL+"?page="+mPageNumber+"&limit=10",
							NetworkRequestConstants.POPULAR_REQ);
					break;
					
				//Industry Vertical with IDs
				case "cross_industry":
					// The industry verticals all build their URL with formUrl and differ only in
					// request ids 2000–2009. onSuccess handles them all in its non-search branch.
					requestCategoryApps(formUrl(pBundle), NetworkRequestConstants.CROSS_INDUSTRY_REQ);
					break;
				case "energy_utilities":
					requestCategoryApps(formUrl(pBundle), NetworkRequestConstants.UTILITIES_REQ);
					break;
				case "field_mobility":
					requestCategoryApps(formUrl(pBundle), NetworkRequestConstants.FIELD_MOBILITY_REQ);
					break;
				case "government":
					requestCategoryApps(formUrl(pBundle), NetworkRequestConstants.GOVERNMENT_REQ);
					break;
				case "healthcare":
					requestCategoryApps(formUrl(pBundle), NetworkRequestConstants.HEALTH_CARE_REQ);
					break;
				case "manufacturing":
					requestCategoryApps(formUrl(pBundle), NetworkRequestConstants.MANUFACTURING_REQ);
					break;
				case "professional_services":
					requestCategoryApps(formUrl(pBundle), NetworkRequestConstants.PRODUCTIVITY_REQ);
					break;
				case "retail":
					requestCategoryApps(formUrl(pBundle), NetworkRequestConstants.RETAIL_REQ);
					break;
				case "sap_integration":
					requestCategoryApps(formUrl(pBundle), NetworkRequestConstants.SAP_INTEGRATION_REQ);
					break;
				case "transportation_logistics":
					requestCategoryApps(formUrl(pBundle), NetworkRequestConstants.TRANSPORTATION_AND_LOGISTICS_REQ);
					break;
				default:
					break;
				}
			}
		}
	}
}
