/*
 * CategoriesActivity shows the category list received in the "CategoriesList" intent extra in a
 * vertical RecyclerView under a Categories title with search hidden. Tapping a valid row opens
 * CategoryListingActivity with that category's id, name and label as extras.
 */
package com.cynenix.appgallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.adapter.CategoriesListAdapter;
import com.cynenix.appgallery.customview.RecyclerListener;
import com.cynenix.appgallery.interfaces.RecyclerViewItemClickInterface;
import com.cynenix.appgallery.response.MarketplaceResponse;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends BaseActivity {


    private static final String TAG = CategoriesActivity.class.getSimpleName();
    /**
     * List using to hold categories responses
     */
    private List<MarketplaceResponse> mCategoriesList = new ArrayList<>();

    /**
     * Holding application context information
     */
    public Context mContext;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        // setContentView must follow super.onCreate so BaseActivity can wrap the layout, and
        // setActivityLabel must follow it so the action bar exists.
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.content_categories);

        setActivityLabel(true, getResources().getString(R.string.categories_toolbar_title), false);
        mContext = getApplicationContext();

        /**
         * Initialise recycler view
         */
        RecyclerView rvCategories = findViewById(R.id.rv_categories);
        /**
         * Set explicit layout manager
         */
        rvCategories.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        /**
         * Retrive list of categories information from intent extra
         */
        mCategoriesList = (List<MarketplaceResponse>) getIntent().getSerializableExtra("CategoriesList");

        // The list comes straight from the extra, so it is null when the extra is absent.
        CategoriesListAdapter mAdapter = new CategoriesListAdapter(mContext,mCategoriesList);

        rvCategories.setAdapter(mAdapter);

        /**
         * Action on each items clicks
         */
        rvCategories.addOnItemTouchListener(new RecyclerListener(mContext, rvCategories, new RecyclerViewItemClickInterface() {

            @Override
            public void onClick(View pView, int pPosition) {
                // Taps are ignored when the list is null or empty or the position falls outside 0
                // to size-1, for example -1.
                if(mCategoriesList!=null && !mCategoriesList.isEmpty() && pPosition < mCategoriesList.size() && pPosition >=0) {
                    MarketplaceResponse lCurrent = mCategoriesList.get(pPosition);
                    Intent lCategoryIntent = new Intent(mContext, CategoryListingActivity.class);

                    lCategoryIntent.putExtra("category_id", lCurrent.getCategoryId());
                    lCategoryIntent.putExtra("category_name", lCurrent.getCategoryName());
                    lCategoryIntent.putExtra("category_label", lCurrent.getCategoryLabel());

                    startActivity(lCategoryIntent);
                }
            }

            // A long press does nothing.
            @Override
            public void onLongClick(View pView, final int pPosition) {

            }
        }));
    }
}
