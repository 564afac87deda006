/*
 * The device's DownloadManager, as Android's works, for the start and the tests (a Robolectric
 * shadow, robolectric.properties): each enqueued request gets the next id from 1 and is fetched
 * from its URL on a thread of its own; queries report its status and sizes while it runs (the
 * total is -1 until known, as on a device). A fetched download ends when the host calls finish(),
 * once the app has nothing left to do (Host.settle): it is written into its destination and
 * ACTION_DOWNLOAD_COMPLETE is sent with its id, successful or failed. A removed download stops,
 * leaves no file and is no longer reported. hold() keeps downloads halfway until release().
 * DeviceRequest puts a request's public destination where Android does for this app.
 */
package com.cynenix.appgallery.start;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@Implements(DownloadManager.class)
public class DeviceDownloads {
    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, Download> sDownloads = new ConcurrentSkipListMap<>();
    private static final Queue<Download> sFetched = new ConcurrentLinkedQueue<>();
    private static final AtomicInteger sRunning = new AtomicInteger();
    private static final AtomicInteger sParked = new AtomicInteger();
    private static volatile boolean sHeld;

    private static final class Download {
        final long mId;
        final Uri mUri;
        final File mFile;
        volatile int mStatus = DownloadManager.STATUS_PENDING;
        volatile long mTotal = -1;
        volatile long mSoFar;
        volatile boolean mRemoved;
        volatile ByteArrayOutputStream mData;

        Download(long pId, Uri pUri, File pFile) {
            mId = pId;
            mUri = pUri;
            mFile = pFile;
        }
    }

    /** Downloads running and not held halfway. */
    static boolean busy() {
        return sRunning.get() > sParked.get();
    }

    /** Keeps the downloads halfway from now on until release(). */
    public static void hold() {
        sHeld = true;
    }

    public static void release() {
        synchronized (sRunning) {
            sHeld = false;
            // No longer held from here on, also while their threads wait to run again.
            sParked.set(0);
            sRunning.notifyAll();
        }
    }

    /** Ends the fetched downloads, on the main thread; false when none was fetched. */
    static boolean finish() {
        boolean lFinished = false;
        for (Download lDownload; (lDownload = sFetched.poll()) != null; lFinished = true) {
            int lStatus = DownloadManager.STATUS_FAILED;
            if (lDownload.mData != null && !lDownload.mRemoved) {
                try (FileOutputStream lOut = new FileOutputStream(lDownload.mFile)) {
                    lDownload.mData.writeTo(lOut);
                    lDownload.mSoFar = lDownload.mData.size();
                    lStatus = DownloadManager.STATUS_SUCCESSFUL;
                } catch (IOException e) {
                    lStatus = DownloadManager.STATUS_FAILED;
                }
            }
            lDownload.mStatus = lStatus;
            if (!lDownload.mRemoved) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, lDownload.mId));
            }
        }
        return lFinished;
    }

    /** A request's public destination as Android makes it for an app with legacy storage (targetSdk 23). */
    @Implements(DownloadManager.Request.class)
    public static class DeviceRequest extends ShadowRequest {
        @RealObject
        private DownloadManager.Request mRequest;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String pDirType, String pSubPath) {
            setDestinationFromBase(Environment.getExternalStoragePublicDirectory(pDirType), pSubPath);
            return mRequest;
        }
    }

    @Implementation
    protected long enqueue(DownloadManager.Request pRequest) {
        ShadowRequest lRequest = Shadow.extract(pRequest);
        Download lDownload = new Download(sNextId.getAndIncrement(), lRequest.getUri(), new File(lRequest.getDestination().getPath()));
        sDownloads.put(lDownload.mId, lDownload);
        sRunning.incrementAndGet();
        new Thread(() -> fetch(lDownload), "download-" + lDownload.mId).start();
        return lDownload.mId;
    }

    @Implementation
    protected int remove(long... pIds) {
        int lRemoved = 0;
        for (long lId : pIds) {
            Download lDownload = sDownloads.remove(lId);
            if (lDownload != null) {
                lDownload.mRemoved = true;
                lDownload.mFile.delete();
                lRemoved++;
            }
        }
        return lRemoved;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query pQuery) {
        long[] lIds = ReflectionHelpers.getField(pQuery, "mIds");
        MatrixCursor lCursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI});
        for (Download lDownload : sDownloads.values()) {
            if (lIds == null || java.util.Arrays.stream(lIds).anyMatch(pId -> pId == lDownload.mId)) {
                lCursor.addRow(new Object[]{lDownload.mId, lDownload.mStatus, lDownload.mTotal, lDownload.mSoFar,
                        lDownload.mUri.toString(), Uri.fromFile(lDownload.mFile).toString()});
            }
        }
        return lCursor;
    }

    @Implementation
    protected Uri getUriForDownloadedFile(long pId) {
        Download lDownload = sDownloads.get(pId);
        return lDownload != null && lDownload.mStatus == DownloadManager.STATUS_SUCCESSFUL ? Uri.fromFile(lDownload.mFile) : null;
    }

    private static void fetch(Download pDownload) {
        try {
            HttpURLConnection lConnection = (HttpURLConnection) new URL(pDownload.mUri.toString()).openConnection();
            if (lConnection.getResponseCode() == 200) {
                ByteArrayOutputStream lData = new ByteArrayOutputStream();
                try (InputStream lIn = lConnection.getInputStream()) {
                    byte[] lBuffer = new byte[8192];
                    for (int lRead; (lRead = lIn.read(lBuffer)) > 0; ) {
                        lData.write(lBuffer, 0, lRead);
                    }
                }
                pDownload.mTotal = lData.size();
                pDownload.mSoFar = lData.size() / 2;
                pDownload.mStatus = DownloadManager.STATUS_RUNNING;
                waitWhileHeld();
                pDownload.mData = lData;
            }
        } catch (IOException e) {
            // Not fetched: finish() reports it failed.
        }
        // Handed to finish() before it stops counting as running, so that the host never misses it.
        sFetched.add(pDownload);
        sRunning.decrementAndGet();
    }

    private static void waitWhileHeld() {
        try {
            synchronized (sRunning) {
                if (sHeld) {
                    sParked.incrementAndGet();
                    while (sHeld) {
                        sRunning.wait();
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
