/*
 * The host's part of the device that Robolectric does not play by itself, for the start and the
 * tests: AGManager is created once and its binder handed to every bindService caller (with
 * HostApplication), and the MX framework stand-in's to its bindService callers, with the device's
 * package manager behind it (InstalledPackages); started services are run (AGManager's onStartCommand, an IntentService's
 * onHandleIntent); started activities are launched; the paused main looper is idled until the
 * app's posted work, its AsyncTasks, its own threads and its Volley requests are done, and only then
 * ends the downloads that DeviceDownloads has fetched. It also starts the stand-in server when nothing
 * answers at server_url.
 */
package com.cynenix.appgallery.start;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.networkmanager.RequestManager;
import com.cynenix.appgallery.utils.Helper;
import com.symbol.mxmf.MxFrameworkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import server.AppGalleryServer;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private static final long SETTLE_MILLIS = 20000;
    private static final long TIME_STEP_MILLIS = 100;
    private static final int TIME_STEPS = 10;

    private final Application mApplication;
    private final ShadowApplication mShadowApplication;
    private final ServiceController<AGManager> mAGManager;
    private final AtomicInteger mRequestsInFlight = new AtomicInteger();
    private final Map<Activity, ActivityController<? extends Activity>> mActivities = new HashMap<>();
    private int mStartId;

    private Host() {
        mApplication = RuntimeEnvironment.getApplication();
        // The stand-in server at server_url: started here when nothing answers there, and then
        // given back the state of its data file, so that each run starts from the same data.
        AppGalleryServer.ensureRunning(Uri.parse(Helper.getConfigValue(mApplication, "server_url")).getPort());
        AppGalleryServer.reset();
        mShadowApplication = shadowOf(mApplication);
        // The device's user allowed storage when the app asked for it (BaseActivity).
        mShadowApplication.grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on Android, unbinding does not call the connection's onServiceDisconnected.
        mShadowApplication.setUnbindServiceCallsOnServiceDisconnected(false);
        // The device's MX framework, with this device's package manager behind it.
        MxFrameworkService.setDevice(new InstalledPackages());
        ComponentName lMx = new ComponentName("com.symbol.mxmf", "com.symbol.mxmf.MxFrameworkService");
        mShadowApplication.setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(lMx), lMx, new MxFrameworkService().onBind(null));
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

    /** Starts the activity that the intent names, as Android would, and lets its work run. */
    public Activity launch(Intent pIntent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> lClass = (Class<? extends Activity>) Class.forName(pIntent.getComponent().getClassName());
            ActivityController<? extends Activity> lController = Robolectric.buildActivity(lClass, pIntent).setup();
            mActivities.put(lController.get(), lController);
            settle();
            return lController.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity for " + pIntent, e);
        }
    }

    /** The user leaves the screen (another screen, or home): Android pauses and stops it. */
    public void leave(Activity pActivity) {
        mActivities.get(pActivity).pause().stop();
        settle();
    }

    /** The user comes back to the screen: Android restarts and resumes it. */
    public void comeBack(Activity pActivity) {
        mActivities.get(pActivity).restart().resume();
        settle();
    }

    /** Starts the activity that the app last asked for. */
    public Activity launchNext() {
        Intent lIntent = mShadowApplication.getNextStartedActivity();
        if (lIntent == null) {
            throw new IllegalStateException("The app started no activity");
        }
        return launch(lIntent);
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
     * waiting, no due task on the main looper, no Volley request or download in flight, no AsyncTask
     * running or waiting and none of the app's own threads running; then the fetched downloads end.
     * Then a little time passes, as on a device, for short delays such as the image loader's
     * batching; longer delays wait until a caller lets the time pass.
     */
    public void settle() {
        long lDeadline = System.currentTimeMillis() + SETTLE_MILLIS;
        int lTimeSteps = 0;
        while (true) {
            boolean lRan = runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (lRan || busy()) {
                if (System.currentTimeMillis() > lDeadline) {
                    throw new IllegalStateException("The app did not settle in " + SETTLE_MILLIS + " ms");
                }
                if (!lRan) {
                    sleep(10);
                }
            } else if (DeviceDownloads.finish()) {
                // The fetched downloads end only now that the app has nothing left to do, as a
                // device's end well after the app has recorded their ids.
                continue;
            } else if (lTimeSteps++ == TIME_STEPS) {
                return;
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TIME_STEP_MILLIS));
                if (!busy() && !DeviceDownloads.finish()) {
                    return;
                }
            }
        }
    }

    /** Lets the time pass for the app, on its clock and its threads' (such as a user waiting). */
    public void pass(Duration pTime) {
        sleep(pTime.toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(pTime);
        settle();
    }

    private boolean busy() {
        ThreadPoolExecutor lBackground = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return mRequestsInFlight.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()
                || lBackground.getActiveCount() > 0 || !lBackground.getQueue().isEmpty() || asyncTasksWaiting()
                || mShadowApplication.peekNextStartedService() != null || DeviceDownloads.busy() || appThreadsRunning();
    }

    /** AsyncTask.execute's tasks, run one after another: one handed on or still queued. */
    private static boolean asyncTasksWaiting() {
        synchronized (AsyncTask.SERIAL_EXECUTOR) {
            Queue<?> lTasks = ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mTasks");
            return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null || !lTasks.isEmpty();
        }
    }

    /** The app's own plain threads (new Thread(runnable)), such as its pauses before a database write. */
    private static boolean appThreadsRunning() {
        for (StackTraceElement[] lStack : Thread.getAllStackTraces().values()) {
            int lBottom = lStack.length - 1;
            while (lBottom >= 0 && lStack[lBottom].getClassName().equals(Thread.class.getName())) {
                lBottom--;
            }
            if (lBottom >= 0 && lBottom < lStack.length - 1 && lStack[lBottom].getClassName().startsWith("com.cynenix.appgallery.")
                    && !lStack[lBottom].getClassName().startsWith(Host.class.getPackage().getName())) {
                return true;
            }
        }
        return false;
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
