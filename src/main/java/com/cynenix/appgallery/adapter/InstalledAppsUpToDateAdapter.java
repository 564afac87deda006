/*
 * Lists installed apps that are up to date, each with an icon, name, company name and an open
 * button. Only an "installed" status changes the button label. Taps on the row container or the
 * button go to a listener set through setOnUpToDateItemClickListener, which must be set before any
 * tap. updateEntries posts the list swap and full refresh to a handler on the calling thread.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;
import com.cynenix.appgallery.response.InstalledAppsResponse;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsUpToDateAdapter extends RecyclerView.Adapter<InstalledAppsUpToDateAdapter.InstalledAppViewHolder> {
    private OnItemClickListener mItemClickListener;
    private List<InstalledAppsResponse> mInstalledAppsUptoDateList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ImageLoader mImageLoader;

    public InstalledAppsUpToDateAdapter(Context pContext, List<InstalledAppsResponse> pAppList) {
        mContext = pContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Keeps the caller's list reference, so changes the caller makes to that list show up on
        // the next bind or count.
        mInstalledAppsUptoDateList = pAppList;
        // One loader taken from the shared cache manager serves every row's icon request.
        mImageLoader  = ImageCacheManager.getInstance().getImageLoader();
    }

    @Override
    public InstalledAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.myapps_installed_uptodate_item, parent, false);

        return new InstalledAppViewHolder(view);

    }

    @Override
    public void onBindViewHolder(InstalledAppViewHolder holder, int position) {
        // position must be a valid index. getStatus must not be null, because equalsIgnoreCase is
        // called on it below.
        InstalledAppsResponse current = mInstalledAppsUptoDateList.get(position);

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



        // Status matching ignores case. Any status other than "installed" leaves the label the
        // layout or an earlier binding set.
        if (status.equalsIgnoreCase("installed")) {

            holder.btnOpen.setText(mContext.getResources().getString(R.string.status_installed_text));

        }

    }


    @Override
    public int getItemCount() {
        return mInstalledAppsUptoDateList.size();
    }

    public void setOnUpToDateItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Callbacks for a tap on the row and a tap on its button. Both get the holder's adapter
     * position.
     */
    public interface OnItemClickListener {
        public void onUpToDateItemClicked(View view, int position);

        public void onUpToDateButtonClicked(View view, int i);
    }
    /**
     * Each position becomes its own view type, for example row 4 gets type 4. A holder is then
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
        Button btnOpen;
        RelativeLayout rlUpToDate;

        InstalledAppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.niv_myapps_installed_uptodate_app_icon);
            tvTitle = itemView.findViewById(R.id.tv_myapps_installed_uptodate_app_name);
            tvCompanyTitle = itemView.findViewById(R.id.tv_myapps_installed_uptodate_company_name);
            btnOpen = itemView.findViewById(R.id.btn_myapps_installed_uptodate);
            btnOpen.setOnClickListener(this);
            rlUpToDate = itemView.findViewById(R.id.rl_myapps_installed_uptodate);
            // Both the button and the row container send taps to this holder's onClick, which
            // tells them apart by view id.
            rlUpToDate.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The view ids decide which callback runs. getAdapterPosition can be NO_POSITION (-1)
            // while a change is pending layout.
            switch (view.getId()) {
                case R.id.rl_myapps_installed_uptodate:
                    mItemClickListener.onUpToDateItemClicked(view, getAdapterPosition());
                    break;

                case R.id.btn_myapps_installed_uptodate:
                    mItemClickListener.onUpToDateButtonClicked(view, getAdapterPosition());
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
                    mInstalledAppsUptoDateList = data;
                    notifyDataSetChanged();
                }
            }
        };
        handler.post(r);
    }


}
