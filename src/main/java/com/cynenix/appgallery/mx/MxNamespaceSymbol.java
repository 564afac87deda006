/*
 * Connects the base class to the com.symbol.mxmf MxFramework interface, passing its own log tag
 * and package pattern.
 */
package com.cynenix.appgallery.mx;

import android.os.IBinder;
import android.os.RemoteException;

public class MxNamespaceSymbol extends MxNamespace {

	/**
	 * Fully qualified interface type; it stays null until setMxService runs, and being null means
	 * not connected.
	 */
	private com.symbol.mxmf.IMxFrameworkService mMxFrameworkService = null;

	/**
	 * Implementation namespace for Symbol named version of MxFramework
	 */
	public MxNamespaceSymbol() {
		super(
				"MXMS-SymbolBranded",
				"com......symbol.mxmf"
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
			// A RemoteException from this remote call reaches submitXml, which catches it and
			// returns null.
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
		// A null binder yields null from the standard asInterface, so the namespace stays
		// disconnected.
		mMxFrameworkService = com.symbol.mxmf.IMxFrameworkService.Stub.asInterface(service);
	}

}
