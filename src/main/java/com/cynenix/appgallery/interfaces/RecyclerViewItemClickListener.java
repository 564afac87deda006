package com.cynenix.appgallery.interfaces;

import android.view.View;

public interface RecyclerViewItemClickListener {
	  /**
	   * Called when the view is clicked.
	   *
	   * @param v view that is clicked
	   * @param position of the clicked item
	   */
	  public void onClick(View v, int position);

	  /**
	   * Called when the view is long-clicked.
	   *
	   * @param v view that is long-clicked
	   * @param position of the clicked item
	   */
	  public void onLongClick(View v, int position);

	}
