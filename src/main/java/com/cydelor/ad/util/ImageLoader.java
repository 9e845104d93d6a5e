/*
 * Shows remote images in ImageViews. loadImage first tries the process-wide BitmapDiskCache on the
 * calling thread. On a miss it starts one background download per URL, stores the result in the
 * cache, and posts it back to the main thread. pendingViews ties each download to the view that
 * should receive it, so when a view is reused or several requests share a URL, only the newest
 * view gets the image. loadImage must be called on the main thread, since it touches views and
 * pendingViews without locking.
 */
package com.cydelor.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

    private static class PendingView {
        ImageView view;
    }

    /**
     * Keyed by URL, one entry per download under way; used on the main thread only.
     */
    private static Map<String, PendingView> pendingViews = new HashMap<>();

    /**
     * One disk cache for the process, so that its entry count and size add up across calls.
     */
    private static BitmapDiskCache diskCache;
    private static File diskCacheDir;

    public static void loadImage(final ImageView view, final String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        Context context = view.getContext();
        // The view now shows this URL, so a download still under way for another one skips it.
        for (PendingView pending : pendingViews.values()) {
            if (pending.view == view) {
                pending.view = null;
            }
        }
        // The cache lookup reads and decodes a file on the calling thread.
        Bitmap bitmap = loadCachedBitmap(context, url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            if (pendingViews.get(url) != null) {
                // A download for this URL is already running, so no second thread starts and the
                // waiting view is switched to this one.
                pendingViews.get(url).view = view;
            } else {
                final PendingView pending = new PendingView();
                pending.view = view;
                pendingViews.put(url, pending);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = fetchBitmap(view.getContext(), url);
                        // Posts back to the main thread, since views may be changed only on
                        // their UI thread; the newest view waiting for this URL gets the image.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The entry is removed before the image is set, so a later
                                // loadImage for the URL starts afresh or hits the cache the worker
                                // has just filled.
                                pendingViews.remove(url);
                                if (bitmap != null && pending.view != null) {
                                    pending.view.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    public static Bitmap fetchBitmap(Context context, String url) {
        Bitmap bitmap = null;
        if (context != null && context.getCacheDir() != null) {
            // cacheDir/ad/ is the only directory used here and in loadCachedBitmap, so openCache
            // keeps reusing one instance.
            File file = new File(context.getCacheDir().getAbsolutePath() + "/ad/");
            BitmapDiskCache cache = openCache(context, file);
            // The download runs even when the cache could not be opened; the bitmap is then
            // returned but not stored.
            bitmap = NetworkUtils.downloadBitmap(url);
            if (bitmap != null) {
                // put in cache
                if (cache != null) {
                    cache.put(cacheKey(url), bitmap);
                }
            }
        }
        return bitmap;
    }

    public static Bitmap loadCachedBitmap(Context context, String url) {
        Bitmap bitmap = null;
        if (context != null && context.getCacheDir() != null) {
            File file = new File(context.getCacheDir().getAbsolutePath() + "/ad/");
            BitmapDiskCache cache = openCache(context, file);
            if (cache != null) {
                bitmap = cache.get(cacheKey(url));
            } else {
                Logger.error("CachedBitmapFactory openCachefile:%s ", file);
                // In debug mode Logger.assertTrue throws; otherwise it only logs.
                Logger.assertTrue(false);
            }
            if (bitmap != null) {
                Logger.verbose("decodeBitmapCache :%s", url);
            }
        }
        return bitmap;
    }

    private static synchronized BitmapDiskCache openCache(Context context, File file) {
        // Reopens when no cache exists yet or the directory differs. If open returned null, the
        // next call tries again.
        if (diskCache == null || !file.equals(diskCacheDir)) {
            diskCache = BitmapDiskCache.open(context, file, 5 * 1024 * 1024);
            diskCacheDir = file;
        }
        return diskCache;
    }

    private static String cacheKey(String url) {
        String key = null;
        if (TextUtils.isEmpty(url)) {
            key = null;
        } else {
            // Keeps the last 100 characters, so a 130-character URL becomes characters 30 through
            // 129. URLs sharing their last 100 characters map to one entry.
            if (url.length() > 100) {
                key = url.substring(url.length() - 100, url.length());
            } else {
                key = url;
            }
        }
        return key;
    }

}
