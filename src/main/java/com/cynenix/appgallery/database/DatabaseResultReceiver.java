/*
 * Carries DatabaseManagerIntentService's results back to the receiver that asked for them, on the
 * handler the receiver was created with.
 */
package com.cynenix.appgallery.database;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver that hands each result to the Receiver set on it; results with none set are dropped.
 */
public class DatabaseResultReceiver extends ResultReceiver {

    private Receiver mReceiver;

    public DatabaseResultReceiver(Handler pHandler) {
        super(pHandler);
    }

    public void setReceiver(Receiver pReceiver) {
        mReceiver = pReceiver;
    }

    public interface Receiver {
        void onReceiveResult(int pResultCode, Bundle pResultData);
    }

    @Override
    protected void onReceiveResult(int pResultCode, Bundle pResultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(pResultCode, pResultData);
        }
    }
}
