/*
 * Lists apps in a paged grid, either for a category named in the launch extras or for a search
 * term. onCreate picks the mode and sends page one through requestCategoryApps. The response
 * arrives in onSuccess, which appends to mCategoryList and refreshes the adapter. Scrolling near
 * the end raises the shared static page counter Constants.NEXT_PAGE_REQ and repeats the same
 * request, so every URL builder reads that counter. Connectivity drives a notification bar through
 * onResume, the offline branch of requestCategoryApps, and the StateMachine observer callback
 * networkState, which is registered in onCreate and removed in onDestroy.
 */
package com.cynenix.appgallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.adapter.AppsGridAdapter;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.customview.GridViewScrollListner;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.WebServiceCallBack;
import com.cynenix.appgallery.managers.StateMachine;
import com.cynenix.appgallery.managers.StateMachineObserver;
import com.cynenix.appgallery.networkmanager.CreateJSONRequest;
import com.cynenix.appgallery.networkmanager.NetworkRequestConstants;
import com.cynenix.appgallery.networkmanager.WebServiceManager;
import com.cynenix.appgallery.request.entity.RequestAPIBodyEntity;
import com.cynenix.appgallery.response.entity.ResponseObjectEntity;
import com.cynenix.appgallery.response.entity.ResponsePopularAppsEntity;
import com.cynenix.appgallery.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts both as a state observer, where only networkState does work, and as the web-service
 * callback that receives page results.
 */
public class CategoryListing extends AppCompatActivity implements StateMachineObserver, WebServiceCallBack {

    private static final String TAG = CategoryListing.class.getSimpleName();
    private Toolbar mToolbar = null;
    private StateMachine mStateMachine;
    private GridView mGridView = null;
    private AppsGridAdapter mAdapter = null;
    private Context mContext = null;
    private List<ResponsePopularAppsEntity> mCategoryList = null;
    private LinearLayout mProgressCenter = null;
    private LinearLayout mProgressBottom = null;
    private String[] data = null;
    private TextView mNotificationBar=null;
    /**
     * Launch extras, kept so paging and reconnects can rebuild the same request.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_listing);
        initViews();
        mBundle = getIntent().getExtras();
        // The page counter is static and shared, so it is reset here before the first request
        // reads it.
        Constants.NEXT_PAGE_REQ = 1;
        // getExtras is used without a null check, so the launching intent must carry extras.
        final String search=mBundle.getString("search");
        // An empty or missing "search" extra means category mode. Anything else is a search and
        // replaces the toolbar title.
        if(TextUtils.isEmpty(search)){
            getRequestedCategory(mBundle);
        } else {
            TextView tvTitle=mToolbar.findViewById(R.id.toolbar_category_title);
            tvTitle.setText("Search");
            sendSearchRequest(search);
        }

        // The adapter is created only after the first request is sent, which is why onSuccess
        // checks mAdapter for null.
        mAdapter = new AppsGridAdapter(this, mCategoryList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(new GridViewScrollListner() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Sets the counter before the request because the URL builders read it. For
                // example, page 1 from the listener asks for page=2.
                Constants.NEXT_PAGE_REQ = page + 1;
                mProgressBottom.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(search)){
                    getRequestedCategory(mBundle);
                } else {
                    sendSearchRequest(search);
                }

            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(mContext, AppDetailsActivity.class);
                // The position indexes mCategoryList directly, which is the same list handed to
                // the adapter, so grid order and list order match.
                i.putExtra("app_id", mCategoryList.get(position).getAppId());
                startActivity(i);
            }
        });

        // Assigned only after the first request, so during that first call requestCategoryApps
        // sees null here.
        mNotificationBar=findViewById(R.id.tv_notification_bar);
        mStateMachine = StateMachine.getInstance();
        // Registers for state changes. onDestroy detaches it again.
        StateMachine.getInstance().attach(this);

    }

    /**
     * Builds the category URL from the "category_id" extra and the current page, with 10 items per
     * page. For example, id "7" on page 2 gives CATEGORIES_URL + "7?page=2&limit=10".
     */
    private String formUrl(Bundle pBundle){
        String lUrl = null;
        lUrl=Constants.CATEGORIES_URL + pBundle.getString("category_id")+"?page="+Constants.NEXT_PAGE_REQ+"&limit="+10;
        return lUrl;
    }

    /**
     * Must run before any request, because requestCategoryApps and onSuccess use the progress
     * views and mCategoryList created here.
     */
    private void initViews() {

        mToolbar = findViewById(R.id.toolbar_category_list);
        mGridView = findViewById(R.id.gridview);
        mProgressCenter = findViewById(R.id.progress_layout_center);
        mProgressBottom = findViewById(R.id.progress_layout_bottom);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mContext = this;
        if (Utils.isTablet(mContext)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Starts empty. networkState treats an empty list as "nothing loaded yet".
        mCategoryList = new ArrayList<>();
        mProgressCenter.setVisibility(View.VISIBLE);
    }

    /**
     * When online, shows the centre spinner, builds the JSON body for the request id and sends it
     * with this activity as the callback. When offline, it sends nothing and only shows the bar.
     */
    private void requestCategoryApps(String pUrl, int pRequest) {
        if (Utils.isInternetConnected(mContext)) {

            mProgressCenter.setVisibility(View.VISIBLE);
            RequestAPIBodyEntity lRequestBodyEntity = new RequestAPIBodyEntity(pRequest);
            JSONObject lJObj = CreateJSONRequest.getJSONCreatedObject(pRequest, lRequestBodyEntity);
            WebServiceManager mWebservicemanager = new WebServiceManager(mContext);
            mWebservicemanager.getAGApps(pUrl, pRequest, lJObj, this);
        } else {
            // The null check covers the first call from onCreate, which runs before the bar view
            // is looked up.
            if(mNotificationBar!=null)
                mNotificationBar.setVisibility(View.VISIBLE);
        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the bar on every return to the screen, since connectivity may have changed
        // while the screen was hidden.
        if (Utils.isInternetConnected(mContext)) {
            mNotificationBar.setVisibility(View.GONE);
        } else {
            mNotificationBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the shared popular-apps page counter. NEXT_PAGE_REQ is reset instead in onCreate.
        NetworkRequestConstants.POPLR_ALL_APPS_NEXT_PAGE = 1;
        StateMachine.getInstance().deattach(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_categories, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                finish();
                return true;

            case R.id.signout:
                // Sign-out runs and the item then goes on to the superclass handler.
                onSignOut(mContext);

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Clears the logged-in flag, opens sign-in with CLEAR_TOP, then finishes whichever of the
     * categories and marketplace screens still has a static reference, and finally this screen.
     */
    private void onSignOut(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isUserLoggedIn", false);
        // commit writes synchronously, so the flag is already stored when the sign-in screen
        // starts.
        editor.commit();
        Intent in = new Intent(mContext, SignInActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);

        Activity lCategoriesActivity = (Activity) CategoriesActivity.mContext;
        if (null != lCategoriesActivity)
            lCategoriesActivity.finish();

        Activity parentActivity = (Activity) MarketplaceActivity.pContext;
        if (null != parentActivity)
            parentActivity.finish();
        finish();
    }

    /**
     * Install, update and uninstall events are ignored here. Only networkState acts.
     */
    @Override
    public void installState() {

    }

    @Override
    public void updateState() {

    }

    @Override
    public void uninstallState() {

    }

    @Override
    public void networkState() {
        // On reconnect the bar is hidden and, while nothing has loaded yet, getRequestedCategory
        // requests page NEXT_PAGE_REQ again.
        Log.d(TAG, "NETWORK STATE CHANGE: " + mStateMachine.getNetworkState());
        if (mStateMachine.getNetworkState()) {
            mNotificationBar.setVisibility(View.GONE);
            if (mCategoryList.isEmpty())
                getRequestedCategory(mBundle);
        } else {
            mNotificationBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(int pRequestID, Object pResponseObject) {

        // Responses that are not a ResponseObjectEntity with an ArrayList body are ignored, and
        // the list and views are left unchanged.
        if (pResponseObject != null && pResponseObject instanceof ResponseObjectEntity) {

            ResponseObjectEntity lResponseEntity = (ResponseObjectEntity) pResponseObject;
            if (((ResponseObjectEntity) pResponseObject).getResponseBodyObject() != null && lResponseEntity.getResponseBodyObject() instanceof ArrayList) {
                // Appends rather than replaces, so each page adds to earlier ones. The cast
                // assumes the list holds ResponsePopularAppsEntity items.
                mCategoryList.addAll((List<ResponsePopularAppsEntity>) lResponseEntity.getResponseBodyObject());
                if (mAdapter != null) {
                    mAdapter.setUpdatedData(mCategoryList);
                    mAdapter.notifyDataSetChanged();
                }
                mProgressCenter.setVisibility(View.GONE);
                mProgressBottom.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure(int pRequestID, AGCustomException e) {
        // A failed page only hides the spinners. The list keeps what it had, so a later scroll can
        // try again.
        mProgressCenter.setVisibility(View.GONE);
        mProgressBottom.setVisibility(View.GONE);
    }

    /**
     * A null bundle or an unknown or empty "category_name" sends no request. A non-empty
     * "title_more" becomes the toolbar title.
     */
    private void getRequestedCategory(Bundle mBundle) {

        if (mBundle != null) {
            String lCategory = mBundle.getString("category_name");
            String category_title = mBundle.getString("title_more");

            if (category_title != null && !category_title.isEmpty()) {
                TextView mTvTitle = mToolbar.findViewById(R.id.toolbar_category_title);
                mTvTitle.setText(category_title);
            }

            if (lCategory != null && !lCategory.isEmpty()) {
                // Each known name maps to a URL and a request id. Every industry case, like zebra,
                // uses the category_id URL, while new_apps and popular_apps use fixed lists. Every
                // case asks for 10 items on the current page.
                switch (lCategory) {
                    case "zebra":
                        requestCategoryApps(Constants.CATEGORIES_URL + mBundle.getString("category_id")+"?page="+Constants.NEXT_PAGE_REQ+"&limit="+10, 1001);
                        break;

                    case "new_apps":
                        requestCategoryApps(Constants.NEW_AND_UPDATED_URL+"?page="+Constants.NEXT_PAGE_REQ+"&limit="+10, 1002);
                        break;

                    case "popular_apps":
                        requestCategoryApps(Constants.POPULAR_URL+"?page="+Constants.NEXT_PAGE_REQ+"&limit="+10, 10003);
                        break;

                    case "cross_industry":
                        //Calling Category url for Cross Industry
                        requestCategoryApps(formUrl(mBundle), 10010);
                        break;

                    case "energy_utilities":
                        requestCategoryApps(formUrl(mBundle), 10011);
                        break;

                    case "field_mobility":
                        requestCategoryApps(formUrl(mBundle), 10012);
                        break;

                    case "government":
                        requestCategoryApps(formUrl(mBundle), 10013);
                        break;

                    case "healthcare":
                        requestCategoryApps(formUrl(mBundle), 10014);
                        break;

                    case "manufacturing":
                        requestCategoryApps(formUrl(mBundle), 10015);
                        break;

                    case "professional_services":
                        requestCategoryApps(formUrl(mBundle), 10016);
                        break;

                    case "retail":
                        requestCategoryApps(formUrl(mBundle), 10017);
                        break;

                    case "sap_integration":
                        requestCategoryApps(formUrl(mBundle), 10018);
                        break;

                    case "transportation_logistics":
                        requestCategoryApps(formUrl(mBundle), 10019);
                        break;
                }
            }
        }
    }

    private void sendSearchRequest(String search) {
        // The offline path shows a toast instead of the notification bar that requestCategoryApps
        // would show.
        if (Utils.isInternetConnected(mContext)) {
            // The term is encoded into the path. For example, "scan" on page 1 gives
            // SEARCH_URL + "scan?page=1&limit=10". This uses request id 1001, the same id as
            // zebra.
            requestCategoryApps(Constants.SEARCH_URL+android.net.Uri.encode(search)+"?page="+Constants.NEXT_PAGE_REQ+"&limit="+10, 1001);
        } else {
            Utils.showToastShort(mContext, getResources().getString(R.string.internet_conectivity_check));
        }

    }


}
