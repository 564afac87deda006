/*
 * Keeps one shared set of user profile strings (user name, email, first name, last name and
 * organization) that is reached through getInstance, which creates the instance on its first call
 * and returns that same instance afterwards. Each setter stores its value and then writes it to
 * the debug log under the class's simple name.
 */
package com.cynenix.appgallery.managers;

import android.util.Log;

public class UserInfo {

    private static UserInfo mUserInfo = null;

    private String mUserName;

    private String mEmail;

    private String mFirstName;

    private String mLastName;

    private String mOrganizationName;

    private final String TAG = UserInfo.class.getSimpleName();

    private UserInfo() {

    }

    public static UserInfo getInstance() {
		if (mUserInfo == null) {
			mUserInfo = new UserInfo();
		}
		return mUserInfo;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(final String pEmail) {
		this.mEmail = pEmail;
        Log.d(TAG, "EMAIL: " + mEmail);
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(final String pUserName) {
		this.mUserName = pUserName;
        Log.d(TAG, "USER NAME: " + mUserName);
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(final String pFirstName) {
		// pFirstName must not be null, because calling isEmpty on null throws
		// NullPointerException.
		this.mFirstName = (pFirstName.isEmpty()) ? "" : pFirstName;
        Log.d(TAG, "FIRST NAME: " + mFirstName);
	}

	public String getLastName() {
		return mLastName;
	}

	/**
	 * As with setFirstName, pLastName must not be null, or isEmpty throws.
	 */
	public void setLastName(final String pLastName) {
		this.mLastName = (pLastName.isEmpty()) ? "" : pLastName;
        Log.d(TAG, "LAST NAME: " + mLastName);
	}

	public String getOrganizationName() {
		return mOrganizationName;
	}

	public void setOrganizationName(final String pOrganizationName) {
		this.mOrganizationName = pOrganizationName;
        Log.d(TAG, "ORGANIZATION NAME: " + mOrganizationName);
	}
}
