/*
 * Binds a list of collection apps to rows that show an icon, the app name, the company name and an
 * action button whose label and visibility follow each entry's status string. Taps on the row
 * container or the action button go to a listener set from outside, along with the adapter
 * position. A partial rebind with an Integer payload changes only the row's progress bar.
 * updateEntries posts the list swap and full refresh to run later on the calling thread's looper.
 * setOnItemClickListener must be called before rows can be tapped, because the click handler calls
 * the listener directly.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;
import com.cynenix.appgallery.response.CollectionsItemResponse;

import java.util.List;

public class CollectionCategoryAppsAdapter extends RecyclerView.Adapter<CollectionCategoryAppsAdapter.CategoryCollectionView> {


    private OnItemClickListener mItemClickListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<CollectionsItemResponse> mAppList = null;
    /**
     * Created when the adapter is constructed, so it posts to that thread's looper. Payload
     * rebinds use it to apply progress values.
     */
    private Handler handler = new Handler();
    private ImageLoader mImageLoader;

    public CollectionCategoryAppsAdapter(Context pContext, List<CollectionsItemResponse> pCollectionsItem) {
        mContext = pContext;
        mInflater = LayoutInflater.from(mContext);
        // Keeps the caller's list reference, so changes the caller makes to that list show up on
        // the next bind or count.
        mAppList = pCollectionsItem;
        // One loader taken from the shared cache manager serves every row's icon request.
        mImageLoader  = ImageCacheManager.getInstance().getImageLoader();
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Callbacks for a tap on the whole row and a tap on its action button. Both get the holder's
     * adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClicked(View view, int position);
        public void onButtonClicked(View view , int i);

    }


    @Override
    public CategoryCollectionView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.category_collection_item, parent, false);

        return new CategoryCollectionView(view, this);

    }

    @Override
    public void onBindViewHolder(CategoryCollectionView holder, int position) {
        // position must be a valid index into mAppList, and getStatus must not be null, because
        // equalsIgnoreCase is called on it below.
        CollectionsItemResponse current = mAppList.get(position);
        String status = current.getStatus();
        holder.tvAppName.setText(current.getAppName());
        holder.tvCompanyName.setText(current.getCompanyName());



        // Status matching ignores case. "installing" swaps the button for the progress bar, and
        // the other known statuses show the button with a status label.
        if (status.equalsIgnoreCase("installed")) {
            holder.btnInstall.setVisibility(View.VISIBLE);
            holder.pbCollection.setVisibility(View.INVISIBLE);
            holder.btnInstall.setText(mContext.getResources().getString(R.string.status_installed_text));
        } else if (status.equalsIgnoreCase("not_installed")) {
            holder.btnInstall.setText(mContext.getResources().getString(R.string.status_not_installed_text));
            holder.btnInstall.setVisibility(View.VISIBLE);
            holder.pbCollection.setVisibility(View.INVISIBLE);
        } else if (status.equalsIgnoreCase("update")) {
            holder.btnInstall.setText(mContext.getResources().getString(R.string.status_update_text));
            holder.btnInstall.setVisibility(View.VISIBLE);
            holder.pbCollection.setVisibility(View.INVISIBLE);
        } else if (status.equalsIgnoreCase("installing")) {
            holder.btnInstall.setVisibility(View.INVISIBLE);
            holder.pbCollection.setVisibility(View.VISIBLE);
        } else {
            holder.btnInstall.setText(mContext.getResources().getString(R.string.status_not_installed_text));
            holder.btnInstall.setVisibility(View.VISIBLE);
            holder.pbCollection.setVisibility(View.INVISIBLE);
        }

        if (current.getIconUrl() != null) {
            holder.icon.setImageUrl(current.getIconUrl(), mImageLoader);
            holder.icon.setErrorImageResId(R.drawable.broken_image);
        } else {
            // No URL: the view drops a recycled row's earlier icon.
            holder.icon.setImageUrl(null, mImageLoader);
        }
    }

    @Override
    public void onBindViewHolder(final CategoryCollectionView holder, int position, List<Object> payloads) {
        // An Integer payload carries the install progress for a partial rebind
        if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof Integer) {
            final int i = (int)payloads.get(0);
            // The progress update runs later on the handler's looper, not during this bind call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    holder.pbCollection.setProgress(i);
                }
            });
        }
        else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }


    /**
     * Each position becomes its own view type, for example row 5 gets type 5. The recycler then
     * reuses a holder only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;


    }


    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    class CategoryCollectionView extends RecyclerView.ViewHolder implements View.OnClickListener {
        NetworkImageView icon;
        TextView tvAppName;
        TextView tvCompanyName;
        ProgressBar pbCollection;
        Button btnInstall;
        RelativeLayout rlCollection;
        LinearLayout llInstall;
        CollectionCategoryAppsAdapter adapter;

        CategoryCollectionView(View itemView, CollectionCategoryAppsAdapter pAdpter) {
            super(itemView);
            adapter = pAdpter;
            rlCollection = itemView.findViewById(R.id.rl_myapps_item_container);
            icon = itemView.findViewById(R.id.niv_myapps_app_icon);
            tvAppName = itemView.findViewById(R.id.tv_myapps_app_name);
            tvCompanyName = itemView.findViewById(R.id.tv_myapps_company_name);
            pbCollection = itemView.findViewById(R.id.pb_myapps_progress);
            btnInstall = itemView.findViewById(R.id.btn_myapps_action);
            rlCollection.setOnClickListener(this);
            btnInstall.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_myapps_item_container:
                    mItemClickListener.onItemClicked(view, getAdapterPosition());
                    break;

                case R.id.btn_myapps_action:
                    mItemClickListener.onButtonClicked(view , getAdapterPosition());
                    break;

            }

        }

    }



    /**
     * A null list is ignored. Otherwise the swap and notifyDataSetChanged happen together inside a
     * runnable posted to a new Handler. That Handler needs a looper on the calling thread.
     */
    public void updateEntries(final List<CollectionsItemResponse> pCollectionsItem) {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if (pCollectionsItem != null) {
                    mAppList = pCollectionsItem;
                    notifyDataSetChanged();
                }
            }
        };
        handler.post(r);
    }
}
