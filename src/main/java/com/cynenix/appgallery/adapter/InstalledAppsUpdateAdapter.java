/*
 * Lists installed apps that have an update. Each row has an icon, name, company name, an action
 * button and a progress bar, and which of the last two shows follows the status string. Taps on
 * the row container or the button go to a listener set through setOnUpdateItemClickListener, which
 * must be set before any tap. updateEntries posts the list swap and full refresh to a handler on
 * the calling thread. The rows share the action-button, progress and container ids used by the
 * collection category layout.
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
import com.cynenix.appgallery.response.InstalledAppsResponse;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsUpdateAdapter extends RecyclerView.Adapter<InstalledAppsUpdateAdapter.InstalledAppViewHolder> {
    private OnItemClickListener mItemClickListener;
    private List<InstalledAppsResponse> mInstalledAppsUpdateList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ImageLoader mImageLoader;

    public InstalledAppsUpdateAdapter(Context pContext, List<InstalledAppsResponse> pAppList) {
        mContext = pContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Keeps the caller's list reference, so changes the caller makes to that list show up on
        // the next bind or count.
        mInstalledAppsUpdateList = pAppList;
        // One loader taken from the shared cache manager serves every row's icon request.
        mImageLoader  = ImageCacheManager.getInstance().getImageLoader();
    }

    @Override
    public InstalledAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.myapps_installed_update_item, parent, false);

        return new InstalledAppViewHolder(view);

    }

    @Override
    public void onBindViewHolder(InstalledAppViewHolder holder, int position) {
        // position must be a valid index. getStatus must not be null, because equalsIgnoreCase is
        // called on it below.
        InstalledAppsResponse current = mInstalledAppsUpdateList.get(position);

            String status = current.getStatus();

        if (current.getAppIconUrl() != null) {

            holder.icon.setImageUrl(current.getAppIconUrl(), mImageLoader);
            holder.icon.setErrorImageResId(R.drawable.broken_image);
        } else {
            // No URL: the view drops a recycled row's earlier icon.
            holder.icon.setImageUrl(null, mImageLoader);
        }
        holder.tvTitle.setText(current.getAppName());
        holder.tvCompanyTitle.setText(current.getCompanyName());



        // Status matching ignores case. "update" shows the button with its label and hides the
        // progress bar. Other unknown statuses change nothing.
        if (status.equalsIgnoreCase("update")) {
            holder.btnUpdate.setText(mContext.getResources().getString(R.string.status_update_text));
            holder.btnUpdate.setVisibility(View.VISIBLE);
            holder.pbUpdate.setVisibility(View.INVISIBLE);

        } else if (status.equalsIgnoreCase("installing")) {

            // While installing, the progress bar takes the button's place. The button becomes
            // INVISIBLE, so it still keeps its layout space.
            holder.btnUpdate.setVisibility(View.INVISIBLE);
            holder.pbUpdate.setVisibility(View.VISIBLE);

        } else if (status.equalsIgnoreCase("installed")) {

            // "installed" brings the button back, hides the progress bar and shows the installed
            // label.
            holder.btnUpdate.setVisibility(View.VISIBLE);
            holder.pbUpdate.setVisibility(View.INVISIBLE);
            holder.btnUpdate.setText(mContext.getResources().getString(R.string.status_installed_text));

        }
    }


    @Override
    public int getItemCount() {
        return mInstalledAppsUpdateList.size();
    }

    public void setOnUpdateItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Callbacks for a tap on the row and a tap on its action button. Both get the holder's adapter
     * position.
     */
    public interface OnItemClickListener {
        public void onUpdateItemClicked(View view, int position);

        public void onUpdateButtonClicked(View view, int i);
    }
    /**
     * Each position becomes its own view type, for example row 2 gets type 2. A holder is then
     * reused only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;


    }

    class InstalledAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        NetworkImageView icon;
        TextView tvTitle;
        TextView tvCompanyTitle;
        ProgressBar pbUpdate;
        Button btnUpdate;
        RelativeLayout rlUpdate;

        InstalledAppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.niv_myapps_app_icon);
            tvTitle = itemView.findViewById(R.id.tv_myapps_app_name);
            tvCompanyTitle = itemView.findViewById(R.id.tv_myapps_company_name);
            pbUpdate = itemView.findViewById(R.id.pb_myapps_progress);
            btnUpdate = itemView.findViewById(R.id.btn_myapps_action);
            btnUpdate.setOnClickListener(this);
            rlUpdate = itemView.findViewById(R.id.rl_myapps_item_container);
            rlUpdate.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The view ids decide which callback runs. getAdapterPosition can be NO_POSITION (-1)
            // while a change is pending layout.
            switch (view.getId()) {
                case R.id.rl_myapps_item_container:
                    mItemClickListener.onUpdateItemClicked(view, getAdapterPosition());
                    break;

                case R.id.btn_myapps_action:
                    mItemClickListener.onUpdateButtonClicked(view, getAdapterPosition());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * A null list is ignored. Otherwise the swap and notifyDataSetChanged run later, together, in
     * a runnable posted to a new Handler. The calling thread needs a looper.
     */
    public void updateEntries(final List<InstalledAppsResponse> data) {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if (data != null) {
                    mInstalledAppsUpdateList = data;
                    notifyDataSetChanged();
                }
            }
        };
        handler.post(r);
    }


}
