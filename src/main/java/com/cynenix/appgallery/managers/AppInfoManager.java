package com.cynenix.appgallery.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.model.PopularPageModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/****************************************************************************************
 * CLASS: AppInfoManager
 * IMPLEMENTS: Listener<String>, ErrorListener
 * FINAL: No
 * DESC: AppInfoManager collects meta data of an application and asks the AGManager
 *       service to download the apk file or take the other actions.
 ***************************************************************************************/

public class AppInfoManager implements Response.Listener<String>, Response.ErrorListener {
    
	private Context mContext;
    private AppInfo mAppInfo;
    private String mCommand;
    private boolean mAGManagerBounded;
    private AGManager mAGManager;
    private static AppInfoManager mAppInfoManager = null;

    private final static String TAG = AppInfoManager.class.getSimpleName();
    
    private AppInfoManager(Context pContext) { 
    	
        mContext = pContext;
        mAppInfo = AppInfo.getInstance(mContext);
        
        // Start and Bind AG manager to facilitate AppGallery to interact with Mx API 
        Intent lIntent = new Intent(mContext, AGManager.class);
        mContext.bindService(lIntent, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    public static AppInfoManager getInstance(Context pContext) {
    	
    	// Make sure there is only single instance of this class
    	if(mAppInfoManager == null) {
    		mAppInfoManager = new AppInfoManager(pContext);
    	}
    	
    	return mAppInfoManager;
    }
    
    // Bind AGManager service to be able to call AGManager public implementation
    ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            mAGManagerBounded = true;
            mAGManager = ((AGManager.AGManagerBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            mAGManagerBounded = false;
            mAGManager = null;
        }
    };
    
    public void getAppInfo(String pCommand, int pAppId) {
    	
    	mCommand = pCommand;
        
        // Get application JSON data to download the app and initiate the requested command action
        String lUrl = Constants.APP_DETAILS_URL + pAppId;
        StringRequest lReq = new StringRequest(Request.Method.GET, lUrl, this, this) {
	    	 
	    	@Override
	    	public Map<String, String> getHeaders() throws AuthFailureError {
	    		
	    		return new HashMap<String, String>();
            }
	    };
	    
	    // Add the Request to the RequestQueue
	    AGApplication.getInstance().addToRequestQueue(lReq);
	    
	    // application id 756 is marked for auto update
	    if(pAppId == Constants.SAMPLE_APP_ID)
	    	AppInfo.getInstance(mContext).setAutoUpdate(true);
        
        Log.d(TAG, "APPLICATION ID: " + pAppId);
	}

    // Collect the application meta data from JSON object and initiate the download command of the app by AGManager
    @Override
    public void onResponse(String response) {
        
        try {
            
    		JSONObject lJObj = new JSONObject(response);
            JSONArray  lJArr = lJObj.getJSONArray("response");

            if(lJArr != null) {
                
            	for (int i = 0; i < lJArr.length(); i++) {
                    
            		PopularPageModel lApps = new PopularPageModel();
                    JSONObject lJAObj = lJArr.getJSONObject(i);

                    String lAppName = lJAObj.getString("name");
                    if(!lAppName.isEmpty()) {

                    	mAppInfo.setAppName(lJAObj.getString("name"));
                        lApps.setTitle(lJAObj.getString("name"));
                    }

                    String lPackageName = lJAObj.getString("build_bundle_id");
                    if(!lAppName.isEmpty())
                    	mAppInfo.setPackageName(lPackageName);
                
                    String lAppDownloadUrl = lJAObj.getString("file_url");
                    if(!lAppDownloadUrl.isEmpty())
                    	mAppInfo.setDownloadUrl(lAppDownloadUrl);
                
                    Uri lUri = Uri.parse(mAppInfo.getDownloadUrl());
                    if(lUri != null)
                    	mAppInfo.setApkName(lUri.getLastPathSegment());
                }
            }
        } catch(Exception e) {
            
        	e.printStackTrace();
        	System.out.println("Exception: " + e.getMessage());
        	// Nothing is done with an app whose data could not be read.
        	return;
        }
        
        // Nothing can be done until AGManager is bound.
        if(mAGManager == null)
        	return;
        if(mCommand.equals("install") && !mAppInfo.isAppInstalled())
        	mAGManager.onDownload(Commands.INSTALL, mAppInfo.getAppName(), mAppInfo.getApkName(), mAppInfo.getDownloadUrl());
        else if(mCommand.equals("update") && mAppInfo.getAutoUpdate())
        	mAGManager.onDownload(Commands.UPDATE, mAppInfo.getAppName(), mAppInfo.getApkName(), mAppInfo.getDownloadUrl());
        else if(mCommand.equals("uninstall"))
        	mAGManager.onUninstall(mAppInfo.getPackageName());
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
    	
        Toast.makeText(mContext, "Error while fetching data.", Toast.LENGTH_LONG).show();
    }
}
