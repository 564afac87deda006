/*
 * Collects an app's average rating, its rating chart as a JSONArray, and a growing list of
 * individual reviews. setRatingsReviewsList wraps four values in an inner RatingsReviewsDetails
 * object and appends it. getRatingsReviewsList hands back that same live list.
 */
package com.cynenix.appgallery.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RatingsAndReviewsResponse
{
    private double mRatingAverage;
    private JSONArray mRatingChart;
    /**
     * The list starts empty and no method replaces it, so it is never null and callers can iterate
     * it before any review is added.
     */
    private List<RatingsReviewsDetails> mRatingsAndReviews = new ArrayList<RatingsReviewsDetails>();
    
    public double getRatingAvg() {
        return mRatingAverage;
    }

    public void setRatingAvg(double pRatingAverage) {
        this.mRatingAverage = pRatingAverage;
    }
    
    public JSONArray getRatingChart() {
        return mRatingChart;
    }

    public void setRatingChart(JSONArray pRatingChart) {
        this.mRatingChart = pRatingChart;
    }
    
    public List<RatingsReviewsDetails> getRatingsReviewsList()
    {
        return mRatingsAndReviews;
    }
    /**
     * Each call appends one entry rather than replacing the list, so calling it twice with the
     * same four values leaves two identical entries.
     */
    public void setRatingsReviewsList(String pFirstName, String pLastName,
            int pRating, String pReview)
    {
        RatingsReviewsDetails lRatingsReviewsDetails = new RatingsReviewsDetails(pFirstName,
                pLastName,
                pRating,
                pReview);
        this.mRatingsAndReviews.add(lRatingsReviewsDetails);
    }    
   
    /**
     * This is an inner, non-static class, so each instance holds a reference to its enclosing
     * response. Its constructor is package-private, so code outside this package cannot create one
     * directly.
     */
    public class RatingsReviewsDetails
    {
        String mFirstName, mLastName, mReview;
        int mRating;

        RatingsReviewsDetails(String pFirstName, String pLastName, int pRating, String pReview)
        {
            this.mFirstName = pFirstName;
            this.mLastName = pLastName;
            this.mRating = pRating;
            this.mReview = pReview;
        }

        public String getFirstName() {
            return mFirstName;
        }

        public void setFirstName(String pFirstName) {
            this.mFirstName = pFirstName;
        }
        
        public String getLastName() {
            return mLastName;
        }

        public void setLastName(String pLastName) {
            this.mLastName = pLastName;
        }
        
        /**
         * Returns the stored int widened to float, so a rating of 4 comes back as 4.0f.
         */
        public float getRating() {
            return mRating;
        }

        public void setRating(int pRating) {
            this.mRating = pRating;
        }
        
        public String getReview() {
            return mReview;
        }

        public void setReview(String pReview) {
            this.mReview = pReview;
        }
    }
}
