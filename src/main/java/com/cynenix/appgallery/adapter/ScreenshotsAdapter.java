/*
 * Pages through an app's screenshot URLs full screen, one NetworkImageView page each, loaded
 * through the shared ImageLoader from ImageCacheManager.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;

import java.util.ArrayList;

/**
 * This is Adapter class. Which shows the screenshots in the screenshots pager
 */
public class ScreenshotsAdapter extends PagerAdapter {

    /**
     * Null stands for no screenshots: getCount then reports zero pages, so instantiateItem is
     * never asked to read from it.
     */
    private ArrayList<String> mList = null;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;

    public ScreenshotsAdapter(Context pContext, ArrayList<String> pList) {
        mList = pList;
        mLayoutInflater = LayoutInflater.from(pContext);
        // ImageCacheManager returns a null loader until its init has run, so this adapter relies
        // on init having happened first.
        mImageLoader = ImageCacheManager.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup pContainer, int pPosition) {
        // Inflated without attaching so that the page's own view, not the container, is returned
        // and added on its own below.
        View lView = mLayoutInflater.inflate(R.layout.appdetails_screenshot_item, pContainer, false);
        NetworkImageView lScreenshot = lView.findViewById(R.id.nv_appdetails_screenshot);
        // Set before the URL, so a load that fails shows broken_image.
        lScreenshot.setErrorImageResId(R.drawable.broken_image);
        lScreenshot.setImageUrl(mList.get(pPosition), mImageLoader);
        pContainer.addView(lView);
        // The page's view is its key: destroyItem removes it and isViewFromObject matches it by
        // identity.
        return lView;
    }

    @Override
    public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
        pContainer.removeView((View) pObject);
    }

    @Override
    public boolean isViewFromObject(View pView, Object pObject) {
        return pView == pObject;
    }
}
