package com.cydelor.ad.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.melnetor.util.HttpUtil;
import com.melnetor.util.NetUtil;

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
        // Blocks until the response arrives, so callers must be off the main thread.
        return HttpUtil.get(url, headers, params);
    }

    /** Downloads and decodes an image; null on failure. */
    public static Bitmap downloadBitmap(String url) {
        // Also blocking; null covers both a failed download and an image that cannot be decoded.
        return NetUtil.downloadBitmap(url);
    }
}
