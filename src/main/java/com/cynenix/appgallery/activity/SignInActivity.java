/*
 * Signs a user in either from a typed email and password or from the data string of a scan
 * broadcast, and on success stores the session and opens the apps screen. onCreate copies a
 * scanner profile from the assets into an auto-import folder, registers mReceiver for the scan
 * action, and adds focus listeners that recolor the two fields from the mEmailStatus and
 * mPasswordStatus flags. The button path (onClick to onSignIn) and the scan path (mReceiver to
 * onScanToSignIn) each build a JSON body and meet in sendSignInInformation, which posts it with
 * Volley. The response listener creates the session and opens MyAppsActivity or
 * MarketplaceActivity according to the hide-marketplace flag, and onResume makes the same choice
 * when a session already exists. onDestroy dismisses the dialog and unregisters the receiver.
 */
package com.cynenix.appgallery.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.utils.Helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements View.OnClickListener{

    /** class name for logger */
    private static final String TAG = SignInActivity.class.getSimpleName();

    /** email */
    private EditText mEmail;

    /** password */
    private EditText mPassword;

    /** btn sign in */
    private Button mBtnSignIn;

    /** text view of email */
    private TextView mTVEmail;

    /** text view of password */
    private TextView mTVPassword;

    /** instance of mContext */
    private Context mContext = null;

    /** instance of mSessionManager */
    private SessionManager mSessionManager = null;

    /** instance of mProgress */
    private ProgressDialog mProgress = null;

    /**
     * Matches only the scan action string, which onReceive checks again. onCreate creates it
     * before onScanEvent registers with it.
     */
    private IntentFilter mIntentFilter = null;

    /**
     * True when the last validation or a rejected sign-in left the email field in error. The focus
     * listeners read it to keep the error color instead of the normal highlight.
     */
    private boolean mEmailStatus;
    /**
     * Same as mEmailStatus but for the password field. It only affects colors while mEmailStatus
     * is false, because both focus listeners test the email flag first.
     */
    private boolean mPasswordStatus;

    /** instance of AGApplication */
    private AGApplication mAGApplication = AGApplication.getInstance();

    /**
     * Sets the layout and toolbar, then copies the profile and registers the receiver before the
     * views are looked up. onReceive runs on the main thread only after onCreate returns, so the
     * EditText fields it clears are already assigned by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setActivityLabel(false, getResources().getString(R.string.sign_in_label), false);
        mToolbarBottom.setVisibility(View.GONE);
        // The application context is used for colors, connectivity checks and the start intents.
        mContext = getApplicationContext();
        mSessionManager = SessionManager.getInstance();
        mIntentFilter = new IntentFilter("com.zebra.ag.SignInActivity");
        copyDataWedgeProfile();//COPY THE DATAWEDGE PROFILE FROM ASSETS TO DATAWEDGE FOLDER
        onScanEvent();

        mTVEmail = findViewById(R.id.sign_in_tv_email);
        mTVPassword = findViewById(R.id.sign_in_tv_password);
        mEmail = findViewById(R.id.sign_in_et_email);
        mPassword = findViewById(R.id.sign_in_et_password);

        // Runs on every focus change, gained or lost. An email error wins, then a password error;
        // otherwise the email is highlighted and the password dimmed. Example: with mEmailStatus
        // false and mPasswordStatus true, only the password turns to the error color and the email
        // keeps whatever color it had.
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mEmail.setCursorVisible(true);
                if(mEmailStatus){
                    setEmailColor(R.color.sign_in_field_error);
                }else if(mPasswordStatus){
                    setPasswordColor(R.color.sign_in_field_error);
                }else{
                    setEmailColor(R.color.sign_in_field_enabled);
                    setPasswordColor(R.color.sign_in_field_disabled);
                }
            }
        });

        // Mirror of the email listener with the highlight swapped: with no errors the password is
        // enabled and the email shown as disabled.
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mPassword.setCursorVisible(true);
                if(mEmailStatus){
                    setEmailColor(R.color.sign_in_field_error);
                }else if(mPasswordStatus){
                    setPasswordColor(R.color.sign_in_field_error);
                }else{
                    setPasswordColor(R.color.sign_in_field_enabled);
                    setEmailColor(R.color.sign_in_field_disabled);
                }
            }
        });

        mBtnSignIn = findViewById(R.id.sign_in_button);
        mBtnSignIn.setOnClickListener(this);

        // The initial enabled state comes from a one-off connectivity check. Later changes arrive
        // through onNetworkChange.
        setSignInButtonStatus(Helper.isInternetConnected(mContext));
    }

    /**
     * An existing session skips the form. The destination follows the same hide-marketplace rule
     * as a fresh sign-in, and finish() takes this screen off the back stack so Back does not
     * return to it.
     */
    @Override
    protected void onResume(){
        super.onResume();

        if(mSessionManager.getSignInStatus()){
            if(Helper.getHideMarketplaceStatus()){
                Intent intent = new Intent(mContext, MyAppsActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(mContext, MarketplaceActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Create the menu options for the Sign in activity
     * @param pMenu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        // The base class creates the menu items, so the account and sign-out entries can only be
        // hidden after this call.
        super.onCreateOptionsMenu(pMenu);
        mAccountMenu.setVisible(false);
        mSignOutMenu.setVisible(false);
        return true;
    }


    /**
     * Perform the on click operations for the buttons used
     * @param v
     */

    @Override
    public void onClick(View v) {
        // Only the sign-in button is handled. Any other id falls through the switch with no
        // effect.
        switch (v.getId()){
            case R.id.sign_in_button:
                String lEmail;
                String lPassword;
                View lFocusView = null;
                // Reset errors.
                mEmail.setError(null);
                mPassword.setError(null);

                // Store values at the time of the login attempt.
                lEmail = String.valueOf(mEmail.getText()).trim();
                lPassword = String.valueOf(mPassword.getText()).trim();

                // Default focus target. It changes to the password field only when the password is
                // empty and the email passed.
                lFocusView = mEmail;
                

                // Check for a valid email address.
                if (TextUtils.isEmpty(lEmail)) {
                    mTVEmail.setText(getString(R.string.sign_in_email_required_error_message));
                    setEmailColor(R.color.sign_in_field_error);
                    lFocusView = mEmail;
                    mEmailStatus = true;
                } else if (!isEmailValid(lEmail)) {
                    mTVEmail.setText(getString(R.string.sign_in_email_invalid_error_message));
                    setEmailColor(R.color.sign_in_field_error);
                    lFocusView = mEmail;
                    mEmailStatus = true;
                }else{
                    mTVEmail.setText(getString(R.string.sign_in_email));
                    setEmailColor(R.color.sign_in_field_enabled);
                    mEmailStatus = false;
                }


                // Check for a valid password
                if (TextUtils.isEmpty(lPassword)) {
                    // The password is only checked for emptiness. Focus moves to the password only
                    // when the email is valid, so the first field in error is the one that gets
                    // focus.
                    mTVPassword.setText(getString(R.string.sign_in_password_required_error_message));
                    setPasswordColor(R.color.sign_in_field_error);
                    if(mEmailStatus){
                        lFocusView = mEmail;
                    }else{
                        lFocusView = mPassword;
                    }
                    mPasswordStatus = true;
                }else{
                    mTVPassword.setText(getString(R.string.sign_in_password));
                    setPasswordColor(R.color.sign_in_field_enabled);
                    mPasswordStatus = false;
                }

                try {
                    // Either flag blocks the request. On success both fields are cleared before
                    // onSignIn, so they are empty while the request runs, and a rejected attempt
                    // must be retyped.
                    if (mEmailStatus || mPasswordStatus) {
                        // There was an error; don't attempt login and focus the first
                        // form field with an error.
                        if(lFocusView != null) {
                            lFocusView.requestFocus();
                        }
                    } else {
                        // Clear the fields and send the sign in request.
                        mEmail.setText("");
                        mPassword.setText("");
                        onSignIn(lEmail, lPassword);
                    }
                }catch(Exception ex){
                    Log.e(TAG, "EXCEPTION IN SIGN IN VALIDATION: " + ex.toString());
                }
                break;
        }
    }

    /**
     * Applies one color resource to the label text and tints the EditText background with
     * SRC_ATOP, which keeps the drawable's shape and replaces its color.
     */
    private void setEmailColor(int pId){
        mTVEmail.setTextColor(ContextCompat.getColor(mContext, pId));
        mEmail.getBackground().setColorFilter(ContextCompat.getColor(mContext, pId), PorterDuff.Mode.SRC_ATOP );
    }

    /**
     * Password counterpart of setEmailColor, used with the same three color resources.
     */
    private void setPasswordColor(int pId){
        mTVPassword.setTextColor(ContextCompat.getColor(mContext, pId));
        mPassword.getBackground().setColorFilter(ContextCompat.getColor(mContext, pId), PorterDuff.Mode.SRC_ATOP );
    }

    /**
     * Uses the platform Patterns.EMAIL_ADDRESS regex with matches(), so the whole string must be
     * an address, not merely contain one.
     */
    private boolean isEmailValid(String pEmail) {
        Pattern pattern;
        Matcher matcher;
        pattern = Patterns.EMAIL_ADDRESS;
        matcher = pattern.matcher(pEmail);
        return matcher.matches();
    }

    /**
     * Handle the on destroy events for Sign In Activity
     */
    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed so its window does not outlive the activity when it
        // closes mid-request. The receiver is unregistered and then nulled, so a repeated call
        // skips it. An IllegalArgumentException from unregistering is caught and only logged.
        super.onDestroy();
        try {
            if(mProgress != null) {
                mProgress.dismiss();
            }
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                Log.e(TAG, "Tried to unregister the receiver when it's not registered.\"");
            }
        }
    }



    /**
     * Registered with no permission or handler, so broadcasts are delivered on the main thread
     * from onCreate until onDestroy unregisters.
     */
    private void onScanEvent() {
        registerReceiver(mReceiver, mIntentFilter);
    }

    /**
     * For the scan action, clears focus and both fields, then forwards the broadcast's data string
     * to onScanToSignIn, but only when online. A broadcast received offline or without that extra
     * only clears the form.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {

            String lAction = pIntent.getAction();

            if(lAction != null && lAction.equals("com.zebra.ag.SignInActivity")) {

                Log.d(TAG, "RECEIVED DATA WEDGE BROADCAST:");

                mEmail.clearFocus();
                mPassword.clearFocus();
                mEmail.setText("");
                mPassword.setText("");
                if(Helper.isInternetConnected(mContext)) {

                    String lScanData = pIntent.getStringExtra("com.symbol.datawedge.data_string");
                    if (lScanData != null) {
                        Log.d(TAG, "RECEIVED BROADCAST");
                        onScanToSignIn(lScanData);
                    }
                }
            }
        }
    };



    /**
     * Send sign in data to the server
     * @param pEmail
     * @param pPassword
     */
    private void onSignIn(String pEmail, String pPassword) {
        // The body carries the trimmed email, the password and Build.SERIAL. If a put throws, the
        // error is only logged and the object built so far is still sent.
        JSONObject lJObj = new JSONObject();
        try {
            lJObj.put("email_id", pEmail);
            lJObj.put("password", pPassword);
            lJObj.put("device_serial", Build.SERIAL);
        }catch(JSONException ex){
            Log.e(TAG, "EXCEPTION IN ON SIGN IN: " +ex.toString());
        }
        sendSignInInformation(lJObj);
    }

    /**
     * Send the scanned data to the server for sign in
     */
    private void onScanToSignIn(String pScannedData) {
        // Scan-path body: the raw scanned string takes the place of the credentials, with the same
        // device serial field.
        JSONObject lJObj = new JSONObject();
        try {
            lJObj.put("scanned_data", pScannedData);
            lJObj.put("device_serial", Build.SERIAL);
        }catch(JSONException ex){
            Log.e(TAG, "EXCEPTION IN ON SCAN TO SIGN IN: " +ex.toString());
        }
        sendSignInInformation(lJObj);
    }

    /**
     * Pass on the sign in information to server & get the token, user info, org details. Store them in Session Manager
     * @param pJObj
     */
    public void sendSignInInformation(JSONObject pJObj){
        // The dialog is shown first and dismissed from the response or error listener.
        showProgressDialog();
        if(pJObj != null) {
            // Posts the body as JSON to Constants.SIGN_IN_URL. Volley calls one of the two
            // listeners on the main thread, so they can touch views directly.
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Constants.SIGN_IN_URL, pJObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Empty strings and false are the defaults that reach
                                // createSession.
                                String lUserId = "";
                                String lEmailId = "";
                                String lUserName = "";
                                String lFirstName = "";
                                String lLastName = "";
                                String lAuthenticationToken = "";
                                String lOrganizationName = "";
                                boolean lHideMarketplaceStatus = false;

                                // response
                                JSONObject lJObj = response.getJSONObject("response");
                                // Continues only when the reply has a "response" object with a
                                // token. getString throws JSONException for an absent key, which
                                // jumps to the catch, so a reply lacking any of the string fields
                                // read here creates no session.
                                if (lJObj != null) {
                                    if (lJObj.getString("token") != null) {
                                        if(lJObj.getString("user_id") != null) {
                                            lUserId = lJObj.getString("user_id");
                                        }
                                        if(lJObj.getString("email_id") != null) {
                                            lEmailId = lJObj.getString("email_id");
                                        }
                                        if(lJObj.getString("user_name") != null) {
                                            lUserName = lJObj.getString("user_name");
                                        }
                                        if(lJObj.getString("first_name") != null) {
                                            lFirstName = lJObj.getString("first_name");
                                        }
                                        if(lJObj.getString("last_name") != null) {
                                            lLastName = lJObj.getString("last_name");
                                        }
                                        if(lJObj.getString("token") != null) {
                                            lAuthenticationToken = lJObj.getString("token");
                                        }
                                        if(lJObj.getString("organization_name") != null) {
                                            lOrganizationName = lJObj.getString("organization_name");
                                        }
                                        // The hide flag is optional. It is read only when present
                                        // and not JSON null; otherwise false keeps the marketplace
                                        // visible.
                                        if(lJObj.has("marketplace_hide_status") && !lJObj.isNull("marketplace_hide_status")){
                                            lHideMarketplaceStatus = lJObj.getBoolean("marketplace_hide_status");
                                            Log.d(TAG, "MARKET PLACE STATUS:"+lHideMarketplaceStatus);
                                        }
                                        // The session is stored before navigating, so the next
                                        // activity and any later onResume see the signed-in state.
                                        // A true hide status opens MyAppsActivity and false opens
                                        // MarketplaceActivity.
                                        mSessionManager.createSession(lUserId, lEmailId, lUserName, lFirstName, lLastName, lAuthenticationToken, lOrganizationName, lHideMarketplaceStatus);
                                        mProgress.dismiss();
                                        if(lHideMarketplaceStatus){
                                            Intent intent = new Intent(mContext, MyAppsActivity.class);
                                            startActivity(intent);
                                        }else {
                                            Intent intent = new Intent(mContext, MarketplaceActivity.class);
                                            startActivity(intent);
                                        }
                                        finish();

                                    }
                                }
                            } catch (JSONException ex) {
                                // A parse failure is only logged and the dialog closed. The form
                                // stays as it is, with both fields already cleared by onClick or
                                // the receiver.
                                Log.e(TAG, "EXCEPTION IN ON RESPONSE: " + ex.toString());
                                mProgress.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley failure, network or HTTP, is shown as invalid credentials. Both
                    // fields turn red, and mEmailStatus is set so that focus changes keep the
                    // email error color until the next validation.
                    mProgress.dismiss();
                    mTVEmail.setText(getString(R.string.sign_in_email_password_invalid_error_message));
                    setEmailColor(R.color.sign_in_field_error);
                    setPasswordColor(R.color.sign_in_field_error);
                    mEmailStatus = true;
                    mEmail.requestFocus();
                }
            });

            // Timeout and retry count come from Constants, with Volley's default backoff
            // multiplier. Each retry repeats the same POST.
            req.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_DEFAULT_TIMEOUT_MS, Constants.VOLLEY_DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued through the application singleton with the tag "1000".
            AGApplication.getInstance().addToRequestQueue(req, "1000");
        }
    }

    /**
     * show progress dialog until signing in
     */
    private void showProgressDialog(){
        // Each call creates a new dialog and replaces the reference. onDestroy and the listeners
        // dismiss whichever one is current.
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Loading AppGallery");
        mProgress.setMessage("Please wait while loading...");
        mProgress.show();
    }


    /**
     * Copy the Datawedge Profile from assets to Datawedge Profile folder
     */
    public void copyDataWedgeProfile() {
        String lProfileName;

        // for TC55, use different profile
        if ( Build.MODEL.equals("TC55") ) {
            lProfileName = "dwprofile_AppGallery_TC55.db";
        } else {
            lProfileName = "dwprofile_AppGallery.db";
        }

        AssetManager lAssetManager = getAssets();

        InputStream in = null;
        FileOutputStream outputStream = null;
        // used to copy to a .tmp file, then rename to .db
        String lTempProfileName = "dwprofile_AppGallery.tmp";

        // The .tmp and .db files share one folder, so the rename stays inside that directory.
        File lOutputFile = new File("enterprise/device/settings/datawedge/autoimport/", lTempProfileName);
        File lFinalFile = new File("enterprise/device/settings/datawedge/autoimport/", "dwprofile_AppGallery.db");
        try{

            in = lAssetManager.open(lProfileName);
            outputStream = new FileOutputStream(lOutputFile);
            byte[] buffer = new byte[1024];
            int length;
            int total = 0;
            // Copies in 1024-byte chunks until read reports the end of the asset. total only feeds
            // the log line.
            while ((length = in.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
                total += length;
            }
            Log.d(TAG, "" + total +" bytes copied");
            outputStream.flush();
            outputStream.close();
            in.close();
            // Only a whole copy becomes the profile that is imported.
            lOutputFile.setExecutable(true, false);
            // The flags are set with ownerOnly false, so the permissions apply to all users and
            // processes other than this app can use the file.
            lOutputFile.setReadable(true, false);
            lOutputFile.setWritable(true, false);
            lOutputFile.renameTo(lFinalFile);

        } catch (FileNotFoundException e) {
            // A missing asset or target folder is logged and the activity carries on, so sign-in
            // works even when the profile was not installed.
            Log.e(TAG, "DATA WEDGE FILE: " + lProfileName + " NOT FOUND, EXCEPTION: " + e.toString());

        } catch (IOException e) {
            Log.e(TAG, "IO EXCEPTION IN: " + lProfileName + ", EXCEPTION: " + e.toString());

        } catch (Exception e) {
            Log.e(TAG, "EXCEPTION WHILE COPYING ASSET FILE: " + lProfileName + ", EXCEPTION: " + e.toString());

        } finally {
            // Closes the streams again in case an exception skipped the closes inside the try.
            // Each close has its own catch, so a failure on the first stream does not stop the
            // second.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "EXCEPTION WHILE CLOSING OUTPUT STREAM:" + e.toString());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "EXCEPTION WHILE CLOSING INPUT STREAM:" + e.toString());
                }
            }
        }

    }

    /**
     * After the base handling, reflects the new connectivity state on the sign-in button.
     */
    @Override
    public void onNetworkChange(boolean pStatus){
        super.onNetworkChange(pStatus);
        setSignInButtonStatus(pStatus);
    }

    /**
     * True enables the button with white text on ocean blue. False disables it with the disabled
     * action-button colors. The null check covers calls made before onCreate has found the button.
     */
    private void setSignInButtonStatus(boolean pStatus){
        if(pStatus){
            if(mBtnSignIn != null) {
                mBtnSignIn.setEnabled(true);
                mBtnSignIn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                mBtnSignIn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.ocean_blue));
            }
        }else{
            if(mBtnSignIn != null) {
                mBtnSignIn.setEnabled(false);
                mBtnSignIn.setTextColor(ContextCompat.getColor(mContext, R.color.app_details_action_button_disabled_text));
                mBtnSignIn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_details_action_button_disabled_background));
            }
        }
    }

}
