/*
 * Lists apps with their icon, name and an automatic-update switch, and reports each switch change,
 * with the row position, to an OnItemSwitchListener. The view holder registers itself as the
 * switch's listener once, when it is created. That one callback path serves both user toggles and
 * state changes made while binding. updateList replaces the backing list and redraws all rows.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;
import com.cynenix.appgallery.response.AutomaticUpdateResponse;

import java.util.List;

/**
 * This is Adapter class. Which is associated Automatic Update data
 */
public class AutomaticUpdatesAdapter extends RecyclerView.Adapter<AutomaticUpdatesAdapter.AutomaticUpdateViewHolder> {

    private static final String TAG = AutomaticUpdatesAdapter.class.getSimpleName();

    private List<AutomaticUpdateResponse> mAppList = null;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;

    private OnItemSwitchListener mOnItemSwitchListener;

    public AutomaticUpdatesAdapter(Context pContext, List<AutomaticUpdateResponse> pList) {
        mAppList = pList;
        mLayoutInflater = LayoutInflater.from(pContext);
        mImageLoader = ImageCacheManager.getInstance().getImageLoader();
    }

    /**
     * Set this before the list is shown, because onCheckedChanged forwards every change to this
     * listener directly.
     */
    public void setOnItemSwitchListener(OnItemSwitchListener pOnItemSwitchListener) {
        mOnItemSwitchListener = pOnItemSwitchListener;
    }

    @Override
    public AutomaticUpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.automatic_update_item, parent, false);
        return new AutomaticUpdateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AutomaticUpdateViewHolder holder, int position) {
        AutomaticUpdateResponse lCurrent = mAppList.get(position);
        holder.nvAutomaticUpdateIcon.setImageUrl(lCurrent.getAppIconUrl(), mImageLoader);
        holder.nvAutomaticUpdateIcon.setErrorImageResId(R.drawable.broken_image);
        holder.tvAutomaticUpdateAppName.setText(lCurrent.getAppName());
        // setChecked fires onCheckedChanged whenever the stored value differs from the recycled
        // switch's current state. Binding a row can therefore report a change to the listener,
        // with isChecked equal to the stored value, and not only when the user toggles.
        holder.swAutomaticUpdate.setChecked(lCurrent.getAutomaticUpdate());
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    /**
     * The new list is kept by reference. notifyDataSetChanged rebinds every visible row, which can
     * trigger the switch callbacks described at bind.
     */
    public void updateList(List<AutomaticUpdateResponse> pList) {
        mAppList = pList;
        notifyDataSetChanged();
    }

    class AutomaticUpdateViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        NetworkImageView nvAutomaticUpdateIcon;
        TextView tvAutomaticUpdateAppName;
        SwitchCompat swAutomaticUpdate;

        AutomaticUpdateViewHolder(View itemView) {
            super(itemView);

            nvAutomaticUpdateIcon = itemView.findViewById(R.id.nv_automatic_update_icon);
            tvAutomaticUpdateAppName = itemView.findViewById(R.id.tv_automatic_update_app_name);
            swAutomaticUpdate = itemView.findViewById(R.id.sw_automatic_update_app);
            swAutomaticUpdate.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) if the holder is no longer
            // bound to a position, and that value is passed on as it is.
            mOnItemSwitchListener.onItemSwitchChange(compoundButton, isChecked, getAdapterPosition());
        }
    }

    public interface OnItemSwitchListener {
        /**
         * Receives the switch view, its new checked state and the row's adapter position.
         */
        void onItemSwitchChange(CompoundButton view, boolean isChecked, int position);
    }
}
