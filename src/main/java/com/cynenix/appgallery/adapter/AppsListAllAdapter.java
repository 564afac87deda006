/*
 * Fills RecyclerView rows from a list of PopularPageModel entries, reusing the installed-apps row
 * layout with its icon, title, company name and rating bar. Each holder finds its four views once
 * when the row is inflated. onBindViewHolder then copies the entry at the row's position into
 * those views. The list is fixed at construction, because this adapter has no method to replace
 * it.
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
import com.cynenix.appgallery.model.PopularPageModel;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;

import java.util.Collections;
import java.util.List;

public class AppsListAllAdapter extends
		RecyclerView.Adapter<AppsListAllAdapter.AppListViewHolder> {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Starts as the immutable empty list but is overwritten by the constructor argument, which
	 * must not be null because getItemCount calls size on it.
	 */
	private List<PopularPageModel> data = Collections.emptyList();
	private ImageLoader mImageLoader;

	public AppsListAllAdapter(Context context,
			List<PopularPageModel> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
		mImageLoader = ImageCacheManager.getInstance().getImageLoader();
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onBindViewHolder(AppListViewHolder holder, int pos) {

			PopularPageModel current = data.get(pos);

			// A null path skips setImageUrl, so the icon keeps whatever it showed before.
			if (current.getImagePath() != null) {
				holder.icon.setImageUrl(current.getImagePath(), mImageLoader);
			}

			holder.title.setText(current.getTitle());
			holder.companyTitle.setText(current.getCompanyTitle());
			// The rating is stored as text: a value like "3.5" becomes 3.5f, while null or
			// non-numeric text makes parseFloat throw.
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




}
