/*
 * Holds one entry of a new-and-updated apps list: title, icon, rating and company title as
 * strings, plus an app id and a next-page number. The accessors keep the fields' m prefix, so
 * callers use names such as getmTitle rather than getTitle.
 */
package com.cynenix.appgallery.response.entity;

import java.io.Serializable;

public class ResponseNewAndUpdatedAppsEntity implements Serializable{

	private static final long serialVersionUID = 5734534370944169513L;
	private String mTitle = null;
	private String mIcon = null;
	private String mRating = null;
	private String mCompanyTitle = null;
	private int mAppId = 0;
	/**
	 * The next-page value starts at 0 until set, and the setter stores it without any range check.
	 */
	private int mNextPage = 0;
	
	public int getmNextPage() {
		return mNextPage;
	}

	public void setmNextPage(int mNextPage) {
		this.mNextPage = mNextPage;
	}
	
	public int getmAppId() {
		return mAppId;
	}
	
	public void setmAppId(int mAppId) {
		this.mAppId = mAppId;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmIcon() {
		return mIcon;
	}

	public void setmIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	public String getmRating() {
		return mRating;
	}

	public void setmRating(String mRating) {
		this.mRating = mRating;
	}

	public String getmCompanyTitle() {
		return mCompanyTitle;
	}

	public void setmCompanyTitle(String mCompanyTitle) {
		this.mCompanyTitle = mCompanyTitle;
	}
}
