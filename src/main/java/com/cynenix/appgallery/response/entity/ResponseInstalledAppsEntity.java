/*
 * Holds the display data for one installed app: image path, title, company title, rating text and
 * an integer app id. Each value is set and read through plain accessors that do no checks, and
 * every field is null or 0 until set.
 */
package com.cynenix.appgallery.response.entity;

import java.io.Serializable;

/**
 * This class act as Entity for InstalledApps
 */
public class ResponseInstalledAppsEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
    
    private String mImagePath;
    private String mTitle;
    private String mCompanyTitle;
    private String mRating;
    private int appID;
    public String getImagePath() {
		return mImagePath;
	}
	public void setImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getCompanyTitle() {
		return mCompanyTitle;
	}
	public void setCompanyTitle(String companyTitle) {
		this.mCompanyTitle = companyTitle;
	}
	public int getAppID() {
		return appID;
	}
	public void setAppID(int appID) {
		this.appID = appID;
	}
	/**
	 * The rating accessors are named for a rating bar but read and write the plain mRating string
	 * field.
	 */
	public String getRatingBar() {
		return mRating;
	}
	public void setRatingBar(String mRatingBar) {
		this.mRating = mRatingBar;
	}
	
     
}
