/*
 * Lists system updates in a RecyclerView, each row showing a name, a size and a description, plus
 * an install button. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder from
 * the list entry at that position. Install clicks are handled by the holder, which passes the
 * clicked view and the row's adapter position to the OnItemClickListener registered through
 * setOnItemClickListener. The adapter therefore leaves to its caller what happens on install.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.response.SystemUpdateResponse;

import java.util.List;

public class SystemUpdatesAdapter extends RecyclerView.Adapter<SystemUpdatesAdapter.OSUpdateViewHolder> {
    private static final String TAG = SystemUpdatesAdapter.class.getSimpleName();

    private LayoutInflater mLayoutInflater;
    private List<SystemUpdateResponse> mOsUpdateList;

    /**
     * Receives install-button clicks. It has to be set before any install button is pressed,
     * because the holder's onClick calls it without a null check.
     */
    private OnItemClickListener mItemClickListener;

    /**
     * Callback interface for the caller, which gets the clicked view and the row position.
     */
    public interface OnItemClickListener {
        public void onButtonClicked(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public SystemUpdatesAdapter(Context pContext, List<SystemUpdateResponse> pOsUpdateList) {
        mLayoutInflater = LayoutInflater.from(pContext);
        // Keeps the caller's list by reference. It must be non-null for getItemCount.
        mOsUpdateList = pOsUpdateList;
    }

    @Override
    public OSUpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.system_updates_list_item, parent, false);
        OSUpdateViewHolder holder = new OSUpdateViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(OSUpdateViewHolder holder, int position) {
        // Entry for this row. position is always below getItemCount(), the current list size.
        SystemUpdateResponse lOsupdate = mOsUpdateList.get(position);

        holder.tvOsupdateName.setText(lOsupdate.getSystemUpdateName());
        holder.tvOsupdateSize.setText(lOsupdate.getSystemUpdateSize());
        holder.tvOsupdateDetails.setText(lOsupdate.getOsUpdateDescription());

        holder.ivOsupdateShowDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOsUpdateList.size();
    }

    class OSUpdateViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        TextView    tvOsupdateName;
        TextView    tvOsupdateSize;
        ImageView   ivOsupdateShowDescription;
        TextView    tvOsupdateDetails;
        LinearLayout llAppMore;
        Button      btnOsupdateInstall;

        OSUpdateViewHolder(View itemView) {
            super(itemView);
            tvOsupdateName        = itemView.findViewById(R.id.tv_settings_osupdate_name);
            tvOsupdateSize        = itemView.findViewById(R.id.tv_settings_osupdate_size);
            ivOsupdateShowDescription = itemView.findViewById(R.id.iv_settings_osupdate_show_all);
            tvOsupdateDetails     = itemView.findViewById(R.id.tv_settings_osupdate_details);
            llAppMore             = itemView.findViewById(R.id.ll_settings_osupdate_details);
            btnOsupdateInstall    = itemView.findViewById(R.id.btn_settings_osupdate_install);
            // The holder is its own click listener, and it is attached once when the row is
            // created, not on every bind. This works because onClick reads the position when the
            // click happens.
            btnOsupdateInstall.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the install button has this holder as its listener, so it is the only id that
            // reaches a case here. Every other id falls to default and does nothing.
            switch (view.getId()) {
                case R.id.btn_settings_osupdate_install:
                    // getAdapterPosition is read when the click happens, so a recycled holder
                    // reports its current row. During a pending layout change it can return
                    // RecyclerView.NO_POSITION, which is passed through as is.
                    mItemClickListener.onButtonClicked(view, getAdapterPosition());  break;
                default:                                                                    break;
            }
        }
    }
}
