/*
 * Binds a list of AllAppsResponse entries to rows that show an icon, app name, company name and
 * either an action button or a progress bar, chosen by each entry's status string. A full bind
 * sets text and visibility from the status. A partial bind with an Integer payload only moves the
 * progress bar, so download progress can be pushed with a payload without redrawing the row. Taps
 * on the row or its button go through the view holder to the OnItemClickListener set by the owner,
 * and updateEntries replaces the whole list through a posted Runnable.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;
import com.cynenix.appgallery.response.AllAppsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * AllAppsAdapter extends RecyclerView Adapter for item click listener
 */
public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.AllAppsViewHolder> {

    private List<AllAppsResponse> mAppList = null;
    private LayoutInflater mLayoutInflater;

    private ImageLoader mImageLoader;
    private OnItemClickListener mItemClickListener;
    private Context mContext;

    /**
     * Created in the constructor, so it is tied to the looper of the thread that builds the
     * adapter; progress updates are posted through it.
     */
    private Handler mHandler;

    public AllAppsAdapter(Context pContext, List<AllAppsResponse> pAppList) {
        mContext = pContext;
        mHandler = new Handler();
        mLayoutInflater = LayoutInflater.from(mContext);
        mAppList = new ArrayList<>();
        mAppList = pAppList;
        mImageLoader = ImageCacheManager.getInstance().getImageLoader();
    }

    @Override
    public AllAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.myapps_all_item, parent, false);
        return new AllAppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AllAppsViewHolder holder, int position) {
        AllAppsResponse current = mAppList.get(position);
        // Matched case-insensitively against "installed", "not_installed", "update" and
        // "installing"; any other value shows the not-installed label.
        String status = current.getStatus();

        if (null != current.getAppIconUrl()) {
            holder.icon.setImageUrl(current.getAppIconUrl(), mImageLoader);
            holder.icon.setErrorImageResId(R.drawable.broken_image);
        } else {
            // No URL: the view drops a recycled row's earlier icon.
            holder.icon.setImageUrl(null, mImageLoader);
        }
        holder.tvTitle.setText(current.getAppName());
        holder.tvCompanyTitle.setText(current.getCompanyName());

        if(status.equalsIgnoreCase("installed")){
            holder.btnInstall.setVisibility(View.VISIBLE);
            holder.pbAll.setVisibility(View.INVISIBLE);
            holder.btnInstall.setText(mContext.getResources().getString(R.string.status_installed_text));
        }else if(status.equalsIgnoreCase("not_installed")){
            holder.btnInstall.setText(mContext.getResources().getString(R.string.status_not_installed_text));
            holder.btnInstall.setVisibility(View.VISIBLE);
            holder.pbAll.setVisibility(View.INVISIBLE);
        }else if(status.equalsIgnoreCase("update")){
            holder.btnInstall.setText(mContext.getResources().getString(R.string.status_update_text));
            holder.btnInstall.setVisibility(View.VISIBLE);
            holder.pbAll.setVisibility(View.INVISIBLE);
        }else if(status.equalsIgnoreCase("installing")){
            // While installing, the progress bar takes the place of the button; every other case
            // hides the bar again.
            holder.btnInstall.setVisibility(View.INVISIBLE);
            holder.pbAll.setVisibility(View.VISIBLE);
        }else{
            holder.btnInstall.setText(mContext.getResources().getString(R.string.status_not_installed_text));
            holder.btnInstall.setVisibility(View.VISIBLE);
            holder.pbAll.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(final AllAppsViewHolder holder, int position, List<Object> payloads) {

        // An Integer payload carries download progress for a partial rebind
        if(payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof Integer) {
            final int i = (Integer)payloads.get(0);

            // The progress value is applied in a posted Runnable, so it lands on a later pass of
            // mHandler's looper rather than inside this bind call.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    holder.pbAll.setProgress(i);
                }
            });
        }
        else {
            // Any other payload, or none at all, falls back to the base implementation, which runs
            // the full two-argument bind above.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView reuses a
        // holder only for the same position and onCreateViewHolder runs for each new position.
        return position;
    }

    public void updateEntries(final List<AllAppsResponse> data) {
        // The Handler is created on the calling thread, which therefore needs a Looper. The list
        // swap and notifyDataSetChanged run later on that looper, and a null list leaves the
        // current data in place.
        Handler lHandler = new Handler();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    mAppList = data;
                    notifyDataSetChanged();
                }
            }
        };
        lHandler.post(r);
    }

    /**
     * AllAppsViewHolder extends RecyclerView View Holder
     */
    class AllAppsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        NetworkImageView icon;
        TextView tvTitle;
        TextView tvCompanyTitle;
        ProgressBar pbAll;
        RelativeLayout rlAll;
        Button btnInstall;

        AllAppsViewHolder(View itemView) {

            super(itemView);
            icon = itemView.findViewById(R.id.niv_myapps_app_icon);
            tvTitle = itemView.findViewById(R.id.tv_myapps_app_name);
            tvCompanyTitle = itemView.findViewById(R.id.tv_myapps_company_name);
            pbAll = itemView.findViewById(R.id.pb_myapps_progress);
            rlAll = itemView.findViewById(R.id.rl_myapps_item_container);
            rlAll.setOnClickListener(this);

            btnInstall = itemView.findViewById(R.id.btn_myapps_action);
            btnInstall.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.rl_myapps_item_container:
                    // The listener is called directly, so setOnItemClickListener must be called
                    // before rows can be tapped. getAdapterPosition gives RecyclerView.NO_POSITION
                    // (-1) when the holder is no longer bound, and that value is passed on as it
                    // is.
                    mItemClickListener.onItemClicked(view, getAdapterPosition());
                    break;
                case R.id.btn_myapps_action:
                    mItemClickListener.onButtonClicked(view, getAdapterPosition());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callback for all items click
     */
    public interface OnItemClickListener {
        /**
         * onItemClicked reports taps on the row container, and onButtonClicked reports taps on the
         * action button.
         */
        void onItemClicked(View view, int position);

        void onButtonClicked(View view, int position);
    }
}
