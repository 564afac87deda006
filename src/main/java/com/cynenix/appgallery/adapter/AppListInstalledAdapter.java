/*
 * Binds a list of installed-app entries into RecyclerView rows, each showing an icon, title,
 * company name and star rating. onCreateViewHolder inflates a row, and its holder looks up the
 * four views once. onBindViewHolder then fills those views from the entry at the row's position.
 * updateEntries can swap in a new list later and redraws every row.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;
import com.cynenix.appgallery.response.entity.ResponseInstalledAppsEntity;

import java.util.ArrayList;

public class AppListInstalledAdapter extends
		RecyclerView.Adapter<AppListInstalledAdapter.AppListViewHolder> {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held by reference, not copied: the constructor and updateEntries replace it, and later
	 * changes the caller makes to the passed list are read on the next bind.
	 */
	private ArrayList<ResponseInstalledAppsEntity> mAppList = new ArrayList<>();
	private ImageLoader mImageLoader;

	public AppListInstalledAdapter(Context context,
			ArrayList<ResponseInstalledAppsEntity> mAppList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.mAppList = mAppList;
		// One shared loader from the image cache singleton serves every bound icon.
		mImageLoader = ImageCacheManager.getInstance().getImageLoader();
	}

	@Override
	public int getItemCount() {
		return mAppList.size();
	}

	@Override
	public void onBindViewHolder(AppListViewHolder holder, int pos) {

			ResponseInstalledAppsEntity current = mAppList.get(pos);

			// With no image path, setImageUrl is skipped and the icon view is left as it was.
			if (current.getImagePath() != null) {
				holder.icon.setImageUrl(current.getImagePath(), mImageLoader);
			}

			holder.title.setText(current.getTitle());
			holder.companyTitle.setText(current.getCompanyTitle());
			// The rating arrives as text and must parse as a float, so "4.5" becomes 4.5f;
			// parseFloat throws on null or non-numeric text.
			holder.rating.setRating(Float.parseFloat(current.getRatingBar()));

	}

	@Override
	public AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.installedapps_list_item, parent, false);
		AppListViewHolder holder = new AppListViewHolder(view);
		return holder;

	}

	class AppListViewHolder extends RecyclerView.ViewHolder {
		NetworkImageView icon;
		TextView title;
		TextView companyTitle;
		RatingBar rating;

		public AppListViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.image_view);
			title = itemView.findViewById(R.id.app_name_tv );
			companyTitle=itemView.findViewById(R.id.company_name_tv);
			rating=itemView.findViewById(R.id.rating_bar);


		}

	}


	public void updateEntries(ArrayList<ResponseInstalledAppsEntity> data) {
		this.mAppList = data;
		// notifyDataSetChanged makes the RecyclerView rebind every visible row against the new
		// list; without it, rows keep showing the old entries.
		notifyDataSetChanged();
	}




}
