/*
 * Shows a vertical list of collections. Each row has the collection name, an "N applications"
 * count and a nested horizontal RecyclerView of that collection's app icons, supplied by
 * CollectionItemAdapter. A tap on a row goes to the listener set through setOnItemClickListener,
 * which must be set before any tap. updateEntries swaps the outer list at once and refreshes every
 * row.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.response.CollectionsResponse;

import java.util.ArrayList;
import java.util.List;

public class CollectionsAdapter extends RecyclerView.Adapter<CollectionsAdapter.CollectionsViewHolder> {
    private OnItemClickListener mItemClickListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<CollectionsResponse> mCollectionsResponses = new ArrayList<>();

    public CollectionsAdapter(Context pContext, List<CollectionsResponse> pCollectionsResponses) {
        mContext = pContext;
        mInflater = LayoutInflater.from(mContext);
        mCollectionsResponses = pCollectionsResponses;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;

    }

    /**
     * Single callback for a tap anywhere on a collection row, with the row's adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClicked(View view, int position);
    }





    @Override
    public CollectionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.collections_item, parent, false);

        return new CollectionsViewHolder(view);

    }

    @Override
    public void onBindViewHolder(CollectionsViewHolder holder, int position) {

        CollectionsResponse itemModel = mCollectionsResponses.get(position);

        holder.tvCollectionName.setText(itemModel.getCollectionName());
        // The count comes from getTotalCount, not from the size of the nested list. For example, a
        // total of 12 gives "12 " followed by the applications string.
        holder.tvNumberofApps.setText(itemModel.getTotalCount() + " " + mContext.getString(R.string.applications_text));
        // Each bind builds a new inner adapter and a new horizontal layout manager and replaces
        // what the holder had. The icon strip starts fresh every time a row is bound.
        holder.recyclerAdapter = new CollectionItemAdapter(mContext, itemModel.getCollectionApps());
        holder.rcvCollectionApps.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        holder.rcvCollectionApps.setAdapter(holder.recyclerAdapter);
        // The strip is shown only when the collection has at least one app. GONE removes its space
        // from the row when the list is null or empty.
        if(itemModel.getCollectionApps()!= null && itemModel.getCollectionApps().size() >0 ) {
            holder.rcvCollectionApps.setVisibility(View.VISIBLE);
        }else{
            holder.rcvCollectionApps.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return mCollectionsResponses.size();
    }

    class CollectionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvCollectionName;
        TextView tvNumberofApps;
        TextView tvCollectionOpen;
        RecyclerView rcvCollectionApps;
        CollectionItemAdapter recyclerAdapter;

        CollectionsViewHolder(View itemView) {
            super(itemView);
            tvCollectionName = itemView.findViewById(R.id.tv_myapps_collections_collection_name);
            tvNumberofApps = itemView.findViewById(R.id.tv_myapps_collections_numberof_apps);
            rcvCollectionApps = itemView.findViewById(R.id.rv_myapps_collections_collection_apps);
            tvCollectionOpen = itemView.findViewById(R.id.tv_myapps_collections_collection_open);
            // The whole row view is the click target. tvCollectionOpen is looked up but gets no
            // listener of its own.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while a change is pending layout. That
            // value goes to the listener unchanged.
            mItemClickListener.onItemClicked(view, getAdapterPosition());
        }

    }

    /**
     * Runs right away on the calling thread, so it must be called on the thread that owns the
     * RecyclerView. A null list is ignored.
     */
    public void updateEntries(List<CollectionsResponse> pAppList){
        if(pAppList!=null){
            mCollectionsResponses = pAppList;
            notifyDataSetChanged();
        }
    }

}
