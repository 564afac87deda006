/*
 * Same adapter over the com.symbol.mxmf IMxFrameworkService; SymbolBrand.MXMS.init tries this
 * class only after the MxNamespaceMotorolaSolutions binding fails.
 */
package com.cynenix.appgallery.mxbinding;

import android.os.IBinder;
import android.os.RemoteException;

import com.symbol.mxmf.IMxFrameworkService;

public class MxNamespaceSymbol extends MxNamespace {
    
    // A global reference to the MX framework service
    private IMxFrameworkService mMxFrameworkService = null;

    public MxNamespaceSymbol() {
        // Splits into pp1 "com", an empty pp2 and pp3 "symbol.mxmf", so a package matches when it
        // starts with "com" and ends with "symbol.mxmf".
        super("MXMS-SymbolBranded", "com......symbol.mxmf"); // 6 dots
    }
    public boolean isMxServiceConnected() { return mMxFrameworkService != null; }
    public String processMxXml(String xmlSubmit) throws RemoteException {
        return isMxServiceConnected() ? mMxFrameworkService.processXML(xmlSubmit) : null;
    }
    public void clearMxService() { mMxFrameworkService = null; }
    public void setMxService(IBinder service) { mMxFrameworkService = IMxFrameworkService.Stub.asInterface(service); }

}
