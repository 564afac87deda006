/*
 * A BaseAdapter for an AdapterView such as a grid, showing each CategoryListingResponse as an icon
 * and an app name. getView reuses convertView through a ViewHolder kept in the view's tag, and
 * setUpdatedData replaces the list and asks the view to redraw.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;
import com.cynenix.appgallery.response.CategoryListingResponse;

import java.util.ArrayList;
import java.util.List;

public class AppsGridAdapter extends BaseAdapter {

	private List<CategoryListingResponse> data = null;
	private ImageLoader mImageLoader;
	private String TAG = AppsGridAdapter.class.getSimpleName();
	private Context mContext;

	public AppsGridAdapter(Context context, List<CategoryListingResponse> pData) {
		data = new ArrayList<>();
		data = pData;
		mImageLoader = ImageCacheManager.getInstance().getImageLoader();
		mContext = context;
	}

	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return (data != null) ? data.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setUpdatedData(List<CategoryListingResponse> mlist) {
		data = mlist;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		View lView = convertView;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (lView == null) {
			mHolder = new ViewHolder();
			// Inflated with a null parent, so the layout params on the item layout's root are not
			// applied against the grid.
			lView = inflater.inflate(R.layout.activity_category_listing_list_item, null);
			mHolder.icon = lView.findViewById(R.id.image_view);
			mHolder.title = lView.findViewById(R.id.app_name_tv);
			lView.setTag(mHolder);
		} else {
			// A recycled view already carries the ViewHolder stored by the branch above, so only
			// the data fields need to be set again.
			mHolder = (ViewHolder) lView.getTag();
		}
		if (data != null) {
			CategoryListingResponse current = data.get(position);
			// The error drawable is set only when an icon URL is present.
			if (current.getAppIconUrl() != null) {
				mHolder.icon.setImageUrl(current.getAppIconUrl(), mImageLoader);
				mHolder.icon.setErrorImageResId(R.drawable.broken_image);
			} else {
				// No URL: the view drops a recycled row's earlier icon.
				mHolder.icon.setImageUrl(null, mImageLoader);
			}
			mHolder.title.setText(current.getAppName());
		}
		return lView;
	}

	static class ViewHolder {
		NetworkImageView icon;
		TextView title;
	}

}
