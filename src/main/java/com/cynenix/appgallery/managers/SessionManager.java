/*
 * Stores and reads the signed-in user's session in the private SharedPreferences file
 * AppGalleryPreference, obtained from the AGApplication instance. createSession writes the
 * profile, the token and a login flag, the getters read them back, and onSignOut erases every key.
 * Every method fetches the preferences again, and getInstance creates the single instance on
 * first use.
 */
package com.cynenix.appgallery.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynenix.appgallery.AGApplication;

import java.util.Date;
import java.util.HashMap;

public class SessionManager {
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Captured once, when the singleton is first created.
     */
    private AGApplication mAGApplication = AGApplication.getInstance();
    private static SessionManager mSessionManager = null;
    private final String TAG = SessionManager.class.getSimpleName();

    private SessionManager() {
    }

    public static SessionManager getInstance() {

        if (mSessionManager == null) {
            mSessionManager = new SessionManager();
        }
        return mSessionManager;
    }

    public void createSession(String pUserId, String pEmailId, String pUserName, String pFirstName, String pLastName, String pAuthenticationToken, String pOrganizationName, boolean pMarketPlaceStatus) {
        mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            mEditor = mSharedPreferences.edit();
            mEditor.putString("user_id", pUserId);
            mEditor.putString("email_id", pEmailId);
            mEditor.putString("user_name", pUserName);
            mEditor.putString("first_name", pFirstName);
            mEditor.putString("last_name", pLastName);
            mEditor.putString("token", pAuthenticationToken);
            mEditor.putString("organization_name", pOrganizationName);
            mEditor.putBoolean("marketplace_hide_status", pMarketPlaceStatus);
            // Marks the user as signed in; getSignInStatus reads this flag and treats a missing
            // flag as false.
            mEditor.putBoolean("user_login_status", true);
            // Last login is stored as milliseconds since the epoch at the moment of writing.
            mEditor.putLong("last_login", new Date().getTime());
            // commit writes synchronously and blocks until the values are persisted.
            mEditor.commit();
        }
    }

    public void onSignOut() {
        mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            mEditor = mSharedPreferences.edit();
            // Clears every key in the file, not only those createSession wrote, so the sign-in
            // flag reads false again and the token reads as an empty string.
            mEditor.clear();
            mEditor.commit();
        }
    }

    public boolean getSignInStatus() {
        mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            return mSharedPreferences.getBoolean("user_login_status", false);
        } else {
            return false;
        }
    }

    public String getAuthenticationToken() {
        mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        // Returns an empty string when no token is stored.
        String lAuthenticationToken = "";
        if (mSharedPreferences != null) {
            lAuthenticationToken = mSharedPreferences.getString("token", "");
        }
        return lAuthenticationToken;
    }

    public long getLastSignIn() {
        mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        // Returns 0 when no sign-in is stored.
        long lLastSignIn = 0;
        if (mSharedPreferences != null) {
            lLastSignIn = mSharedPreferences.getLong("last_login", 0);
        }
        return lLastSignIn;
    }

    public HashMap<String, String> getUserDetails() {

        // Returns null only if the preferences cannot be obtained; otherwise a map whose values
        // are null for keys never stored.
        HashMap<String, String> lLogInDetails = null;
        mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {

            lLogInDetails = new HashMap<>();
            lLogInDetails.put("email_id", mSharedPreferences.getString("email_id", null));
            lLogInDetails.put("user_name", mSharedPreferences.getString("user_name", null));
        }
        return lLogInDetails;
    }

    public HashMap<String, String> getAccountDetails() {

        // Same contract as getUserDetails, covering the name, email and organization keys.
        HashMap<String, String> lAccountDetails = null;
        mSharedPreferences = mAGApplication.getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {

            lAccountDetails = new HashMap<String, String>();
            lAccountDetails.put("first_name", mSharedPreferences.getString("first_name", null));
            lAccountDetails.put("last_name", mSharedPreferences.getString("last_name", null));
            lAccountDetails.put("email_id", mSharedPreferences.getString("email_id", null));
            lAccountDetails.put("organization_name", mSharedPreferences.getString("organization_name", null));
        }
        return lAccountDetails;
    }
}
