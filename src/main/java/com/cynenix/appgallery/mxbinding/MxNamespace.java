package com.cynenix.appgallery.mxbinding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Base for one branded MX framework binding. This class owns the bind and unbind lifecycle; each
 * subclass owns its typed service reference through setMxService and clearMxService.
 */
public abstract class MxNamespace {
    
    protected String TAG = "MxNamespace";
    private String packagePattern;

    protected boolean m_inited;
    protected String m_submitError;
    
    public MxNamespace(String tag, String pkgPattern) {
        m_inited = false;
        m_submitError = null;
        TAG = tag;
        packagePattern = pkgPattern;
    }
    
    // Returns the last error that occurred during the submit operation
    public String getSubmitError() { return m_submitError; }
    
    // Called to initiate binding with MXMF
    public boolean init(Context context, ServiceConnection pMxFrameworkServiceConnection) {
        boolean success = false;

        Log.d(TAG, "init");

        Intent bindServiceIntent = new Intent();

        // Picks the first installed package matching packagePattern. The service is named package
        // + ".MxFrameworkService", unless that package has a launch activity, whose component is
        // used instead.
        ComponentName mxComponent = SymbolBrand.Namespace.getComponentName(context, packagePattern, "MxFrameworkService");
        if (mxComponent == null) {
            Log.d(TAG, "MX component not found");
        }
        else {
            Log.d(TAG, "MX component found = " + mxComponent.getShortClassName());
            bindServiceIntent.setComponent(mxComponent);
            // A true return only means the bind request was accepted. The service reference is set
            // later in onServiceConnected, so isMxServiceConnected can still be false right after
            // init succeeds.
            if (!context.bindService(bindServiceIntent, pMxFrameworkServiceConnection, Context.BIND_AUTO_CREATE)) {
                Log.d(TAG, "Binding failed");
            }
            else {
                Log.d(TAG, "Binding successful");
                m_inited = true;
                success = m_inited;
            }
        }

        return success;
    }
    
    // Called to tear down binding with MXMF.
    public boolean term(Context context, ServiceConnection pMxFrameworkServiceConnection) {
        boolean success = false;
        Log.d(TAG, "term");
        // Unbinds whenever init bound, connected yet or not; otherwise it returns false.
        if (m_inited) {
            Log.d(TAG, "Unbinding from Mx framework service");
            context.unbindService(pMxFrameworkServiceConnection);
            m_inited = false;
            success = true;
        }
        return success;
        
    }
    
    // To be called from the "onServiceConnected" callback method provided as part of 
    // ServiceConnection passed when "init" was called.
    public boolean onServiceConnected(ComponentName className, IBinder service) {
        boolean success = false;
        Log.d(TAG, "onServiceConnected");
        setMxService(service);
        if (isMxServiceConnected()) {
            Log.d(TAG, "Mx framework service is connected");
            success = true;
        }
        else {
            Log.d(TAG, "Mx framework service is not connected");
        }
        return success;
    }
    
    // To be called from the "onServiceDisconnected" callback method provided as part of 
    // ServiceConnection passed when "init" was called.
    public boolean onServiceDisconnected(ComponentName className) {
        Log.d(TAG, "onServiceDisconnected");
        clearMxService();
        return true;
    }
    
    // Submit the passed in Mx XML data to Mx for processing
    public String submitXml(String xmlSubmit) {
        String xmlResult = null;
        Log.d(TAG, "submitXml");
        // Returns null both when the service is not connected and when the remote call throws.
        if (isMxServiceConnected()) {
            Log.d(TAG, "Mx framework service is connected");
            try {
                Log.d(TAG, "Submitted xml = " + xmlSubmit);
                xmlResult = processMxXml(xmlSubmit);
                Log.d(TAG, "Result xml = " + xmlResult);
            } catch (RemoteException e) {
                e.printStackTrace();
                m_submitError = e.toString();
            }
        }
        else {
            Log.d(TAG, "Mx framework service is not connected");
        }
        return xmlResult;
    }
    
    // To be overridden to publish whether the MX service is connected to the external world
    abstract public boolean isMxServiceConnected();
    
    // To be overridden to communicate the passed-in XML data to MX and return the XML result obtained
    abstract public String processMxXml(String xmlSubmit) throws RemoteException;
    
    // To be overridden to reset a global reference to the MX service
    abstract public void clearMxService();
    
    // To be overridden to set a global MX service reference from the passed in MX service object
    abstract public void setMxService(IBinder service);
}
