/*
 * Shows a list of marketplace apps as icon-and-name rows in a RecyclerView. The adapter is built
 * the same way as the popular and new-and-updates adapters. The constructor stores the list and
 * fetches the ImageLoader that ImageCacheManager hands out. onCreateViewHolder inflates the
 * marketplace list item and caches its image and name views in the holder, and onBindViewHolder
 * fills them from the entry at each position. updateEntries replaces the backing list and triggers
 * a full redraw.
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
 * Adapter for the list of Zebra Technologies marketplace apps.
 */

public class ZebraTechnologiesAdapter extends RecyclerView.Adapter<ZebraTechnologiesAdapter.ZebraTechnologiesViewHolder> {
    private static final String TAG = ZebraTechnologiesAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<MarketplaceResponse> mAppList = null;
    private ImageLoader mImageLoader;


    /**
     * Class constructor
     */
    public ZebraTechnologiesAdapter(Context pContext, List<MarketplaceResponse> pAppList) {
        mInflater = LayoutInflater.from(pContext);
        mAppList = new ArrayList<>();
        // The stored list is the caller's own object. It has to be non-null, because getItemCount
        // calls size on it directly.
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
    public void onBindViewHolder(ZebraTechnologiesAdapter.ZebraTechnologiesViewHolder holder, int pos) {

        // pos ranges from 0 up to one less than the list size reported by getItemCount.
        MarketplaceResponse current = mAppList.get(pos);

        // Populate app title with respective title
        holder.title.setText(current.getAppName());

        // Populate app icon
        if (current.getAppIconUrl() != null) {
            // The shared loader fetches the image or serves it from its cache.
            holder.icon.setImageUrl(current.getAppIconUrl(), mImageLoader);
            // Drawable shown by NetworkImageView when the icon request fails.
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
    public ZebraTechnologiesAdapter.ZebraTechnologiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates into the parent without attaching to it (false), because RecyclerView adds the
        // row view itself.
        View view = mInflater.inflate(R.layout.activity_marketplace_list_item, parent, false);
        ZebraTechnologiesViewHolder holder = new ZebraTechnologiesViewHolder(view);
        return holder;
    }

    /**
     * Set up content to be displayed within views in each menu list item
     */
    class ZebraTechnologiesViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView icon;
        TextView title;

        /**
         * Set up references to UI views
         */
        ZebraTechnologiesViewHolder(View itemView) {
            super(itemView);
            // View ids from activity_marketplace_list_item, the same layout the popular and
            // new-and-updates adapters inflate.
            icon = itemView.findViewById(R.id.image_view);
            title = itemView.findViewById(R.id.app_name_tv);
        }
    }

    /**
     * Updates the entries in the RecyclerView Adapter
     */
    public void updateEntries(List<MarketplaceResponse> pAppList) {
        // A null list is ignored so that getItemCount keeps working. A non-null list replaces the
        // current one and all rows are rebound.
        if (pAppList != null) {
            mAppList = pAppList;
            notifyDataSetChanged();
        }
    }
}
