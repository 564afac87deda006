/*
 * Fills a RecyclerView with user reviews, one row each holding the reviewer's name, comment text
 * and a RatingBar. The list is stored by reference in the constructor and replaced wholesale by
 * updateEntries. RecyclerView calls onCreateViewHolder to inflate and cache each row's views, then
 * onBindViewHolder copies the entry at that position into them.
 */
package com.cynenix.appgallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.response.RatingsAndReviewsResponse;

import java.util.ArrayList;
import java.util.List;

public class RatingsAndReviewsAdapter extends RecyclerView.Adapter<RatingsAndReviewsAdapter.RatingsAndReviewsViewHolder> {
    private LayoutInflater mLayoutInflater;
    private List<RatingsAndReviewsResponse.RatingsReviewsDetails> mRatingsReviewsList;

    @Override
    public RatingsAndReviewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.ratings_reviews_item, parent, false);
        RatingsAndReviewsViewHolder holder = new RatingsAndReviewsViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return mRatingsReviewsList.size();
    }

    @Override
    public void onBindViewHolder(RatingsAndReviewsViewHolder holder, int position) {
        RatingsAndReviewsResponse.RatingsReviewsDetails lCurrent = mRatingsReviewsList.get(position);
        // Joins the first and last name with a single space. String concatenation turns a null
        // part into the text "null", so a missing last name shows as "First null".
        holder.tvUserName.setText(lCurrent.getFirstName() + " " + lCurrent.getLastName());
        holder.tvUserComment.setText(lCurrent.getReview());
        // RatingBar takes a float rating, which it draws as filled stars.
        holder.rbUserRating.setRating(lCurrent.getRating());
    }

    /**
     * The raw List is assigned to a typed field without a check. Its elements must be
     * RatingsReviewsDetails, or onBindViewHolder fails with a ClassCastException when it reads
     * them.
     */
    public RatingsAndReviewsAdapter(Context pContext, List pAppList) {
        mLayoutInflater = LayoutInflater.from(pContext);
        mRatingsReviewsList = new ArrayList<>();
        mRatingsReviewsList = pAppList;
    }

    class RatingsAndReviewsViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserName;
        TextView tvUserComment;
        RatingBar rbUserRating;
        RatingsAndReviewsViewHolder(View itemView) {
            super(itemView);
            tvUserName    = itemView.findViewById(R.id.tv_ratings_reviews_user_name);
            tvUserComment  = itemView.findViewById(R.id.tv_ratings_reviews_comment);
            rbUserRating = itemView.findViewById(R.id.rb_ratings_reviews_rating);
        }
    }

    /**
     * Replaces the list without testing it for null and redraws every row.
     */
    public void updateEntries(List<RatingsAndReviewsResponse.RatingsReviewsDetails> pList){
        mRatingsReviewsList = pList;
        notifyDataSetChanged();
    }
}
