/*
 * Shows each MarketplaceResponse's category label as a single text row in a RecyclerView. The list
 * is held by reference and read on every count and bind, so changes to it appear once the owner
 * notifies the adapter. Rows here have no click handling.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.response.MarketplaceResponse;

import java.util.List;

/**
 * This adapter class will help in managing the category list
 * in recycler view
 */
public class CategoriesListAdapter extends
        RecyclerView.Adapter<CategoriesListAdapter.CategoryViewHolder> {

    private List<MarketplaceResponse> mAppList = null;
    private LayoutInflater mLayoutInflater;

    public CategoriesListAdapter(Context pContext, List<MarketplaceResponse> pAppList) {
        mAppList = pAppList;
        mLayoutInflater = LayoutInflater.from(pContext);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.categories_list_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        MarketplaceResponse lResponse = mAppList.get(position);
        // Only the category label is shown; no other field of the response is read here.
        holder.tvCategoryName.setText(lResponse.getCategoryLabel());
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView tvCategoryName;

        CategoryViewHolder(View itemView) {
            super(itemView);
            tvCategoryName = itemView.findViewById(R.id.tv_categories_category_name);
        }
    }
}
