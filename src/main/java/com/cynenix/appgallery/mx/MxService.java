/*
 * Sends app install, upgrade and uninstall requests to the MX framework service and reports each
 * result to the bound AGManager service. A public on*Application call records the AppInfo in a
 * pending list and stores the operation in static state. It then either runs the query at once or
 * binds to the MX framework, whose connection callback runs the query instead. Each query builds
 * an AppMgr provisioning XML, sends it through processXML on an AsyncTask background thread, and
 * parses the returned XML on the main thread with plain substring searches. mCurrentOperation and
 * mAppInfo hold only the latest request and are read when each response is handled.
 */
package com.cynenix.appgallery.mx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.managers.AppInfo;
import com.symbol.mxmf.IMxFrameworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides utility methods to enable processing of calls using
 * MX Service framework
 */
public class MxService {

	/**
	 * Instance of Mx Functions
	 */
	private static MxFunctions mCurrentOperation = null;
	/**
	 * String constant Mx Binding Time out
	 */
	private static final String MX_BINDING_TIME_OUT = "TIMEOUT";
	/**
	 * Integer constant for keeping track of number of tries to bind to MX
	 */
	private static final int TRY_LIMIT = 20;
	/**
	 * Instance of Mx Service
	 */
	private static MxService mMxService = null;
	/**
	 * Class name for Mx framework service
	 */
	private static final String MX_FRAMEWORK_SERVICE_CLS = "com.symbol.mxmf.MxFrameworkService";
	/**
	 * BundleID of Mx Framework Service
	 */
	private static final String MX_FRAMEWORK_PKG = "com.symbol.mxmf";
	/**
	 * Boolean flag for checking Mx Service availability
	 */
	private static boolean mIsMxServiceAvailable = false;
	/**
	 * String constant for Mx Exception
	 */
	private static final String MX_EXCEPTION = "MX_EXCEPTION";
	/**
	 * Instance of Mx Service Task
	 */
	private MXServiceTask mMXServiceTask = null;
	/**
	 * Integer variable for Try Count
	 */
	private static int mTryCount = 0;
	/**
	 * Instance of Context
	 */
	private Context mContext;
	/**
	 * Instance of IMxFrameworkService
	 */
	private static volatile IMxFrameworkService mMxFrameworkService;
	/**
	 * Instance of AppInfo
	 */
	private AppInfo mAppInfo;
	/**
	 * List of Application Info
	 */
	private List<AppInfo> mAppInfoList = new ArrayList<AppInfo>();
	private static final String TAG = MxService.class.getSimpleName();

	/**
	 * Constructor
	 */
	private MxService() {
	}

	/**
	 * Binds to the local AGManager service so the result callbacks in MXServiceTask have a target;
	 * mAGManager stays null until onServiceConnected runs for this connection.
	 */
	private MxService(Context pContext) {

		this.mContext = pContext;
		Intent lIntent = new Intent(this.mContext, AGManager.class);
		this.mContext.bindService(lIntent, mConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Returns the single instance, creating it on first use
	 */
	public static MxService getInstance(Context pContext) {

		// Lazy singleton with no synchronization; the Context passed on the first call is kept and
		// used for every later bind, and contexts passed later are ignored.
		if (mMxService == null) {// if there is no instance available... create
									// new one
			Log.d(TAG, "GET INSTANCE");
			mMxService = new MxService(pContext);
		}

		return mMxService;
	}

	/* bind to agmanager service */

	/**
	 * Service connection mConnection
	 */
	private AGManager mAGManager;
	private boolean mAGManagerBounded;
	private ServiceConnection mConnection = new ServiceConnection() {

		// Called when the connection with the service is established
		@Override
		public void onServiceConnected(ComponentName pClassName, IBinder pService) {

			mAGManagerBounded = true;
			// The cast only holds when the binder comes from AGManager running in this process,
			// which is what the explicit intent in the constructor binds to.
			mAGManager = ((AGManager.AGManagerBinder) pService).getService();
		}

		// Called when the connection with the service disconnects unexpectedly
		@Override
		public void onServiceDisconnected(ComponentName pClassName) {
			mAGManagerBounded = false;
			mAGManager = null;
		}
	};
	/**
	 * Service connection mMxFrameworkServiceConnection
	 */
	private ServiceConnection mMxFrameworkServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName pClassName, IBinder pService) {

			// A bind started from bindAidlMxFrameworkService completes here; the queries waiting in
			// their tasks then go on, each with the request it was made for.
			mMxFrameworkService = IMxFrameworkService.Stub.asInterface(pService);
			if (mMxFrameworkService != null) {
				Log.d(TAG, "MX FRAMEWORK SERVICE IS CONNECTED..");
				mIsMxServiceAvailable = true;
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName pClassName) {

			// Clearing the flag makes the next bindMX call bind again instead of querying a
			// missing service.
			mMxFrameworkService = null;
			mIsMxServiceAvailable = false;
			Log.d(TAG, "MX FRAMEWORK SERVICE DISCONNECTED.");
		}
	};

	/**
	 * This method is used to call onInstallApplication on MX Service
	 * 
	 * @param pAppInfo
	 */
	public void onInstallApplication(AppInfo pAppInfo) {

		Log.d(TAG, "ON INSTALL APPLICATION! PACKAGE NAME: "
				+ pAppInfo.getBundleId());
		// mAppInfo holds only the latest request, while the list keeps every pending one so a
		// response can be matched back by APK name in getAppInfo, which removes the match.
		mAppInfo = pAppInfo;
		mAppInfoList.add(pAppInfo);
		Log.d(TAG, "ON INSTALL APPLICATION:ARRAY SIZE:" + mAppInfoList.size()
				+ " " + pAppInfo.getApkName());
		onMxCall(MxFunctions.INSTALL);
	}

	/**
	 * This method is used to call onUpdateApplication on Mx Service
	 * 
	 * @param pAppInfo
	 */
	public void onUpdateApplication(AppInfo pAppInfo) {

		// Follows the same path as install; getConfigXml turns UPDATE into the Upgrade action with
		// the APK path.
		mAppInfo = pAppInfo;
		mAppInfoList.add(pAppInfo);
		onMxCall(MxFunctions.UPDATE);
	}

	/**
	 * This method is used to call onUninstallApplication on Mx Service
	 * 
	 * @param pAppInfo
	 */
	public void onUninstallApplication(AppInfo pAppInfo) {

		Log.d(TAG, "ON UNINSTALL APPLICATION! PACKAGE NAME: "
				+ pAppInfo.getBundleId());
		// The uninstall result handler reports mAppInfo directly rather than looking this entry up
		// with getAppInfo.
		mAppInfo = pAppInfo;
		mAppInfoList.add(pAppInfo);
		onMxCall(MxFunctions.UNINSTALL);
	}

	/**
	 * This method is used to call MX service to process functions (Install,
	 * Update and Uninstall)
	 * 
	 * @param pMxFunction
	 */
	private void onMxCall(MxFunctions pMxFunction) {

		Log.d(TAG, "MX CALL: " + pMxFunction);
		// The field is static, so every instance shares it; getConfigXml reads it here, and the
		// task made for this request keeps its own copy.
		mCurrentOperation = pMxFunction;
		try {
			// Any exception from binding is only logged; the query still runs and, with no
			// framework to answer it, reports a timeout.
			bindMX();
		} catch (Exception lException) {
			Log.e(TAG, "EXCEPTION IN MX CALL: " + lException.toString());
		}
		processMxQry(getConfigXml());
	}

	/**
	 * This function is used to bind the MX
	 * 
	 * @return {@link #boolean} - True if MX is available or binding succeeded
	 */
	private boolean bindMX() {

		boolean lBindSuccess = true;

		// Binds unless already bound; onMxCall then issues the request's one query, which waits
		// in its task until the framework is connected.
		if (!isMxServiceAvailable()) {
			lBindSuccess = bindAidlMxFrameworkService(mContext);
			if (!lBindSuccess) {
				Log.e(TAG, "COULD NOT BIND TO MX.");
				lBindSuccess = false;
			}
		}
		return lBindSuccess;
	}

	/**
	 * This method checks if the MX is available
	 * 
	 * @return {@link #boolean} - True if the MX service is available
	 */
	private static boolean isMxServiceAvailable() {

		return mIsMxServiceAvailable;
	}

	/**
	 * This function is used to bind MX Framework
	 * 
	 * @param pContext
	 * @return {@link #boolean} True if the service was bound
	 */
	private boolean bindAidlMxFrameworkService(Context pContext) {

		// Makes at most five bind attempts and stops at the first bindService call that returns
		// true; an exception also uses up an attempt, so false, exception, true ends after three
		// tries.
		boolean lBind = false;
		Intent lBindServiceIntent = null;
		mContext = pContext;
		int lMaxTry = 5;
		int lTryCounter = 0;
		lBindServiceIntent = new Intent();

		while (lTryCounter < lMaxTry) {

			lTryCounter++;

			try {
				lBindServiceIntent
						.setComponent(new ComponentName(MX_FRAMEWORK_PKG,
								MX_FRAMEWORK_SERVICE_CLS));

				lBind = mContext.bindService(lBindServiceIntent,
						mMxFrameworkServiceConnection,
						Context.BIND_AUTO_CREATE);
				mIsMxServiceAvailable = true;
				// CHECK CONNECTION
				if (!lBind) {

					// Because the flag was just cleared, the unBind call below only leaves it
					// false and does not call unbindService.
					Log.d(TAG, "BIND AIDL MX FRAMEWORK SERVICE! BIND: " + lBind);
					mIsMxServiceAvailable = false;

					// Un-Bind Service and start again
					unBind();

				} else {
					Log.d(TAG,
							"BIND AIDL MX FRAMEWORK SERVICE! BIND SERVICE INTENT: "
									+ lBindServiceIntent);
					break;
				}
			} catch (Exception lException) {
				// log and try again
				Log.e(TAG, "EXCEPTION IN BINDING MX FRAMEWORK SERVICE: "
						+ lException.toString());
			}
		}
		return lBind;
	}

	/**
	 * This function is used to un-Bind the MXService
	 */
	private void unBind() {

		// unbindService is called only while the flag is true; either way the flag is false
		// afterwards.
		if (mIsMxServiceAvailable) {
			Log.d(TAG, "MX FRAMEWORK SERVICE HAS BEEN UNBINDED.");
			// UN-BIND SERVICE
			mContext.unbindService(mMxFrameworkServiceConnection);
		}
		mIsMxServiceAvailable = false;
		mMxFrameworkService = null;
	}

	/**
	 * This function is used to process MX query
	 * 
	 * @param pInputXml
	 * @return String - always empty, the result arrives asynchronously
	 */
	private String processMxQry(String pInputXml) {

		// The return value is always the empty string; the real response reaches
		// MXServiceTask.onPostExecute. Resetting the static mTryCount gives each task's wait loop
		// its full count.
		mTryCount = 0;

		// A new task is created for every query because an AsyncTask instance can be executed only
		// once.
		new MXServiceTask().execute(pInputXml);
		return "";
	}

	/**
	 * This method is used to form XML
	 * 
	 * @return {@link #String} - Mx Configuration which should be xml
	 */
	private String getConfigXml() {

		// Returns the empty string when no operation matches, and mAppInfo must be non-null
		// whenever an operation is set. For INSTALL with APK name a.apk, the APK value is
		// Constants.APP_LOCATION followed by a.apk.
		String lMxConfig = "";

		// MX CONFIG
		if (mCurrentOperation == MxFunctions.INSTALL) {
			lMxConfig = formXml("Action", "Install", "APK", Constants.APP_LOCATION
					+ mAppInfo.getApkName());
		} else if (mCurrentOperation == MxFunctions.UPDATE) {
			lMxConfig = formXml("Action", "Upgrade", "APK", Constants.APP_LOCATION
					+ mAppInfo.getApkName());
		} else if (mCurrentOperation == MxFunctions.UNINSTALL) {
			lMxConfig = formXml("Action", "Uninstall", "Package",
					mAppInfo.getBundleId());
		}

		return lMxConfig;
	}

	/**
	 * This method is used to form xml
	 * 
	 * @param pKey1
	 * @param pValue1
	 * @param pKey2
	 * @param pValue2
	 * @return {@link #String}
	 */
	private String formXml(String pKey1, String pValue1, String pKey2,
			String pValue2) {

		// Values are concatenated without escaping. For example, formXml("Action", "Uninstall",
		// "Package", "com.example.app") yields one AppMgr characteristic holding parm
		// name="Action" value="Uninstall" and parm name="Package" value="com.example.app".
		return "<wap-provisioningdoc>"
				+ "<characteristic version=\"4.2\" type=\"AppMgr\">"
				+ "<parm name=\"" + pKey1 + "\" value=\"" + pValue1 + "\" />"
				+ "<parm name=\"" + pKey2 + "\" value=\"" + pValue2 + "\" />"
				+ "</characteristic>" + "</wap-provisioningdoc>";
	}

	/**
	 * This method is used to get Mx Response Status
	 * 
	 * @param pMxResponse
	 * @return {@link #boolean} - True if the response contains no error
	 */
	private boolean getMxResponseStatus(String pMxResponse) {

		// The two error markers make this false, and so do null, an empty string and the TIMEOUT
		// or MX_EXCEPTION markers, which mean the framework did not answer.
		boolean lStatus = pMxResponse != null && !pMxResponse.isEmpty()
				&& !pMxResponse.equals(MX_BINDING_TIME_OUT) && !pMxResponse.equals(MX_EXCEPTION);

		if (lStatus) {
			String characteristic_error = "characteristic-error";
			String param_error = "parm-error";
			if (pMxResponse.contains(characteristic_error)
					|| pMxResponse.contains(param_error)) {
				lStatus = false;
			}
		}
		return lStatus;
	}

	/**
	 * This function is used to get the ParamError
	 * 
	 * @param pMxResponse
	 * @return {@link #String}
	 */
	private String getParamError(String pMxResponse) {

		String lFinalString = "unknown-unknown";
		String lFromString = "parm-error";

		try {
			// Takes the first value after parm-error, skipping the 7 characters of value=", then
			// the first desc after that, skipping desc=". For parm-error name="APK" value="x"
			// desc="bad", this yields x-bad. A missing marker makes substring throw and leaves the
			// default.
			int lIndex = pMxResponse.indexOf(lFromString);
			String lFromError = pMxResponse.substring(lIndex);

			int lValueIndex = lFromError.indexOf("value");
			String lFromValue = lFromError.substring(lValueIndex);
			lFromValue = lFromValue.substring(7);

			int lDescIndex = lFromValue.indexOf("desc");
			String lFromDesc = lFromValue.substring(lDescIndex);
			lFromDesc = lFromDesc.substring(6);

			String lValue = lFromValue.substring(0,
					lFromValue.indexOf("\""));
			String lDesc = lFromDesc
					.substring(0, lFromDesc.indexOf("\""));

			lFinalString = lValue + "-" + lDesc;

		} catch (Exception lException) {
			Log.e(TAG, "EXCEPTION IN GET PARAM ERROR: " + lException.toString());
		}
		return lFinalString;
	}

	/**
	 * This function is used to get the CharacterStringError
	 * 
	 * @param pMxResponse
	 * @return {@link #String} - Final String Value
	 */
	private String getCharacterStringError(String pMxResponse) {

		String lFinalString = "MxRelatedError-unknown";
		String lFromString = "characteristic-error";

		try {
			// Reads the first desc after characteristic-error, skipping its 6 characters. For
			// characteristic-error type="AppMgr" desc="fail", this yields MxRelatedError-fail, and
			// a missing marker leaves the default.
			int lIndex = pMxResponse.indexOf(lFromString);
			String lFromError = pMxResponse.substring(lIndex);

			int lDescIndex = lFromError.indexOf("desc");
			String lFromDesc = lFromError.substring(lDescIndex);
			lFromDesc = lFromDesc.substring(6);

			String lValue = lFromDesc.substring(0,
					lFromDesc.indexOf("\""));

			lFinalString = "MxRelatedError-" + lValue;

		} catch (Exception lException) {
			Log.e(TAG,
					"EXCEPTION IN GET CHARACTER STRING ERROR: "
							+ lException.toString());
		}
		return lFinalString;
	}

	/**
	 * This function is used to get the APK name
	 * 
	 * @param pMxResponse
	 * @return {@link #String} - Final String Value
	 */
	private String getApkName(String pMxResponse) {

		String lFinalString = "";

		if (pMxResponse != null) {
			try {
				// Starts at the first /storage/ and trims from the end. For
				// /storage/x/a.apk"/></characteristic></wap-provisioningdoc>, cutting at the last
				// two < signs leaves /storage/x/a.apk"/>. Cutting at the last / leaves
				// /storage/x/a.apk", and the text after the final / minus its last character gives
				// a.apk. Without /storage/ the result is empty.
				int lIndex = pMxResponse.indexOf("/storage/");
				String lSubString1 = pMxResponse.substring(lIndex);

				int lIndex2 = lSubString1.lastIndexOf("<");
				String lSubString1_1 = lSubString1.substring(0, lIndex2);

				int lIndex3 = lSubString1_1.lastIndexOf("<");
				String lSubString1_2 = lSubString1_1.substring(0, lIndex3);

				int lIndex4 = lSubString1_2.lastIndexOf("/");
				String lSubString1_3 = lSubString1_2.substring(0, lIndex4);

				int lIndex5 = lSubString1_3.lastIndexOf("/");
				lFinalString = lSubString1_3.substring(
						lIndex5 + 1, lSubString1_3.length() - 1);
				Log.d(TAG, "APK NAME::" + lFinalString);
			} catch (Exception lException) {
				Log.e(TAG,
						"EXCEPTION IN GET CHARACTER STRING ERROR: "
								+ lException.toString());
			}
		}
		return lFinalString;
	}

	/**
	 * This function is used to get the current operation
	 * 
	 * @param pMxResponse
	 * @return {@link #String} - Current Operation
	 */
	private String getCurrentOperation(String pMxResponse) {

		String lFinalString = "";

		if (pMxResponse != null) {
			try {
				// With an error present, reads the value attribute that follows the first
				// parm-error. Otherwise it reads the value that follows the first parm, so parm
				// name="Action" value="Install" gives Install.
				if (pMxResponse.contains("parm-error")) {
					String lFromString = "parm-error";
					int lIndex = pMxResponse.indexOf(lFromString);
					String lFromError = pMxResponse.substring(lIndex);

					int lValueIndex = lFromError.indexOf("value");
					String lFromValue = lFromError.substring(lValueIndex);
					lFromValue = lFromValue.substring(7);

					lFinalString = lFromValue.substring(0,
							lFromValue.indexOf("\""));
					Log.d(TAG, "CURRENT OPERATION:" + lFinalString);
				} else {
					String lFromString = "parm";
					int lIndex = pMxResponse.indexOf(lFromString);
					String lFromParm = pMxResponse.substring(lIndex);

					int lValueIndex = lFromParm.indexOf("value");
					String lFromValue = lFromParm.substring(lValueIndex);
					lFromValue = lFromValue.substring(7);

					lFinalString = lFromValue.substring(0,
							lFromValue.indexOf("\""));
					Log.d(TAG, "CURRENT OPERATION:" + lFinalString);
				}
			} catch (Exception lException) {
				Log.e(TAG,
						"EXCEPTION IN GET CHARACTER STRING ERROR: "
								+ lException.toString());
			}
		}
		return lFinalString;
	}

	/**
	 * This function is used to get the Package Name
	 * 
	 * @param pMxResponse
	 * @return {@link #String} - Package Name
	 */
	private String getPackageName(String pMxResponse) {

		String lFinalString = "";

		if (pMxResponse != null) {
			try {
				String lFromString = "Package";
				// Reads the value attribute that follows the first occurrence of Package. For parm
				// name="Package" value="com.example.app", this gives com.example.app, and an empty
				// string when Package is absent.
				int lIndex = pMxResponse.indexOf(lFromString);
				String lFromPackage = pMxResponse.substring(lIndex);

				int lValueIndex = lFromPackage.indexOf("value");
				String lFromValue = lFromPackage.substring(lValueIndex);
				lFromValue = lFromValue.substring(7);

				lFinalString = lFromValue.substring(0,
						lFromValue.indexOf("\""));
				Log.d(TAG, "PACKAGE NAME:" + lFinalString);
			} catch (Exception lException) {
				Log.e(TAG,
						"EXCEPTION IN GET CHARACTER STRING ERROR: "
								+ lException.toString());
			}
		}
		return lFinalString;
	}

	/**
	 * This method is used to get Application Information for Mx Service
	 * 
	 * @param pApkName
	 * @return {@link #AppInfo} - Application Information
	 */
	private AppInfo getAppInfo(String pApkName) {

		AppInfo lAppInfo = null;

		// Scans the pending list for an equal APK name, removes the match so each response
		// consumes one pending entry, and returns null when nothing matches, including the empty
		// name from getApkName. Every entry needs a non-null APK name because equals is called on
		// it.
		if (pApkName != null && mAppInfoList != null && !mAppInfoList.isEmpty()) {
			for (int i = 0; i < mAppInfoList.size(); i++) {
				if (mAppInfoList.get(i).getApkName().equals(pApkName)) {
					// APK NAME, SO FOUND THE CORRECT APP INFO OBJECT
					lAppInfo = mAppInfoList.get(i);
					mAppInfoList.remove(i);
				}
			}
		}
		return lAppInfo;
	}

	/**
	 * This function is used to get Mx Response information
	 * 
	 * @param pStatus
	 * @param pMxResponse
	 * @return Map<String, String> - Map of Mx Response Information with status
	 */
	private Map<String, String> getMxResponseInfo(boolean pStatus,
			String pMxResponse) {

		// Success gives an empty map. A failure maps characteristic-error and/or parm-error to the
		// parsed strings, for example parm-error to x-bad.
		Map<String, String> lMxResponse = new HashMap<String, String>();
		String characteristic_error = "characteristic-error";
		String param_error = "parm-error";

		if (!pStatus) {
			// Error
			if (pMxResponse != null && pMxResponse.contains(characteristic_error)) {
				lMxResponse.put(characteristic_error,
						getCharacterStringError(pMxResponse));
			}
			if (pMxResponse != null && pMxResponse.contains(param_error)) {
				lMxResponse.put(param_error, getParamError(pMxResponse));
			}
			Log.d(TAG, "MX RESPONSE:" + lMxResponse.toString());
		}
		return lMxResponse;
	}

	/**
	 * Class: Mx Service Task
	 */
	private class MXServiceTask extends AsyncTask<String, Integer, String> {

		/** The operation and the request this task was made for. */
		private final MxFunctions mOperation = mCurrentOperation;
		private final AppInfo mRequest = mAppInfo;

		/**
		 * Runs on the main thread and dispatches on the task's own operation; mAGManager must
		 * already be connected for the callbacks below to be reached.
		 */
		@Override
		protected void onPostExecute(String pMxResponse) {

			super.onPostExecute(pMxResponse);

			getCurrentOperation(pMxResponse);

			// Handle the MX QRY output here
			boolean status = getMxResponseStatus(pMxResponse);// returns the status of the mxservice
			// Install and update look up the pending AppInfo by the APK name found in the
			// response, or by the task's own request when the response names none.
			AppInfo lAppInfo = getAppInfo(getApkName(pMxResponse));
			if (lAppInfo == null && mRequest != null)
				lAppInfo = getAppInfo(mRequest.getApkName());
			if (mOperation == MxFunctions.INSTALL) {

				if (status) {
					// Successful in call.
					mAGManager.onInstallComplete(true,
							lAppInfo,
							getMxResponseInfo(true, pMxResponse));
				} else {
					// ERROR
					mAGManager.onInstallComplete(false,
							lAppInfo,
							getMxResponseInfo(false, pMxResponse));
				}

			} else if (mOperation == MxFunctions.UPDATE) {

				if (status) {
					// Successful in call.
					mAGManager.onUpdateComplete(true,
							lAppInfo,
							getMxResponseInfo(true, pMxResponse));
				} else {
					// ERROR
					mAGManager.onUpdateComplete(false,
							lAppInfo,
							getMxResponseInfo(false, pMxResponse));
				}

			} else if (mOperation == MxFunctions.UNINSTALL) {

				if (status) {
					// Successful in call.
					getPackageName(pMxResponse);
					// Uninstall reports the most recent request's AppInfo rather than one matched
					// from the response.
					mAGManager.onUninstallComplete(true,mAppInfo,
							getMxResponseInfo(true, pMxResponse));
				} else {
					// ERROR
					mAGManager.onUninstallComplete(false, mAppInfo,
							getMxResponseInfo(false, pMxResponse));
				}

			}
			// Unbinds MX once no pending AppInfo remains, so the next request goes through
			// bindAidlMxFrameworkService again.
			if (mAppInfoList != null && mAppInfoList.isEmpty())
				unBind();

			Log.d(TAG, "RESPONSE FROM MX SERVICE: " + pMxResponse);
		}

		@Override
		protected String doInBackground(String... pInputXml) {

			// While the framework is not connected, this polls every 500 ms while mTryCount runs
			// from 0 to 20, which is 21 checks or about 10.5 seconds. It calls processXML as soon
			// as the service is there, and returns the TIMEOUT marker if it never comes.
			String lMxResponse = "";
			try {
				if (mMxFrameworkService == null) {
					while (mTryCount <= TRY_LIMIT) {
						mTryCount++;
						try {
							Thread.sleep(500L);
						} catch (InterruptedException lException) {
							Log.e(TAG,
									"EXCEPTION IN MX SERVICE ASYNC TASK: "
											+ lException.toString());
						}

						if (mMxFrameworkService != null) {
							lMxResponse = mMxFrameworkService.processXML(pInputXml[0]);
							break;// break out of the while loop
						}
					}

					if (mMxFrameworkService == null) {
						// MX Timed out
						mTryCount = 0;
						Log.e(TAG,"TIMEOUT OCCURRED WHILE BINDING TO MX SERVICE, PLEASE CHECK IF MX HAS STARTED.");
						lMxResponse = MX_BINDING_TIME_OUT;
					}
				} else {

					// processXML is a call into another service, which is why it runs here on the
					// background thread; any exception from it returns MX_EXCEPTION.
					lMxResponse = mMxFrameworkService.processXML(pInputXml[0]);
					Log.i(TAG, "MX SERVICE QUERY RESULT: " + lMxResponse);
				}
			} catch (Exception lException) {
				Log.e(TAG,
						"EXCEPTION IN MX SERVICE ASYNC TASK: "
								+ lException.toString());
				return MX_EXCEPTION;
			}
			return lMxResponse;
		}
	}
}
