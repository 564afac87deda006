/*
 * Shows the popular marketplace apps as icon-and-name rows in a RecyclerView. The adapter keeps
 * the list it is given and an ImageLoader taken from ImageCacheManager. RecyclerView calls
 * onCreateViewHolder to inflate a row and cache its views in a PopularViewHolder, then calls
 * onBindViewHolder for each position to copy the app name and icon into that row. updateEntries
 * replaces the whole list and redraws. The row layout and view ids are the same ones the
 * new-and-updates adapter uses.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;
import com.cynenix.appgallery.response.MarketplaceResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of popular marketplace apps.
 */

public class PopularAdapter extends RecyclerView.Adapter<PopularAdapter.PopularViewHolder> {
    private static final String TAG = PopularAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<MarketplaceResponse> mAppList = null;
    private ImageLoader mImageLoader;


    /**
     * Class constructor
     */
    public PopularAdapter(Context pContext, List<MarketplaceResponse> pAppList) {
        mInflater = LayoutInflater.from(pContext);
        mAppList = new ArrayList<>();
        // The caller's list is kept by reference, not copied. It must not be null, since
        // getItemCount calls size on it before any update.
        mAppList = pAppList;

        // Get the shared ImageLoader used to populate app icons
        mImageLoader = ImageCacheManager.getInstance().getImageLoader();

    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    /**
     * Function binds the specified data to all UI menu elements
     *
     * @param holder Object to bind respective app data to all UI Views(elements)
     * @param pos Index specifying current UI menu element (0 to number of app items)
     */
    @Override
    public void onBindViewHolder(PopularAdapter.PopularViewHolder holder, int pos) {

        // pos runs from 0 to getItemCount() - 1, so with three apps the positions are 0, 1 and 2.
        MarketplaceResponse current = mAppList.get(pos);

        // Populate app title with respective title
        holder.title.setText(current.getAppName());

        // Populate app icon
        if (current.getAppIconUrl() != null) {
            // NetworkImageView requests the URL through the shared loader and cancels any earlier
            // request for this recycled view.
            holder.icon.setImageUrl(current.getAppIconUrl(), mImageLoader);
            // Shown if the icon request fails.
            holder.icon.setErrorImageResId(R.drawable.broken_image);
        } else {
            // No URL: the view drops a recycled row's earlier icon.
            holder.icon.setImageUrl(null, mImageLoader);
        }
    }

    /**
     * Creates the View object used to display each item
     */
    @Override
    public PopularAdapter.PopularViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.activity_marketplace_list_item, parent, false);
        PopularViewHolder holder = new PopularViewHolder(view);
        return holder;
    }

    /**
     * Set up content to be displayed within views in each menu list item
     */
    class PopularViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView icon;
        TextView title;

        /**
         * Set up references to UI views
         */
        PopularViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_view);
            title = itemView.findViewById(R.id.app_name_tv);
        }
    }

    /**
     * Updates the entries in the RecyclerView Adapter
     */
    public void updateEntries(List<MarketplaceResponse> pAppList) {
        // A null argument is ignored, so the adapter keeps showing the old list instead of failing
        // in getItemCount.
        if (pAppList != null) {
            mAppList = pAppList;
            notifyDataSetChanged();
        }
    }
}
