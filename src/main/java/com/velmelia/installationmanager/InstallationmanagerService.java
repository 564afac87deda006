/*
 * Lets another app hand over sign-in credentials so the user is signed in without typing them. A
 * client binds and calls passParams, which only acts while SessionManager reports no session.
 * onSignIn builds a JSON body from the credentials and the device serial. sendSignInInformation
 * posts it through the application's shared Volley queue. The success listener copies the server's
 * user fields into the SessionManager singleton, which flips the sign-in status that passParams
 * checks.
 */
package com.velmelia.installationmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.managers.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To provide auto login support.
 */
public class InstallationmanagerService extends Service {
    private static final String TAG = InstallationmanagerService.class.getSimpleName();

    /**
     * The process-wide session singleton: passParams reads its sign-in status and the success
     * listener writes the new session into it, so the two sides share state only through it.
     */
    private SessionManager mSessionManager = SessionManager.getInstance();

    /**
     * When binding to the service, we return the binder interface
     * used for communication with the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub instance; the intent is not inspected.
        return mBinder;
    }

    //Service Impl inner class which helps for communication between the service and application.
    private final IInstallationmanagerService.Stub mBinder = new IInstallationmanagerService.Stub() {
        // Calls from other processes arrive on a binder thread, not the main thread. The keys
        // "Username" and "Password" are case-sensitive. A non-String value makes the cast throw
        // ClassCastException back to the caller.
        @Override
        public void passParams(Map paramsMap) throws RemoteException {
            // When a session already exists, the credentials are dropped and no request is made.
            if (!mSessionManager.getSignInStatus()) {
                String lUserName = (String) paramsMap.get("Username");
                String lPassword = (String) paramsMap.get("Password");
                onSignIn(lUserName, lPassword);
            }
        }
    };

    /**
     * Method used to prepare sign in details and do sign in request
     */
    private void onSignIn(String pUserName, String pPassword) {
        // Android's JSONObject.put removes the key for a null value, so a missing "Username" or
        // "Password" entry simply leaves that field out of the body.
        JSONObject lJObj = new JSONObject();
        try {
            lJObj.put("stage_now_username", pUserName);
            lJObj.put("stage_now_password", pPassword);
            lJObj.put("device_serial", Build.SERIAL);
        } catch (JSONException e) {
            // The body is still sent after a put failure, carrying whichever fields were added
            // before it.
            Log.e(TAG, "EXCEPTION IN ON SIGN IN: " + e.toString());
        }
        // The object passed here is never null, so a request is always queued from this path.
        sendSignInInformation(lJObj);
    }

    /**
     * Method used to sent sign in information to server
     */
    public void sendSignInInformation(JSONObject pJObj) {
        if (pJObj != null) {
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Constants.SIGN_IN_URL, pJObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject pResponse) {
                            // Volley delivers this on the main thread. Logged at error level
                            // although it marks success.
                            Log.e(TAG, "AG AUTO LOGIN SUCCESSFUL");
                            try {
                                String lUserId, lEmailId, lUserName, lFirstName, lLastName, lAuthenticationToken, lOrganisationName;
                                boolean lHideMarketplaceStatus = false;
                                // getJSONObject and getString throw instead of returning null, so
                                // a missing "response" object or any missing string field ends in
                                // the catch below and no session is created.
                                JSONObject lJObj = pResponse.getJSONObject("response");
                                if (lJObj != null && lJObj.getString("token") != null) {
                                    if (lJObj.getString("user_id") != null) {
                                        lUserId = lJObj.getString("user_id");
                                    } else {
                                        lUserId = "";
                                    }
                                    if (lJObj.getString("email_id") != null) {
                                        lEmailId = lJObj.getString("email_id");
                                    } else {
                                        lEmailId = "";
                                    }
                                    if (lJObj.getString("user_name") != null) {
                                        lUserName = lJObj.getString("user_name");
                                    } else {
                                        lUserName = "";
                                    }
                                    if (lJObj.getString("first_name") != null) {
                                        lFirstName = lJObj.getString("first_name");
                                    } else {
                                        lFirstName = "";
                                    }
                                    if (lJObj.getString("last_name") != null) {
                                        lLastName = lJObj.getString("last_name");
                                    } else {
                                        lLastName = "";
                                    }
                                    if (lJObj.getString("token") != null) {
                                        lAuthenticationToken = lJObj.getString("token");
                                    } else {
                                        lAuthenticationToken = "";
                                    }
                                    if (lJObj.getString("organization_name") != null) {
                                        lOrganisationName = lJObj.getString("organization_name");
                                    } else {
                                        lOrganisationName = "";
                                    }
                                    // Unlike the string fields, this flag is optional: absent or
                                    // JSON null keeps it false.
                                    if (lJObj.has("marketplace_hide_status") && !lJObj.isNull("marketplace_hide_status")) {
                                        lHideMarketplaceStatus = lJObj.getBoolean("marketplace_hide_status");
                                        Log.d(TAG, "MARKET PLACE STATUS:" + lHideMarketplaceStatus);
                                    }

                                    // Runs only after every required field was read, so the
                                    // session is created whole or not at all.
                                    mSessionManager.createSession(lUserId, lEmailId, lUserName, lFirstName,
                                            lLastName, lAuthenticationToken, lOrganisationName, lHideMarketplaceStatus);
                                    Log.d(TAG, "SIGN IN STATUS:" + mSessionManager.getSignInStatus());
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "EXCEPTION IN ON RESPONSE: " + e.toString());
                            }
                        }
                    }, new Response.ErrorListener() {
                // Failures, including a timeout after the retry, are ignored. The status stays
                // signed out, so a later passParams call will try again.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Volley adds timeout × multiplier after each failure. With 15000 ms and 1f, the first
            // try waits 15 s, and the one default retry waits 30 s.
            req.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The tag "1000" lets cancelPendingRequests cancel this request.
            AGApplication.getInstance().addToRequestQueue(req, "1000");
        }
    }
}
