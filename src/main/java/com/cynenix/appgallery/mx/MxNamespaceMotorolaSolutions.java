/*
 * Connects the base class to the MxFramework interface from the com.motorolasolutions package,
 * passing its own log tag and package pattern.
 */
package com.cynenix.appgallery.mx;

import android.os.IBinder;
import android.os.RemoteException;

import com.motorolasolutions.emdk.mxframework.IMxFrameworkService;

public class MxNamespaceMotorolaSolutions extends MxNamespace {

	/**
	 * Null until setMxService runs; whether it is null is the only test of being connected.
	 */
	private IMxFrameworkService mMxFrameworkService = null;

	/**
	 * Implementation namespace for Motorola Solutions named version of MxFramework
	 */
	public MxNamespaceMotorolaSolutions() {
		super(
				"MXMS-MotoBranded",
				"com......emdk.mxframework"
		);
	}

	@Override
	public boolean isMxServiceConnected() {
		return (mMxFrameworkService != null);
	}
	
	@Override
	public String processMxXml(String xmlReq) throws RemoteException {
		String xmlRsp = null;
	
		if (isMxServiceConnected()) {
			// Remote call; a RemoteException propagates to submitXml, which catches it.
			xmlRsp = mMxFrameworkService.processXML(xmlReq);
		}
		
		return xmlRsp;
	}

	@Override
	public void clearMxService() {
		mMxFrameworkService = null;
	}

	@Override
	public void setMxService(IBinder service) {
		// The standard AIDL asInterface returns null for a null binder, which leaves this
		// namespace disconnected.
		mMxFrameworkService = IMxFrameworkService.Stub.asInterface(service);
	}

}
