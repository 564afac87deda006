/*
 * Shows one row per map entry, each with an update label and a button that asks the bound
 * AGManager service to download a full package. The constructor copies the map's entries into a
 * list and starts binding to AGManager. The ServiceConnection stores the service once binding
 * completes and clears it on disconnect. getView reads the entry for its position, labels the row
 * with the entry's key and wires the button to the entry's value. Binding is asynchronous, so each
 * tap checks whether the service is present yet.
 */
package com.cynenix.appgallery.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.managers.Commands;

import java.util.ArrayList;
import java.util.Map;

public class OSUpdateAdapter extends BaseAdapter {

    /**
     * Android calls these on the main thread some time after bindService returns, so until
     * onServiceConnected runs, mAGManager stays null.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to AGManager, cast the IBinder and get the AGManager instance
            mAGManagerBounded = true;
            AGManager.AGManagerBinder mAGManagerBinder = (AGManager.AGManagerBinder) service;
            mAGManager = mAGManagerBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mAGManagerBounded = false;
            // With the reference cleared, later button taps only show the toast.
            mAGManager = null;
        }
    };
    /**
     * A raw list of Map.Entry objects kept in the map's iteration order; getItem casts each
     * element back to an entry.
     */
    private final ArrayList mData = new ArrayList();
    private LayoutInflater mInflater;
    private Context mContext;
    private AGManager mAGManager;
    private boolean mAGManagerBounded;

    public OSUpdateAdapter(Map<Integer, String> map, Context pContext) {

        // The entries are copied once here, so later additions to or removals from the map do not
        // change the rows.
        mData.addAll(map.entrySet());
        mContext = pContext;

        Intent lIntent = new Intent(mContext, AGManager.class);

        // bind to local Service
        mContext.bindService(lIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return (Map.Entry) mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View pConvertView, ViewGroup parent) {
        //Get the current item
        final Map.Entry<String, String> item = getItem(position);
        ViewHolder vh;
        // A recycled row skips inflation, but both views are looked up again on every call.
        if (pConvertView == null) {
            vh = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pConvertView = vi.inflate(R.layout.os_updates_list_item, parent, false);
        }

        TextView tv = pConvertView.findViewById(R.id.os_update_name_tv);
        // A key of 9 gives the label "Android Update 9".
        tv.setText("Android Update " + String.valueOf(item.getKey()));

        Button btn = pConvertView.findViewById(R.id.os_update_btn);

        // The listener captures this position's entry; its value is shown in a toast and passed as
        // the last download argument. A tap before AGManager is bound only shows the toast.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, String.valueOf(item.getValue()), Toast.LENGTH_SHORT).show();
                if (mAGManager != null)
                    mAGManager.onDownload(Commands.PACKAGE, "FullPackageUpdate.zip", "FullPackageUpdate.zip", String.valueOf(item.getValue()));
            }
        });

        return pConvertView;
    }

    static class ViewHolder {
        TextView catlogTitle;
    }
}
