/*
 * Click and long-click listener for list items, given the touched view and its position.
 */
package com.cynenix.appgallery.interfaces;

import android.view.View;

public interface RecyclerViewItemClickInterface {
    public void onClick(View view, int position);

    public void onLongClick(View view, int position);
}
