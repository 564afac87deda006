/*
 * Lists the apps of one collection and lets the user install, open or update each app from its
 * row. The list comes from a JSON request (id 1011) carrying the session token, the device serial
 * and the collection id. That request is sent on creation, on every resume and when the network
 * returns. The activity attaches to the shared StateMachineManager for its whole lifetime and
 * receives download, install and update callbacks through it. Each callback sets the status string
 * of the matching row ("not_installed", "installing", "installed", "update") and redraws only that
 * row.
 */
package com.cynenix.appgallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.adapter.CollectionCategoryAppsAdapter;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.constants.NetworkRequestConstants;
import com.cynenix.appgallery.enums.Command;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.StateMachineInterface;
import com.cynenix.appgallery.interfaces.WebServiceCallBackInterface;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.managers.StateMachineManager;
import com.cynenix.appgallery.networkmanager.WebServiceManager;
import com.cynenix.appgallery.response.CollectionsItemResponse;
import com.cynenix.appgallery.response.ResponseObjectEntity;
import com.cynenix.appgallery.utils.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionCategoryApps extends BaseActivity implements WebServiceCallBackInterface,StateMachineInterface{

	private static final String TAG = CollectionCategoryApps.class.getSimpleName();

	private RecyclerView mRvCollectionCategory;
	private RelativeLayout mProgressBar = null;
	private TextView mTvCollectionEmptyResult;

	private Context mContext;
	private AGManager mAGManager;
	private SessionManager mSessionManager = null;
	private StateMachineManager mStateMachine = null;
	private CollectionCategoryAppsAdapter mCategoryCollectionAdapter;
	/**
	 * Each reply replaces this list with a new one, and the adapter then receives it through
	 * updateEntries. Row callbacks always index the current list.
	 */
	private List<CollectionsItemResponse> mCollectionApps = null;
	/**
	 * Null when the intent has no extras; it is put into the request JSON unchanged.
	 */
	private String mCollectionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_category);

		mContext = getApplicationContext();
		mAGManager = AGApplication.getInstance().getAGManagerService();
		mSessionManager = SessionManager.getInstance();
		mStateMachine = StateMachineManager.getInstance();
		// Attaching is what makes the progress and install callbacks arrive. onDestroy detaches,
		// so the state machine keeps no reference to a destroyed activity.
		mStateMachine.attach(this);
		mCollectionApps = new ArrayList<CollectionsItemResponse>();//initialize mCollectionApps
		mCategoryCollectionAdapter = new CollectionCategoryAppsAdapter(mContext,mCollectionApps);

		Bundle lBundle = getIntent().getExtras();
		if(lBundle != null){
			String lCategoryName = lBundle.getString("collection_name");
			mCollectionId = lBundle.getString("collection_id");
			setActivityLabel(true, lCategoryName, false);
		}

		mRvCollectionCategory = findViewById(R.id.rv_collection_category_apps);
		mProgressBar = findViewById(R.id.rl_progress_bar_center);
		mTvCollectionEmptyResult = findViewById(R.id.tv_collection_empty_result);
		
		// Change animations are switched off and their duration set to 0, so a row redrawn by
		// notifyItemChanged after a status change is replaced without a fade.
		RecyclerView.ItemAnimator lItemAnimator = mRvCollectionCategory.getItemAnimator();
		if(lItemAnimator instanceof SimpleItemAnimator){
			((SimpleItemAnimator)lItemAnimator).setSupportsChangeAnimations(false);
		}
		mRvCollectionCategory.getItemAnimator().setChangeDuration(0);
		LinearLayoutManager lLinearLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
		mRvCollectionCategory.setLayoutManager(lLinearLayoutManager);
		mRvCollectionCategory.setAdapter(mCategoryCollectionAdapter);

		// onResume runs right after onCreate, so a fresh launch sends this request twice.
		requestCollectionApps();

		mCategoryCollectionAdapter.setOnItemClickListener(new CollectionCategoryAppsAdapter.OnItemClickListener() {

			@Override
			public void onItemClicked(View view,int position) { 
				// Positions outside the current list are ignored, because the list may have been
				// replaced since the row was bound.
				if(mCollectionApps != null && !mCollectionApps.isEmpty() && position < mCollectionApps.size() && position >= 0){
					CollectionsItemResponse lItem = mCollectionApps.get(position);

					Intent i = new Intent(mContext, AppDetailsActivity.class);
					i.putExtra("app_type", lItem.getAppType());
					i.putExtra("app_id", lItem.getAppId());
					Log.i(TAG, "APP ID: "+lItem.getAppId());
					startActivity(i);
				}
			}
			@Override
			public void onButtonClicked(View view, int position) {
				// Rows marked "not_installed" are set to "installing" and redrawn before the
				// download starts, so the row changes at once. The APK file name comes from
				// Helper.getNewApkName(appId).
				CollectionsItemResponse lCurrent = mCollectionApps.get(position);
				String status = lCurrent.getStatus();
				// Any other status, "installing" for example, makes the button do nothing.
				if(status.equalsIgnoreCase("not_installed")){
					lCurrent.setStatus("installing");
					mCollectionApps.set(position,lCurrent);
					mCategoryCollectionAdapter.notifyItemChanged(position);
					//start download and install with the app info.
					mAGManager.onDownloadStart(Command.INSTALL,lCurrent.getAppId(),lCurrent.getAppName(),
							Helper.getNewApkName(lCurrent.getAppId()),lCurrent.getFileUrl(),
							lCurrent.getBundleId(),lCurrent.getAppType());
				}else if(status.equalsIgnoreCase("installed")){
					//launch the installed app by bundle id
					mAGManager.onOpen(lCurrent.getBundleId());
				}else if(status.equalsIgnoreCase("update")){
					//call update with detail info of app.
					mAGManager.onDownloadStart(Command.UPDATE,lCurrent.getAppId(),lCurrent.getAppName(),
							Helper.getNewApkName(lCurrent.getAppId()),lCurrent.getFileUrl(),
							lCurrent.getBundleId(),lCurrent.getAppType());
				}
			}
		});
	}
	private void requestCollectionApps() {
		if(Helper.isInternetConnected(mContext)){
			// The spinner shows and the list hides until onSuccess. When offline, nothing changes.
			mProgressBar.setVisibility(View.VISIBLE);
			mRvCollectionCategory.setVisibility(View.GONE);
			try{
				JSONObject lRequestCollectionAppsJObj = new JSONObject();
				lRequestCollectionAppsJObj.put("token", mSessionManager.getAuthenticationToken());
				// Build.SERIAL is sent as the device "uuid".
				lRequestCollectionAppsJObj.put("uuid", Build.SERIAL);
				lRequestCollectionAppsJObj.put("collection_id",mCollectionId );
				Log.d(TAG, "COLLECTION APPS REQUEST");
				new WebServiceManager(mContext).getServerResponse(Request.Method.POST,
						Constants.COLLECTION_APPS_URL, NetworkRequestConstants.COLLECTION_APPS_REQ,lRequestCollectionAppsJObj,this);
				Log.d(TAG, "COLLECTION APPS URL: "+Constants.COLLECTION_APPS_URL);
			}catch (JSONException | StringIndexOutOfBoundsException e) {
				Log.e(TAG,e.toString());
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume brings in status changes made while the activity was in the
		// background.
		requestCollectionApps();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mStateMachine.deattach(this);
		if(mAGManager!=null) {
			Log.i(TAG, "STOP REPEATING TASK FOR DOWNLOAD PROGRESS!");
			// Stops the manager's repeating download-progress task when this screen goes away.
			mAGManager.stopRepeatingTask();
		}
	}
	@Override
	public void onSuccess(int pRequestID, Object pResponseObject) {
		if(pRequestID == NetworkRequestConstants.COLLECTION_APPS_REQ){
			if(pResponseObject != null && pResponseObject instanceof ResponseObjectEntity){
				ResponseObjectEntity lResponseEntity = (ResponseObjectEntity)pResponseObject;
				mCollectionApps =  (ArrayList<CollectionsItemResponse>) lResponseEntity.getCategoryAppsObject();
				// Called on every COLLECTION_APPS_REQ reply, before the list is checked.
				requestDatabase();
				if(mCollectionApps.size() != 0 && !mCollectionApps.isEmpty()){
					if(mCollectionApps != null && !mCollectionApps.isEmpty()){
						// The list passed through Helper.getAppsList becomes the shown list,
						// provided it is non-empty.
						mCollectionApps = Helper.getAppsList(mCollectionApps);
					}
					if(mCollectionApps != null && !mCollectionApps.isEmpty() && mCategoryCollectionAdapter != null)
						mCategoryCollectionAdapter.updateEntries(mCollectionApps);//set the list to the adapter
					mProgressBar.setVisibility(View.GONE);
					mTvCollectionEmptyResult.setVisibility(View.GONE);
					mRvCollectionCategory.setVisibility(View.VISIBLE);
				}else{
					//show empty result
					mProgressBar.setVisibility(View.GONE);
					// An empty collection hides both the spinner and the list and shows the
					// empty-result text.
					mTvCollectionEmptyResult.setVisibility(View.VISIBLE);
					mRvCollectionCategory.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
	public void onFailure(int pRequestID,AGCustomException e) {
		mProgressBar.setVisibility(View.GONE);
	}
	public void requestDatabase(){
		if(mAGManager != null){
			mAGManager.requestAllDownloadId(Constants.DB_DOWNLOAD_PROGRESS_REQ);
		}
	}

	/**marks the downloading app as installing while its progress is below 100.*/
	@Override
	public void onDownloadProgress(int pAppId){

		// Reads progress from the first element of getDownloadProgressState, narrowed to int,
		// whatever pAppId the callback names.
		int lDownloadProgress = mStateMachine.getDownloadProgressState().get(0).intValue();

		if(mCollectionApps != null && mCollectionApps.size() > 0){//all apps list
			for(int i = 0; i < mCollectionApps.size(); i++){ // the app which is downloading
				// Only progress from 0 to 99 marks the row "installing"; a value of 100 leaves it
				// unchanged. Only the first row with that app id is updated.
				if(pAppId== mCollectionApps.get(i).getAppId() && lDownloadProgress >= 0 && lDownloadProgress < 100){
					Log.d(TAG, "APP_ID : " + pAppId + " PROGRESS : "+lDownloadProgress);
					CollectionsItemResponse lInstalled = mCollectionApps.get(i);
					lInstalled.setStatus("installing");
					mCollectionApps.set(i, lInstalled);
					mCategoryCollectionAdapter.notifyItemChanged(i);
					break;
				}
			}
		}
	}
	@Override
	public void onDownloadComplete(int pAppId) {
	}
	@Override
	public void onCancelDownload(int pAppId) {
		// A cancelled download puts the first matching row back to "not_installed" so its install
		// button works again.
		for(int i = 0; i < mCollectionApps.size(); i++){
			if(pAppId!= mCollectionApps.get(i).getAppId()){
				continue;
			}
			CollectionsItemResponse lCurrent = mCollectionApps.get(i);
			lCurrent.setStatus("not_installed");
			mCollectionApps.set(i, lCurrent);
			mCategoryCollectionAdapter.notifyItemChanged(i); 
			break;
		}
	}
	@Override
	public void onInstallStart(int pAppId) {
	}
	@Override
	public void onInstallProgress(int pAppId) {

	}
	@Override
	public void onInstallComplete(boolean pStatus,int pAppId,Map<String, String> pMxResponse) {
		// On success the row becomes "installed". On failure a toast is shown, and the row goes
		// back to "not_installed" so it can be installed again.
		if(pStatus) {
			for(int i = 0; i < mCollectionApps.size(); i++){ // the app which was installed
				if(pAppId== mCollectionApps.get(i).getAppId()){
					Log.d(TAG, "INSTALL COMPLETE: "+ pAppId);
					CollectionsItemResponse lInstalled = mCollectionApps.get(i);
					lInstalled.setStatus("installed");
					mCollectionApps.set(i, lInstalled);
					mCategoryCollectionAdapter.notifyItemChanged(i); 
					break;
				}
			}
		}else{
			Toast.makeText(mContext, "App installation failed!", Toast.LENGTH_SHORT).show();
			onCancelDownload(pAppId);
		}
	}
	@Override
	public void onUpdateStart(int pAppId) {

	}
	@Override
	public void onUpdateProgress(int pAppId) {

	}
	@Override
	public void onUpdateComplete(boolean pStatus,int pAppId,Map<String, String> pMxResponse) {
		// Works like onInstallComplete: a successful update sets "installed", and a failed one
		// shows a toast and offers the update again.
		if(pStatus) {
			for(int i = 0; i < mCollectionApps.size(); i++){ // the app which was updated
				if(pAppId== mCollectionApps.get(i).getAppId()){
					Log.d(TAG, "ON UPDATE COMPLETE: "+ pAppId);
					CollectionsItemResponse lInstalled = mCollectionApps.get(i);
					lInstalled.setStatus("installed");
					mCollectionApps.set(i, lInstalled);
					mCategoryCollectionAdapter.notifyItemChanged(i); 
					break;
				}
			}
		}else{
			Toast.makeText(mContext, "App updation failed", Toast.LENGTH_SHORT).show();
			for(int i = 0; i < mCollectionApps.size(); i++){
				if(pAppId== mCollectionApps.get(i).getAppId()){
					mCollectionApps.get(i).setStatus("update");
					mCategoryCollectionAdapter.notifyItemChanged(i);
					break;
				}
			}
		}
	}
	@Override
	public void onUninstallComplete(boolean pStatus,int pAppId,Map<String, String> pMxResponse) {
	}
	@Override
	public void onNetworkChange(boolean pStatus) {
		super.onNetworkChange(pStatus);
		// When the network returns, the list is requested again; when it is lost, only the spinner
		// is hidden.
		if(pStatus != false)
			requestCollectionApps();
		else
			mProgressBar.setVisibility(View.GONE);
	}
}
