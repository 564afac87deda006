/*
 * Shows a row of icons for one collection's apps. Tapping an icon opens AppDetailsActivity with
 * that app's id and type as intent extras. The list comes from the constructor, and updateEntries
 * can replace it, which refreshes every item.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.activity.AppDetailsActivity;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;
import com.cynenix.appgallery.response.CollectionsItemResponse;

import java.util.ArrayList;
import java.util.List;

public class CollectionItemAdapter extends RecyclerView.Adapter<CollectionItemAdapter.CollectionRecyclerViewHolder> {

    private static final String TAG = CollectionItemAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private List<CollectionsItemResponse> mAppList = new ArrayList<>();
    private ImageLoader mImageLoader;


    public CollectionItemAdapter(Context pContext, List<CollectionsItemResponse> pAppList) {
        mContext = pContext;
        mInflater = LayoutInflater.from(pContext);
        // Replaces the empty default with the caller's list reference; a null list is ignored.
        if (pAppList != null)
            mAppList = pAppList;
        mImageLoader  = ImageCacheManager.getInstance().getImageLoader();
    }

    @Override
    public CollectionRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.collection_recycler_item, parent, false);
        return new CollectionRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CollectionRecyclerViewHolder holder, int position) {
        // Out-of-range positions and an empty or null list bind nothing. The holder then keeps its
        // earlier icon and click listener.
        if(mAppList!= null && !mAppList.isEmpty() && position< mAppList.size() && position>=0) {
            final CollectionsItemResponse lCurrent = mAppList.get(position);

            if (lCurrent.getIconUrl() != null) {
                holder.icon.setImageUrl(lCurrent.getIconUrl(), mImageLoader);
                holder.icon.setErrorImageResId(R.drawable.broken_image);

            } else {
                // No URL: the view drops a recycled row's earlier icon.
                holder.icon.setImageUrl(null, mImageLoader);
            }
            // A new listener is attached on every bind and captures lCurrent. A reused holder
            // therefore always opens the item it was last bound to.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mContext, AppDetailsActivity.class);
                    i.putExtra("app_id", lCurrent.getAppId());
                    i.putExtra("app_type",lCurrent.getAppType());
                    // Starts the activity through the adapter's context. The details screen reads
                    // the app through the two extras set above.
                    mContext.startActivity(i);
                }
            });
        }
        }





    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    class CollectionRecyclerViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView icon;

        CollectionRecyclerViewHolder(View itemView) {
            super(itemView);
            icon= itemView.findViewById(R.id.iv_myapps_collections_collection_item_icon);
        }
    }

    /**
     * Unlike the adapters that post their update, this one swaps the list and notifies right away.
     * It must be called on the thread that owns the RecyclerView. A null list is ignored.
     */
    public void updateEntries(List<CollectionsItemResponse> pAppList){
        if(pAppList!=null){
            mAppList=pAppList;
            notifyDataSetChanged();
        }


    }
}
