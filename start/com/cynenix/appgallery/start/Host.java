/*
 * The host's part of the device that Robolectric does not play by itself, for the start and the
 * tests: AGManager is created once and its binder handed to every bindService caller (with
 * HostApplication); started services are run (AGManager's onStartCommand, an IntentService's
 * onHandleIntent); the paused main looper is idled until the app's posted work and its Volley
 * requests are done.
 */
package com.cynenix.appgallery.start;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.networkmanager.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private static final long SETTLE_MILLIS = 20000;

    private final Application mApplication;
    private final ShadowApplication mShadowApplication;
    private final ServiceController<AGManager> mAGManager;
    private final AtomicInteger mRequestsInFlight = new AtomicInteger();
    private int mStartId;

    private Host() {
        mApplication = RuntimeEnvironment.getApplication();
        mShadowApplication = shadowOf(mApplication);
        // HostApplication made the service object when the app first bound to it; Android creates it.
        mAGManager = ServiceController.of(((HostApplication) mApplication).agManager(),
                new Intent(mApplication, AGManager.class)).create();
        count(AGApplication.getInstance().getRequestQueue());
        count(RequestManager.getRequestQueue());
    }

    /** Plays the host for the application Robolectric has created, and lets its start-up work run. */
    public static Host start() {
        Host lHost = new Host();
        lHost.settle();
        return lHost;
    }

    public AGManager agManager() {
        return mAGManager.get();
    }

    private void count(RequestQueue pQueue) {
        pQueue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> pRequest, int pEvent) {
                if (pEvent == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    mRequestsInFlight.incrementAndGet();
                } else if (pEvent == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    mRequestsInFlight.decrementAndGet();
                }
            }
        });
    }

    /**
     * Runs started services and the main looper until nothing is left to do: no started service
     * waiting, no due task on the main looper and no Volley request in flight.
     */
    public void settle() {
        long lDeadline = System.currentTimeMillis() + SETTLE_MILLIS;
        while (true) {
            boolean lRan = runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (!lRan && mRequestsInFlight.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()
                    && mShadowApplication.peekNextStartedService() == null) {
                return;
            }
            if (System.currentTimeMillis() > lDeadline) {
                throw new IllegalStateException("The app did not settle in " + SETTLE_MILLIS + " ms");
            }
            if (!lRan) {
                sleep(10);
            }
        }
    }

    private boolean runStartedServices() {
        boolean lRan = false;
        Intent lIntent;
        while ((lIntent = mShadowApplication.getNextStartedService()) != null) {
            lRan = true;
            runService(lIntent);
        }
        return lRan;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent pIntent) {
        try {
            Class<? extends Service> lClass = (Class<? extends Service>) Class.forName(pIntent.getComponent().getClassName());
            if (lClass == AGManager.class) {
                mAGManager.withIntent(pIntent).startCommand(0, ++mStartId);
            } else if (IntentService.class.isAssignableFrom(lClass)) {
                // The worker thread's part, run here in order.
                ServiceController<? extends Service> lController = Robolectric.buildService(lClass, pIntent).create();
                Method lHandle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                lHandle.setAccessible(true);
                lHandle.invoke(lController.get(), pIntent);
                lController.destroy();
            } else {
                Robolectric.buildService(lClass, pIntent).create().startCommand(0, ++mStartId);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to run the service for " + pIntent, e);
        }
    }

    private static void sleep(long pMillis) {
        try {
            Thread.sleep(pMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
