/*
 * Wraps the imported IMxFrameworkService for MxNamespace: setMxService stores the binder given on
 * connection, and processMxXml forwards XML only while that reference is non-null.
 */
package com.cynenix.appgallery.mxbinding;

import android.os.IBinder;
import android.os.RemoteException;

import com.motorolasolutions.emdk.mxframework.IMxFrameworkService;

public class MxNamespaceMotorolaSolutions extends MxNamespace {

    // A global reference to the MX framework service
    private IMxFrameworkService mMxFrameworkService = null;

    public MxNamespaceMotorolaSolutions() {
        // Splits into pp1 "com", an empty pp2 and pp3 "emdk.mxframework", so a package matches
        // when it starts with "com" and ends with "emdk.mxframework".
        super("MXMS-MotoBranded", "com......emdk.mxframework"); // 6 dots
    }
    public boolean isMxServiceConnected() { return mMxFrameworkService != null; }
    public String processMxXml(String xmlSubmit) throws RemoteException {
        return isMxServiceConnected() ? mMxFrameworkService.processXML(xmlSubmit) : null;
    }
    public void clearMxService() { mMxFrameworkService = null; }
    public void setMxService(IBinder service) { mMxFrameworkService = IMxFrameworkService.Stub.asInterface(service); }

    
}
