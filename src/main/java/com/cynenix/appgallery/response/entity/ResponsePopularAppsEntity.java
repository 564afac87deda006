/*
 * Holds one popular app record with app, category and device fields, and offers getters and
 * setters for the app id, name, package name and icon URL that store values unchanged.
 */
package com.cynenix.appgallery.response.entity;

import java.io.Serializable;

public class ResponsePopularAppsEntity implements Serializable{

	private static final long serialVersionUID = 5734534370944169513L;
	/**
	 * Ids default to 0 and strings to null until a setter is called.
	 */
	private int mAppId = 0;
	private String mAppName = null;
	private String mPackageName = null;
	private String mAppIconUrl = null;
	private int mCategoryId = 0;
	private String mCategoryName = null;
	private String mCategoryLabel = null;
	private int mDeviceId = 0;
	private String mDeviceName = null;

	public int getAppId() {
		return mAppId;
	}
	
	public void setAppId(int pAppId) {
		mAppId = pAppId;
	}
	
	public String getAppName() {
		return mAppName;
	}
	
	public void setAppName(String pAppName) {
		mAppName = pAppName;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public void setPackageName(String pPackageName) {
		mPackageName = pPackageName;
	}
	
	public String getAppIconUrl() {
		return mAppIconUrl;
	}
	
	public void setAppIconUrl(String pAppIconUrl) {
		mAppIconUrl = pAppIconUrl;
	}
}
