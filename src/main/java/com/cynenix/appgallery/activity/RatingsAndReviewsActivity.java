/*
 * Fetches one app's ratings and reviews from the server and fills an average label, a star bar, up
 * to five per-star progress bars and a review list. onCreate reads the app id and name from the
 * intent, binds the views and shows a loading overlay. Every onResume sends a GET request tagged
 * 1008. The network layer answers through onSuccess or onFailure. A failure hides the overlay,
 * while a success passes the response entity to updateUI, which sends the rating chart array to
 * showRatingChart and the review list to the adapter.
 */
package com.cynenix.appgallery.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.adapter.RatingsAndReviewsAdapter;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.constants.NetworkRequestConstants;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.WebServiceCallBackInterface;
import com.cynenix.appgallery.networkmanager.WebServiceManager;
import com.cynenix.appgallery.response.RatingsAndReviewsResponse;
import com.cynenix.appgallery.response.ResponseObjectEntity;
import com.cynenix.appgallery.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class RatingsAndReviewsActivity to handle and show the ratings & reviews of an app
 */
public class RatingsAndReviewsActivity extends BaseActivity implements WebServiceCallBackInterface {
    // Activity tag
    private static final String TAG = RatingsAndReviewsActivity.class.getSimpleName();
    // Context variables
    private Context mContext;
    /**
     * The application id from the "app_id" extra, or 0 when the extra is missing; it is appended
     * to the request URL unchanged.
     */
    private int mAppId;
    // List of ratings & reviews entity
    private List<RatingsAndReviewsResponse.RatingsReviewsDetails> mRatingsReviewsList;
    // Ratings & reviews entity
    private RatingsAndReviewsResponse mRatingsReviewsEntity;
    /**
     * Created once in onCreate and reused; each response's review list is passed into it through
     * updateEntries.
     */
    private RatingsAndReviewsAdapter mRatingsReviewsAdapter;
    // Ratings and reviews related UIs
    private TextView mRatingAverage;
    /**
     * Bars for the rating chart, filled in array order by showRatingChart: element 0 goes to
     * mRatingOne, element 1 to mRatingTwo, and so on.
     */
    private ProgressBar mRatingOne;
    private ProgressBar mRatingTwo;
    private ProgressBar mRatingThree;
    private ProgressBar mRatingFour;
    private ProgressBar mRatingFive;
    private RatingBar mRatingBar;
    private LinearLayout mRatingReviewLayout;
    private RecyclerView mRcvRatingsReviews;
    /**
     * Shown from onCreate until a failure, a response without a ratings object, or a non-empty
     * review list hides it.
     */
    private RelativeLayout mLoadingProgressBar;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ratings_and_reviews);

        mContext = getApplicationContext();

        mAppId = getIntent().getIntExtra("app_id", 0);

        String mAppName = getIntent().getStringExtra("app_name");

        //set toolbar title
        setActivityLabel(true, mAppName, false);

        mRatingsReviewsEntity = new RatingsAndReviewsResponse();
        mRatingsReviewsList = new ArrayList<>();

        mRatingAverage = findViewById(R.id.tv_app_details_ratings_average_text);

        mRatingOne = findViewById(R.id.pb_app_details_ratings_one);
        mRatingTwo = findViewById(R.id.pb_app_details_ratings_two);
        mRatingThree = findViewById(R.id.pb_app_details_ratings_three);
        mRatingFour = findViewById(R.id.pb_app_details_ratings_four);
        mRatingFive = findViewById(R.id.pb_app_details_ratings_five);

        mRatingBar = findViewById(R.id.rb_app_details_ratings);

        mRatingReviewLayout = findViewById(R.id.ll_app_details_ratings_and_reviews);
        mLoadingProgressBar = findViewById(R.id.rl_progress_bar_center);

        // Made visible before any request is sent, so the screen shows loading until a callback
        // changes it.
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        mRatingsReviewsAdapter = new RatingsAndReviewsAdapter(mContext, mRatingsReviewsList);
        mRcvRatingsReviews = findViewById(R.id.rcv_ratings_and_reviews);
        mRcvRatingsReviews.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRcvRatingsReviews.setAdapter(mRatingsReviewsAdapter);
        // Turns off nested scrolling for the review list.
        mRcvRatingsReviews.setNestedScrollingEnabled(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate, so coming back to the
        // screen fetches the data again.
        initializeArrayList();

        showRatingsAndReviews();
    }

    private void initializeArrayList() {
        // Replaces the field with a new empty list; updateUI overwrites it again when data
        // arrives.
        mRatingsReviewsList = new ArrayList<>();
    }

    /**
     * Fetches the ratings & reviews from server and shows in the chart
     */
    private void showRatingsAndReviews() {
        // With no connection no request is sent and no callback follows, so loading ends here.
        if (Helper.isInternetConnected(mContext)) {

            // Endpoint URL for CP Ratings & Reviews with appended Appplication Id
            String lRatingsReviewsUrl = Constants.RATINGS_REVIEWS_URL + mAppId + "/reviews/";

            // The constant is joined directly to the id with no separator added, so app id 42
            // gives RATINGS_REVIEWS_URL followed by "42/reviews/".
            Log.i(TAG, "RATINGS REVIEWS URL: " + lRatingsReviewsUrl);

            // Sending ratings & reviews GET request to server with request id RATINGS_REVIEWS_REQ
            new WebServiceManager(mContext).getServerResponse(Request.Method.GET, lRatingsReviewsUrl, NetworkRequestConstants.RATINGS_REVIEWS_REQ, new JSONObject(), this);

        } else {
            Log.i(TAG, "No internet connection");
            mLoadingProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(int pRequestID, Object pResponseObject) {
        // A null response is dropped, and the overlay is left as it is.
        if (pResponseObject != null) {
            // 1008 is the id given to the request in showRatingsAndReviews. Responses with any
            // other id, or that are not a ResponseObjectEntity, are ignored.
            if (pRequestID == NetworkRequestConstants.RATINGS_REVIEWS_REQ && pResponseObject instanceof ResponseObjectEntity) {
                ResponseObjectEntity lResponseEntity = (ResponseObjectEntity) pResponseObject;
                updateUI(lResponseEntity);
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(int pRequestID, AGCustomException e) {
        // A failure ends loading but leaves the rating widgets and the list as they were; the
        // exception is only logged.
        mLoadingProgressBar.setVisibility(View.GONE);
        Log.i(TAG, e.toString());

    }

    /**
     * Updates the UI
     *
     * @param pResponseEntity Response entity object
     */
    public void updateUI(ResponseObjectEntity pResponseEntity) {
        // A missing or differently typed ratings object only hides the overlay, in the else branch
        // below.
        if (pResponseEntity.getRatingsReviewsObject() != null && pResponseEntity.getRatingsReviewsObject() instanceof RatingsAndReviewsResponse) {


            // Stored in the field, replacing the empty entity created in onCreate.
            mRatingsReviewsEntity = (RatingsAndReviewsResponse) pResponseEntity.getRatingsReviewsObject();

            if (mRatingsReviewsEntity != null) {
                // Set text & contents description of rating average and star rating bar
                mRatingAverage.setText(String.valueOf(mRatingsReviewsEntity.getRatingAvg()));
                mRatingAverage.setContentDescription(String.valueOf(mRatingsReviewsEntity.getRatingAvg()));

                // Cast to float because setRating takes a float; for example, an average of 3.5 is
                // passed as 3.5f.
                mRatingBar.setRating((float) mRatingsReviewsEntity.getRatingAvg());
                mRatingBar.setContentDescription(String.valueOf(mRatingsReviewsEntity.getRatingAvg()));

                // The chart is filled before the list, and chart parsing errors are caught inside
                // showRatingChart, so they do not stop the list update.
                showRatingChart(mRatingsReviewsEntity.getRatingChart());

                // Update ratings and reviews list
                mRatingsReviewsList = mRatingsReviewsEntity.getRatingsReviewsList();
                Log.d(TAG, String.valueOf(mRatingsReviewsList));
                mLoadingProgressBar.setVisibility(View.GONE);
                // Show ratings and reviews list in recycler view
                // only when there are reviews
                if (mRatingsReviewsList != null && !mRatingsReviewsList.isEmpty() && mRatingsReviewsAdapter != null) {
                    mRatingReviewLayout.setVisibility(View.VISIBLE);
                    mRcvRatingsReviews.setVisibility(View.VISIBLE);
                    // updateEntries gives the new list to the adapter, and notifyDataSetChanged
                    // redraws the rows.
                    mRatingsReviewsAdapter.updateEntries(mRatingsReviewsList);
                    mRatingsReviewsAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Reached when the response carries no ratings object of the expected type.
            mLoadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Display rating chart in the UI
     *
     * @param pRatingChart Rating chart
     */
    private void showRatingChart(JSONArray pRatingChart) {
        // Setting progress bar for each rating
        if (pRatingChart != null && pRatingChart.length() > 0) {
            // The array length decides how many bars are set, starting from mRatingOne; bars with
            // no matching element keep their previous progress.
            // Each bar shows its count plus one, while its content description holds the raw
            // count. For example, [3, 0, 5] sets mRatingOne, mRatingTwo and mRatingThree to 4, 1
            // and 6, with descriptions "3", "0" and "5".
            int lProgressIncrement = 1;
            int lArrayIndex = 0;
            try {
                // A length above 5 matches no case, so no bar is updated.
                switch (pRatingChart.length()) {
                    case 1:
                        mRatingOne.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingOne.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        break;
                    case 2:
                        mRatingOne.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingOne.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        // The pre-increment moves to the next element before reading it, and the
                        // description line then reads that same index again.
                        mRatingTwo.setProgress(pRatingChart.getInt(++lArrayIndex) + lProgressIncrement);
                        mRatingTwo.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        break;
                    case 3:
                        mRatingOne.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingOne.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        mRatingTwo.setProgress(pRatingChart.getInt(++lArrayIndex) + lProgressIncrement);
                        mRatingTwo.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        mRatingThree.setProgress(pRatingChart.getInt(++lArrayIndex) + lProgressIncrement);
                        mRatingThree.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        break;
                    case 4:
                        mRatingOne.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingOne.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        mRatingTwo.setProgress(pRatingChart.getInt(++lArrayIndex) + lProgressIncrement);
                        mRatingTwo.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        mRatingThree.setProgress(pRatingChart.getInt(++lArrayIndex) + lProgressIncrement);
                        mRatingThree.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        mRatingFour.setProgress(pRatingChart.getInt(++lArrayIndex) + lProgressIncrement);
                        mRatingFour.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        break;
                    case 5:
                        mRatingOne.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingOne.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        mRatingTwo.setProgress(pRatingChart.getInt(++lArrayIndex) + lProgressIncrement);
                        mRatingTwo.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        mRatingThree.setProgress(pRatingChart.getInt(++lArrayIndex) + lProgressIncrement);
                        mRatingThree.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        mRatingFour.setProgress(pRatingChart.getInt(++lArrayIndex) + lProgressIncrement);
                        mRatingFour.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        mRatingFive.setProgress(pRatingChart.getInt(++lArrayIndex) + lProgressIncrement);
                        mRatingFive.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        break;
                }
            } catch (JSONException | NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
