package com.cydelor.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.melnetor.util.HttpUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Blocking network helpers of the ad SDK. Failures are not logged through Logger.error, which
 * would start an error report that comes back here.
 */
public class NetworkUtils {

    /**
     * GET through the app's HttpUtil (which honours its server setting); the body, or null.
     */
    public static String get(Context context, String url, Map<String, String> headers, Map<String, String> params) {
        return HttpUtil.get(url, headers, params);
    }

    /** Downloads and decodes an image; null on failure. */
    public static Bitmap downloadBitmap(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w("AdSdk", "download failed: " + url, e);
            return null;
        }
    }
}
