/*
 * Shows categories in a list view and opens CategoryListing for the tapped row. Web service
 * results come in through onSuccess: only request 1000 carrying an ArrayList replaces the held
 * category list. That list reaches the screen only when an adapter has been set.
 */
package com.cynenix.appgallery.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.activity.CategoryListing;
import com.cynenix.appgallery.activity.SignInActivity;
import com.cynenix.appgallery.adapter.CategoriesListAdapter;
import com.cynenix.appgallery.adapter.ZebraTechnologiesAdapter;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.WebServiceCallBack;
import com.cynenix.appgallery.response.entity.ResponseMarketplaceEntity;
import com.cynenix.appgallery.response.entity.ResponseObjectEntity;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment implements AdapterView.OnItemClickListener,  WebServiceCallBack {

	/**** Local Members ***/

	private static final String TAG = CategoriesFragment.class.getSimpleName();
	private String[] data;
	private ListView lv;
	private CategoriesListAdapter mAdapter;
	private Context mContext;
	private List<ResponseMarketplaceEntity> mCategoriesList = new ArrayList<ResponseMarketplaceEntity>();
	/**
	 * Stays null unless assigned elsewhere; onSuccess pushes data into it only when set.
	 */
	private ZebraTechnologiesAdapter mCategoriesAdapter = null;

	public CategoriesFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

		// The list comes from the inflated layout, and this fragment takes its row clicks.
		lv = rootView.findViewById(R.id.listView);
		lv.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses SignInActivity's static context; the row position is the "categories" extra, so
		// tapping the third row sends 2.
		Intent i = new Intent(SignInActivity.getContext(), CategoryListing.class);
		i.putExtra("categories", position);
		startActivity(i);
	}

	@Override
	public void onSuccess(int pRequestID, Object pResponseObject) {
		// Only request 1000 is handled; other ids or a null response are ignored.
		if (pResponseObject != null && pRequestID == 1000)
		{
			if (pResponseObject instanceof ResponseObjectEntity)
			{
				ResponseObjectEntity lResponseEntity =  (ResponseObjectEntity)pResponseObject;
				if (lResponseEntity.getZebraTechnologiesObject() != null && lResponseEntity.getZebraTechnologiesObject() instanceof ArrayList)
				{
					// The instanceof test covers the list type only, not its elements.
					mCategoriesList =  (List<ResponseMarketplaceEntity>)lResponseEntity.getZebraTechnologiesObject();
					if (mCategoriesAdapter != null) {
						mCategoriesAdapter.updateEntries(mCategoriesList);
						mCategoriesAdapter.notifyDataSetChanged();
					}
					Log.d(TAG, mCategoriesList.toString());
				}
			}
		}
	}

	@Override
	public void onFailure(int pRequestID, AGCustomException pCustomException) {

	}

}
