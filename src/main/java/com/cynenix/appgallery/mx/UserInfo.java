/*
 * Keeps one process-wide set of user profile strings. getInstance creates the object on its first
 * call, and every later caller shares it, so a value set anywhere is seen everywhere. Each setter
 * stores its argument and logs it at debug level.
 */
package com.cynenix.appgallery.mx;

import android.util.Log;

public class UserInfo {

    private final String TAG = UserInfo.class.getSimpleName();
    private static UserInfo mUserInfo = null;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mUserName;
    private String mOrganizationName;

    //private constructor to avoid client applications to use constructor
    private UserInfo() {
    }

    /**
     * The instance does not exist until this is first called.
     */
    public static UserInfo getInstance() {
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        return mUserInfo;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String pEmail) {
        this.mEmail = pEmail;
        Log.d(TAG, "EMAIL: "+mEmail);
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String pUserName) {
        this.mUserName = pUserName;
        Log.d(TAG, "USER NAME: "+mUserName);
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String pFirstName) {
        // pFirstName must not be null, since isEmpty is called on it and a null would throw
        // NullPointerException.
        mFirstName = pFirstName.isEmpty()? "" : pFirstName;
        Log.d(TAG, "FIRST NAME: "+mFirstName);
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String pLastName) {
        // pLastName has the same non-null precondition as setFirstName.
        mLastName = pLastName.isEmpty()? "" : pLastName;
        Log.d(TAG, "LAST NAME: "+mLastName);
    }

    public String getOrganizationName() {
        return mOrganizationName;
    }

    public void setOrganizationName(String pOrganizationName) {
        this.mOrganizationName = pOrganizationName;
        Log.d(TAG, "ORGANIZATION NAME: "+mOrganizationName);
    }
}
