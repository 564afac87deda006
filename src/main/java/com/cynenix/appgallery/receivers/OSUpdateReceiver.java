/*
 * Reacts to system-update broadcasts by first making sure the AGManager service is running and
 * taking its binder if one is available. It then handles two actions. A verify-result broadcast
 * carrying a status posts a notification, asks the service to show OS updates and shows a toast. A
 * recovery broadcast is only logged. Any exception inside onReceive is caught and logged, so a
 * failure never leaves the receiver.
 */
package com.cynenix.appgallery.receivers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.cynenix.appgallery.managers.AGManager;

public class OSUpdateReceiver extends BroadcastReceiver {

	private final String TAG = OSUpdateReceiver.class.getSimpleName();

	private AGManager mAGManager = null;
	private Context mContext;

	private static final String VERIFY_UPDATE_PACKAGE = "com.symbol.intent.action.VERIFY_UPDATE_PACKAGE";
	private static final String VERIFY_PACKAGE = "com.symbol.intent.action.VERIFY_PACKAGE";
	private static final String VERIFY_RESULT = "com.symbol.intent.action.VERIFY_RESULT";
	private static final String UPDATE_PACKAGE = "com.symbol.intent.action.UPDATE_PACKAGE";
	private static final String EXEC_CMD = "com.symbol.intent.action.EXEC_CMD";
	private static final String RECOVERY = "com.symbol.intent.RECOVERY";
	private static final String EXTRA_CMD = "cmd";
	private static final String EXTRA_FILE = "file";
	private static final String EXTRA_STATUS = "status";
	private static final String EXTRA_DETAILS = "details";

	public OSUpdateReceiver() {
	}

	public OSUpdateReceiver(Context pContext) {
		this.mContext = pContext;
	}

	@Override
	public void onReceive(Context pContext, Intent intent) {
		Log.i(TAG, "ON RECEIVE.");
		try {
			// startService is asynchronous, so the service may not exist yet when peekService runs
			// just below.
			if (!isAGManagerServiceRunning(pContext)) {
				// Start AG Manager if it isn't running yet
				Intent lIntent = new Intent(pContext, AGManager.class);
				pContext.startService(lIntent);
				Log.i(TAG, "START AG MANAGER SERVICE.");
			}
			// peekService neither starts nor binds the service and returns a binder only if it is
			// already bound. mAGManager can therefore stay null, and every use of it is
			// null-checked.
			IBinder binder = peekService(pContext, new Intent(pContext, AGManager.class));
			if (binder != null) {
				// This assumes AGManager binds with an AGManagerBinder. Any other binder type
				// throws a ClassCastException, which the outer catch logs.
				mAGManager = ((AGManager.AGManagerBinder) binder).getService();
			}
			if (intent != null) {
				if (intent.getAction() != null) {
					if (intent.getAction().equals(VERIFY_RESULT)) {
						Log.i(TAG, "RECEIVED VERIFY RESULT INTENT." + intent.toString());
						if (intent.hasExtra(EXTRA_STATUS)) {
							String extra = intent.getStringExtra(EXTRA_STATUS);
							Log.d(TAG, "VERIFY RESULT STATUS: " + extra);
							// The notification and showOSUpdates depend only on the status extra
							// being present, not on its value.
							showNotification(pContext, "System Update Available", "You have a new system update!");
							if (mAGManager != null) {
								mAGManager.showOSUpdates();
							}
							Toast.makeText(pContext, "Verify Result: " + extra, Toast.LENGTH_LONG).show();
						}
						else {
							Toast.makeText(pContext, "Unknown Verify Result", Toast.LENGTH_LONG).show();
						}
						if (intent.hasExtra(EXTRA_DETAILS)) {
							String extra = intent.getStringExtra(EXTRA_DETAILS);
							Log.d(TAG, "VERIFY RESULT DETAILS: " + extra);
						}
					}
					else if (intent.getAction().equals(RECOVERY)) {
						Log.d(TAG, "RECEIVED RECOVERY INTENT.");
						if (intent.hasExtra(EXTRA_STATUS)) {
							String extra = intent.getStringExtra(EXTRA_STATUS);
							Log.d(TAG, "RECOVERY STATUS: " + extra);
						}
						if (intent.hasExtra(EXTRA_DETAILS)) {
							String extra = intent.getStringExtra(EXTRA_DETAILS);
							Log.d(TAG, "RECOVERY DETAILS: " + extra);
						}
					}
				}
			}
		}
		catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Check whether the AG Manager Service is running
	 * @param pContext Context of current activity
	 * @return boolean: true if service is running, false otherwise
     */
	protected boolean isAGManagerServiceRunning(Context pContext) {
		ActivityManager aManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and each entry's fully qualified class
		// name is compared with AGManager's.
		for (ActivityManager.RunningServiceInfo service : aManager.getRunningServices(Integer.MAX_VALUE)) {
			if (AGManager.class.getName().equals(service.service.getClassName())) {
				return true;
			}
			Log.i(TAG, "AG MANAGER SERVICE ALREADY RUNNING.");
		}
		return false;
	}

	protected void showNotification(Context pContext, String pHeader, String pMessage) {
		// The vibrate array follows Android's wait, on, off, on pattern in milliseconds, and the
		// light blinks red one second on and one second off.
		Notification.Builder nb = new Notification.Builder(pContext)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(pHeader)
				.setContentText(pMessage)
				.setLights(Color.RED, 1000, 1000)
				.setVibrate(new long[]{0, 400, 250, 400})
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		NotificationManager nm = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id of 1 means a later notification replaces the earlier one instead of stacking.
		nm.notify(1, nb.build());
	}
}
