/*
 * Loads each screenshot URL in the given list into a NetworkImageView row, using the shared Volley
 * ImageLoader from ImageCacheManager to fetch and cache the images. The adapter keeps the list by
 * reference, so the list's size at each getItemCount call decides how many rows appear.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;

import java.util.List;

/**
 * This is Adapter class. Which shows the app details screenshots
 */
public class AppDetailsScreenshotAdapter extends RecyclerView.Adapter<AppDetailsScreenshotAdapter.AppDetailsScreenshotViewHolder> {

    private static final String TAG = AppDetailsScreenshotAdapter.class.getSimpleName();

    private List<String> mList = null;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;

    public AppDetailsScreenshotAdapter(Context pContext, List<String> pList) {
        mList = pList;
        mLayoutInflater = LayoutInflater.from(pContext);
        mImageLoader = ImageCacheManager.getInstance().getImageLoader();
    }

    @Override
    public AppDetailsScreenshotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.appdetails_screenshot_item, parent, false);
        return new AppDetailsScreenshotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppDetailsScreenshotViewHolder holder, int position) {
        // The string at this position is used as the image URL. No error image is set here, unlike
        // in the icon adapters.
        holder.mScreenshotImage.setImageUrl(mList.get(position),mImageLoader);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class AppDetailsScreenshotViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView mScreenshotImage;

        AppDetailsScreenshotViewHolder(View itemView) {
            super(itemView);
            mScreenshotImage = itemView.findViewById(R.id.nv_appdetails_screenshot);
        }
    }
}
