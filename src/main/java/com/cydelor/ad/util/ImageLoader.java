package com.cydelor.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads ad images into views from a shared disk cache, downloading on a background thread when
 * they are absent.
 */
public class ImageLoader {

    private static class PendingView {
        ImageView view;
    }

    /**
     * Keyed by URL; loadImage only reads and updates this map and never adds to it.
     */
    private static Map<String, PendingView> pendingViews = new HashMap<>();

    public static void loadImage(final ImageView view, final String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        Context context = view.getContext();
        Bitmap bitmap = loadCachedBitmap(context, url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            // An existing pending entry gets the newest view and no new download starts.
            if (pendingViews.get(url) != null) {
                pendingViews.get(url).view = view;
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = fetchBitmap(view.getContext(), url);
                        // Posts back to the view's thread, since views may be changed only on
                        // their UI thread.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Downloads the image and stores it in the cache; returns null without a context or cache
     * directory.
     */
    public static Bitmap fetchBitmap(Context context, String url) {
        Bitmap bitmap = null;
        if (context != null && context.getCacheDir() != null) {
            File file = new File(context.getCacheDir().getAbsolutePath() + "/ad/");
            // Each call opens a new cache object, so sizes and LRU order are not shared between
            // calls.
            BitmapDiskCache cache = BitmapDiskCache.open(context, file, 5 * 1024 * 1024);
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
            BitmapDiskCache cache = BitmapDiskCache.open(context, file, 5 * 1024 * 1024);
            if (cache != null) {
                bitmap = cache.get(cacheKey(url));
            } else {
                Logger.error("CachedBitmapFactory openCachefile:%s ", file);
                // Throws when debug logging is on and only logs otherwise.
                Logger.assertTrue(false);
            }
            if (bitmap != null) {
                Logger.verbose("decodeBitmapCache :%s", url);
            }
        }
        return bitmap;
    }

    private static String cacheKey(String urls) {
        String key = null;
        if (TextUtils.isEmpty(urls)) {
            key = null;
        } else {
            // Long URLs keep only their last 100 characters, so two URLs with the same tail share
            // one cache entry.
            if (urls.length() > 100) {
                key = urls.substring(urls.length() - 100, urls.length());
            } else {
                key = urls;
            }
        }
        return key;
    }

}
