/*
 * Binds to an MxFramework service and submits XML requests to it, leaving the concrete binder
 * interface to subclasses. init finds the service component by package pattern and requests a
 * binding. When the service connects, the binding's callbacks reach onServiceConnected, which
 * stores the binder through setMxService. Until then isMxServiceConnected is false, and submitXml
 * returns null without sending anything. term unbinds after a successful init.
 */
package com.cynenix.appgallery.mx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public abstract class MxNamespace {

	private String packagePattern;
	/** for logging */
	protected String TAG = "MxNamespace";

	/**
	 * Set only after bindService succeeds and cleared by term, so term never unbinds a connection
	 * that this object did not bind.
	 */
	protected boolean m_inited = false;
	/**
	 * Starts null and is returned unchanged by getSubmitError; it is protected, so subclasses can
	 * set it.
	 */
	protected String m_submitError = null;

	/**
	 * @param tag        : tag used for logging
	 * @param pkgPattern : package pattern used to look up the MxFramework service
	 */
	public MxNamespace(String tag, String pkgPattern) {
		TAG = tag;
		packagePattern = pkgPattern;
	}

	/**
	 * Get error description that occurs when MxMS submits XML.
	 * 
	 * @return error description
	 */
	public String getSubmitError() {
		return m_submitError;
	}

	/**
	 * Init current MX namespace: look for service and bind it to activity
	 * 
	 * @param context : Context to use
	 * @param pMxFrameworkServiceConnection : Service connection to bind results to
	 */
	public boolean init(Context context, ServiceConnection pMxFrameworkServiceConnection) {
		Log.d(TAG, "init");
		boolean ok = false;
		Intent bindServiceIntent = new Intent();
		// A null result is treated as meaning no MxFramework service matches packagePattern, and
		// init then returns false without binding.
		ComponentName mxComponent = SymbolBrand.Namespace.getComponentName(context, packagePattern, "MxFrameworkService");
		if (mxComponent == null) {
			// No MxFramework service matches the package pattern
			Log.d(TAG, "MX component not found");
		} else {
			Log.d(TAG, "MX component found = " + mxComponent.getShortClassName());
			bindServiceIntent.setComponent(mxComponent);
			// A true result only means the bind request was accepted; the binder arrives later
			// through onServiceConnected, so the service may not be usable yet.
			ok = context.bindService(bindServiceIntent, pMxFrameworkServiceConnection, Context.BIND_AUTO_CREATE);
			if (!ok) {
				Log.d(TAG, "Binding failed");
			} else {
				Log.d(TAG, "Binding successful");
				// The chained assignment sets both the return value and m_inited to true.
				ok = m_inited = true;
			}
		}
		return ok;
	}

	/**
	 * Free up current MX namespace: release service
	 * 
	 * @param context : Context to use
	 * @param pMxFrameworkServiceConnection : Service connection to unbind
	 */
	public boolean term(Context context, ServiceConnection pMxFrameworkServiceConnection) {
		Log.d(TAG, "term");
		boolean ok = false;

		// Unbinds whenever init bound, also before the connection arrives or after it is lost.
		if (m_inited) {
			Log.d(TAG, "Unbinding from Mx framework service");
			context.unbindService(pMxFrameworkServiceConnection);
			m_inited = false;
			ok = true;
		}
		return ok;
	}

	/**
	 * Called when service was connected to activity
	 * 
	 * @param className : Name of the component
	 * @param service   : Service binder
	 */
	public boolean onServiceConnected(ComponentName className, IBinder service) {
		Log.d(TAG, "onServiceConnected");
		boolean ok = true;

		// The result is decided by whether the subclass managed to turn the binder into its
		// interface, which is checked through isMxServiceConnected.
		setMxService(service);
		if (isMxServiceConnected()) {
			Log.d(TAG, "Mx framework service is connected");
		} else {
			Log.d(TAG, "Mx framework service is not connected");
			ok = false;
		}

		return ok;
	}

	/**
	 * Called when service was disconnected from activity
	 * 
	 * @param className : Name of the component
	 */
	public boolean onServiceDisconnected(ComponentName className) {
		Log.d(TAG, "onServiceDisconnected");

		// m_inited stays true, so after a disconnect submitXml returns null until a new connection
		// arrives, while term still unbinds.
		clearMxService();

		return true;
	}

	/**
	 * Submits given xml to service, waits for reply and returns it
	 * 
	 * @param xmlReq : xml request to submit
	 * 
	 * @return Reply xml
	 */
	public String submitXml(String xmlReq) {
		Log.d(TAG, "submitXml");
		String xmlRsp = null;

		if (isMxServiceConnected()) {
			Log.d(TAG, "Mx framework service is connected");

			try {
				Log.d(TAG, "Submitted xml = " + xmlReq);
				// A RemoteException is caught and kept for getSubmitError, and the caller gets
				// null.
				xmlRsp = processMxXml(xmlReq);
				Log.d(TAG, "Result xml = " + xmlRsp);
			} catch (RemoteException e) {
				e.printStackTrace();
				m_submitError = e.toString();
			}
		} else {
			Log.d(TAG, "Mx framework service is not connected");
		}

		return xmlRsp;
	}

	public abstract boolean isMxServiceConnected();

	public abstract String processMxXml(String xmlReq) throws RemoteException;

	public abstract void clearMxService();

	public abstract void setMxService(IBinder service);
}
