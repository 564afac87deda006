/*
 * Gives the app one Volley ImageLoader whose cache keeps decoded bitmaps in memory and, compressed,
 * in a disk cache folder of bounded size. init must run before getImageLoader returns a loader; a
 * call before it returns null.
 */
package com.cynenix.appgallery.networkmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Singleton owner of the image loader and its memory and disk caches.
 */
public class ImageCacheManager implements ImageLoader.ImageCache {
    private static final String TAG = ImageCacheManager.class.getSimpleName();

    private static ImageCacheManager mInstance;

    private ImageLoader mImageLoader;
    private LruCache<String, Bitmap> mMemoryCache;
    private File mDiskCacheDir;
    private long mDiskCacheSize;
    private Bitmap.CompressFormat mCompressFormat;
    private int mCompressQuality;

    public static synchronized ImageCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImageCacheManager();
        }
        return mInstance;
    }

    /**
     * @param pUniqueName     names the disk cache folder under the app's cache directory
     * @param pCacheSize      the disk cache's size in bytes; the oldest files go past it
     * @param pCompressFormat the format bitmaps are written to disk in
     * @param pQuality        the compression quality for that format
     */
    public void init(Context pContext, String pUniqueName, int pCacheSize, Bitmap.CompressFormat pCompressFormat, int pQuality) {
        mDiskCacheDir = new File(pContext.getCacheDir(), pUniqueName.replaceAll("[^A-Za-z0-9._-]", "_"));
        mDiskCacheDir.mkdirs();
        mDiskCacheSize = pCacheSize;
        mCompressFormat = pCompressFormat;
        mCompressQuality = pQuality;
        // An eighth of the heap for decoded bitmaps, counted in kilobytes.
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String pKey, Bitmap pBitmap) {
                return pBitmap.getByteCount() / 1024;
            }
        };
        mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), this);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public Bitmap getBitmap(String pUrl) {
        Bitmap lBitmap = mMemoryCache.get(pUrl);
        if (lBitmap == null) {
            File lFile = diskFile(pUrl);
            if (lFile.exists()) {
                lBitmap = BitmapFactory.decodeFile(lFile.getPath());
                if (lBitmap != null) {
                    lFile.setLastModified(System.currentTimeMillis());
                    mMemoryCache.put(pUrl, lBitmap);
                }
            }
        }
        return lBitmap;
    }

    @Override
    public void putBitmap(String pUrl, Bitmap pBitmap) {
        mMemoryCache.put(pUrl, pBitmap);
        try (FileOutputStream lOut = new FileOutputStream(diskFile(pUrl))) {
            pBitmap.compress(mCompressFormat, mCompressQuality, lOut);
        } catch (IOException e) {
            Log.e(TAG, "Unable to write the image to the disk cache: " + e.getMessage());
        }
        trimDiskCache();
    }

    private File diskFile(String pUrl) {
        return new File(mDiskCacheDir, Integer.toHexString(pUrl.hashCode()));
    }

    /**
     * Deletes the least recently used files until the folder fits the disk cache size.
     */
    private void trimDiskCache() {
        File[] lFiles = mDiskCacheDir.listFiles();
        if (lFiles == null) {
            return;
        }
        long lTotal = 0;
        for (File lFile : lFiles) {
            lTotal += lFile.length();
        }
        Arrays.sort(lFiles, new Comparator<File>() {
            @Override
            public int compare(File pFirst, File pSecond) {
                return Long.compare(pFirst.lastModified(), pSecond.lastModified());
            }
        });
        for (int i = 0; i < lFiles.length && lTotal > mDiskCacheSize; i++) {
            lTotal -= lFiles[i].length();
            lFiles[i].delete();
        }
    }
}
