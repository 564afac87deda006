/*
 * Shows related apps as rows of icon and title in a RecyclerView, using RelatedAppsResponse
 * entries instead of marketplace entries. The constructor keeps the given list and fetches the
 * ImageLoader that ImageCacheManager hands out. RecyclerView calls onCreateViewHolder to inflate a
 * related-apps row and cache its views, then onBindViewHolder copies the name and icon of the
 * entry at each position into it. updateEntries swaps in a new list and asks for a full redraw.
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
import com.cynenix.appgallery.response.RelatedAppsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for putting all information obtained from network in all UI elements of the RecyclerView
 */

public class RelatedAppsAdapter extends RecyclerView.Adapter<RelatedAppsAdapter.RelatedAppsViewHolder> {
    private static final String TAG = RelatedAppsAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<RelatedAppsResponse> mAppList = null;
    private ImageLoader mImageLoader;


    /**
     * Class constructor
     */
    public RelatedAppsAdapter(Context pContext, List<RelatedAppsResponse> pAppList) {
        mInflater = LayoutInflater.from(pContext);
        mAppList = new ArrayList<>();
        // Holds the caller's list rather than a copy. A null list would make getItemCount fail, so
        // callers must pass at least an empty list.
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
    public void onBindViewHolder(RelatedAppsViewHolder holder, int pos) {
        // Index from 0 to getItemCount() - 1. RecyclerView asks only for positions below the size
        // it got from getItemCount.
        RelatedAppsResponse current = mAppList.get(pos);

        // Populate app title with respective title
        holder.title.setText(current.getAppName());

        // Populate app icon
        if (current.getAppIconUrl() != null) {
            holder.icon.setImageUrl(current.getAppIconUrl(), mImageLoader);
            // NetworkImageView shows this drawable if the shared loader cannot fetch the icon.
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
    public RelatedAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the related-apps row layout, whose views carry different ids from the marketplace
        // row.
        View view = mInflater.inflate(R.layout.activity_related_apps_list_item, parent, false);
        RelatedAppsViewHolder holder = new RelatedAppsViewHolder(view);
        return holder;
    }

    /**
     * Set up content to be displayed within views in each app list item
     */
    class RelatedAppsViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView icon;
        TextView title;

        /**
         *  Set up references to UI views
         */
        RelatedAppsViewHolder(View itemView) {
            super(itemView);
            // These ids belong to activity_related_apps_list_item, so the holder only works with
            // views inflated from that layout.
            icon = itemView.findViewById(R.id.iv_morefromdeveloper);
            title = itemView.findViewById(R.id.tv_morefromdeveloper);
        }
    }

    /**
     * Updates the entries in the RecyclerView Adapter
     */
    public void updateEntries(List<RelatedAppsResponse> pAppList) {
        // Null leaves the current rows in place. Any other list becomes the data source and every
        // visible row is rebound.
        if (pAppList != null) {
            mAppList = pAppList;
            notifyDataSetChanged();
        }
    }
}
