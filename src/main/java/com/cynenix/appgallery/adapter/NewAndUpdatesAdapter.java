/*
 * Shows marketplace apps as rows of icon and name in a RecyclerView. onCreateViewHolder inflates
 * the marketplace list item layout, the holder looks up its two views once, and onBindViewHolder
 * fills them from the list entry at the row's position. Icons are fetched through the one
 * ImageLoader that ImageCacheManager hands out, so this adapter shares its image cache with the
 * other adapters. The list is held by reference, and updateEntries swaps it and redraws every row.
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
import com.cynenix.appgallery.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class NewAndUpdatesAdapter extends RecyclerView.Adapter<NewAndUpdatesAdapter.NewAndUpdatesViewHolder> {
    private static final String TAG = NewAndUpdatesAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<MarketplaceResponse> mAppList = null;
    private ImageLoader mImageLoader;

    /**
     * Keeps the caller's list itself, so changes the caller makes appear only after the view is
     * told to redraw. The list must be non-null, because getItemCount calls size on it.
     */
    public NewAndUpdatesAdapter(Context pContext, List<MarketplaceResponse> pAppList) {
        mInflater = LayoutInflater.from(pContext);
        mAppList = new ArrayList<>();
        mAppList = pAppList;
        mImageLoader = ImageCacheManager.getInstance().getImageLoader();
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    @Override
    public void onBindViewHolder(NewAndUpdatesViewHolder holder, int pos) {
        MarketplaceResponse current = mAppList.get(pos);
        holder.title.setText(current.getAppName());
        // Populate app icon
        if (current.getAppIconUrl() != null) {
            // Only reached for a non-null URL; a null URL clears the icon below.
            holder.icon.setImageUrl(current.getAppIconUrl(), mImageLoader);
            // The content description comes from the icon URL through Helper.getFileName, not from
            // the app name.
            holder.icon.setContentDescription(Helper.getFileName(current.getAppIconUrl()));
        } else {
            // No URL: the view drops a recycled row's earlier icon.
            holder.icon.setImageUrl(null, mImageLoader);
        }
    }

    @Override
    public NewAndUpdatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.activity_marketplace_list_item, parent, false);
        NewAndUpdatesViewHolder holder = new NewAndUpdatesViewHolder(view);
        return holder;
    }

    class NewAndUpdatesViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView icon;
        TextView title;

        NewAndUpdatesViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_view);
            title = itemView.findViewById(R.id.app_name_tv);
        }
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise notifyDataSetChanged rebinds
     * every visible row, because no finer-grained change is reported.
     */
    public void updateEntries(List<MarketplaceResponse> pAppList) {
        if (pAppList != null) {
            mAppList = pAppList;
            notifyDataSetChanged();
        }
    }
}
