/*
 * Implements MxInterface by passing each install, update and uninstall request on, unchanged, to
 * the MxService singleton fetched for the given context at construction.
 */
package com.cynenix.appgallery.managers;

import android.content.Context;

import com.cynenix.appgallery.interfaces.MxInterface;
import com.cynenix.appgallery.mx.MxService;

public class MxManager implements MxInterface {
    private MxService mMxService = null;
    private final String TAG = MxManager.class.getSimpleName();

    public MxManager(Context pContext)
    {
        // Fetched once, so all three operations go to this same instance.
        mMxService = MxService.getInstance(pContext);
    }

    @Override
    public void onInstallApplication(AppInfo pAppInfo) {
        mMxService.onInstallApplication(pAppInfo);
    }

    @Override
    public void onUpdateApplication(AppInfo pAppInfo) {
        mMxService.onUpdateApplication(pAppInfo);
    }

    @Override
    public void onUninstallApplication(AppInfo pAppInfo) {
        mMxService.onUninstallApplication(pAppInfo);
    }
}
