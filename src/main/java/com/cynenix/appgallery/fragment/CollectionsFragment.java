/*
 * Shows the user's app collections as a vertical list, loaded from the server each time the
 * fragment resumes, becomes visible or regains connectivity. requestCollections hides the list,
 * shows a centred progress view and posts the auth token and device serial; onSuccess gets the
 * collections back under request id 1010, sorts them by total count with the largest first, hands
 * them to the adapter and swaps the progress view for the list. Tapping a row opens
 * CollectionCategoryApps for that collection.
 */
package com.cynenix.appgallery.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.activity.CollectionCategoryApps;
import com.cynenix.appgallery.adapter.CollectionsAdapter;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.constants.NetworkRequestConstants;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.WebServiceCallBackInterface;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.networkmanager.WebServiceManager;
import com.cynenix.appgallery.response.CollectionsResponse;
import com.cynenix.appgallery.response.ResponseObjectEntity;
import com.cynenix.appgallery.utils.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment shows the list of app collections
 */
public class CollectionsFragment extends Fragment implements WebServiceCallBackInterface {

    private static final String TAG = CollectionsFragment.class.getSimpleName();

    private Context mContext;
    private RecyclerView mRVCollections;
    private CollectionsAdapter mCollectionsAdapter;
    private SessionManager mSessionManager = null;

    /**
     * Starts empty and is given to the adapter in onCreate; onSuccess later replaces the field
     * with the response list, so the adapter is refreshed through updateEntries and the click
     * listener reads this field when the tap happens.
     */
    private List<CollectionsResponse> mCollectionsList = new ArrayList<>();
    private RelativeLayout mProgressBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is used for the connectivity check and
        // WebServiceManager; the activity itself is used for the adapter and the click intent.
        mContext = getActivity().getApplicationContext();

        mSessionManager = SessionManager.getInstance();

        // Set adapter
        mCollectionsAdapter = new CollectionsAdapter(getActivity(), mCollectionsList);
        mCollectionsAdapter.setOnItemClickListener(new CollectionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // The position indexes the sorted list from the latest onSuccess, which is the
                // same list the adapter was given.
                CollectionsResponse current = mCollectionsList.get(position);
                Intent intent = new Intent(getActivity(), CollectionCategoryApps.class);
                intent.putExtra("collection_name", current.getCollectionName());
                intent.putExtra("collection_id", current.getCollectionId());
                startActivity(intent);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collections, container, false);

        mRVCollections = rootView.findViewById(R.id.rv_myapps_collections);
        mProgressBar = rootView.findViewById(R.id.rl_progress_bar_center);

        // Lays rows out top to bottom without reversing; the adapter built in onCreate is attached
        // to the new view.
        mRVCollections.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        mRVCollections.setAdapter(mCollectionsAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collections are fetched again on every resume; when offline only the spinner is hidden
        // and the list keeps whatever it held.
        if (Helper.isInternetConnected(mContext)) {
            requestCollections();
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView; until the views exist, onResume makes the
        // request instead.
        if (isVisibleToUser && mRVCollections != null) {
            if (Helper.isInternetConnected(mContext)) {
                requestCollections();
            } else {
                if (mProgressBar != null)
                    mProgressBar.setVisibility(View.GONE);
            }
            Log.i(TAG, "REQUEST COLLECTIONS FROM SET USER VISIBLE HINT!");
        }

    }

    private void requestCollections() {

        try {
            // The list stays hidden and the spinner shown until a collections response reaches onSuccess.
            mRVCollections.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            JSONObject lRequestCollectionsJObj = new JSONObject();
            lRequestCollectionsJObj.put("token", mSessionManager.getAuthenticationToken());
            // The device serial from android.os.Build is sent as the uuid.
            lRequestCollectionsJObj.put("uuid", Build.SERIAL);

            Log.d(TAG, "COLLECTIONS REQUEST");

            WebServiceManager lWebServiceManager = new WebServiceManager(mContext);
            // The request id is passed back to onSuccess, which ignores responses carrying any
            // other id.
            lWebServiceManager.getServerResponse(Request.Method.POST, Constants.COLLECTIONS_URL,
                    NetworkRequestConstants.COLLECTIONS_REQ, lRequestCollectionsJObj, this);

            Log.d(TAG, "COLLECTIONS URL: " + Constants.COLLECTIONS_URL);

        } catch (JSONException | StringIndexOutOfBoundsException e) {
            // If the JSON cannot be built, the error is only printed and no request goes out.
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(int pRequestID, Object pResponseObject) {
        // Only collection responses (COLLECTIONS_REQ) that arrive as a ResponseObjectEntity are handled.
        if (pRequestID == NetworkRequestConstants.COLLECTIONS_REQ && pResponseObject != null
                && pResponseObject instanceof ResponseObjectEntity) {
            ResponseObjectEntity lResponseEntity = (ResponseObjectEntity) pResponseObject;
            mCollectionsList = (ArrayList<CollectionsResponse>) lResponseEntity.getCollectionsObject();

            // Sort collections by total count, largest first
            Collections.sort(mCollectionsList, new Comparator<CollectionsResponse>() {
                @Override
                public int compare(CollectionsResponse collectionsResponse1,
                                   CollectionsResponse collectionsResponse2) {
                    // The arguments are compared in reverse order, so the sort is descending:
                    // total counts 3, 10, 7 come out as 10, 7, 3.
                    return Integer.valueOf(collectionsResponse2.getTotalCount())
                            .compareTo(Integer.valueOf(collectionsResponse1.getTotalCount()));
                }
            });

            mCollectionsAdapter.updateEntries(mCollectionsList);
            // The adapter is set again after updateEntries, and only then is the spinner swapped
            // for the list.
            mRVCollections.setAdapter(mCollectionsAdapter);
            mProgressBar.setVisibility(View.GONE);
            mRVCollections.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(int pRequestID, AGCustomException ex) {
        // The list stays hidden after a failure; only the spinner is removed.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Method networkStateChanged requests collections when connected, otherwise hides the progress bar
     *
     * @param pStatus is a boolean value
     */
    public void networkStateChanged(boolean pStatus) {
        // true triggers a fresh request; false only hides the spinner and leaves the list as it
        // is.
        if (pStatus) {
            requestCollections();
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
