package com.cydelor.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking network helpers of the ad SDK. Failures are logged with Log only: Logger.error would
 * start an error report, which comes back here.
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return AdUtils.isNetworkConnected(context);
    }

    public static String get(Context context, String url) {
        return get(context, url, null, null);
    }

    /**
     * GET with optional request headers and extra query parameters; returns the body, or null on
     * failure. When the system property "app.server" is set (the app's server setting), the request
     * goes to that origin with the same path and query.
     */
    public static String get(Context context, String url, Map<String, String> headers, Map<String, String> params) {
        try {
            if (params != null) {
                StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
                for (Map.Entry<String, String> param : params.entrySet()) {
                    sb.append(param.getKey()).append('=').append(java.net.URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
                }
                url = sb.toString();
            }
            byte[] body = read(serverUrl(url), headers);
            return body == null ? null : new String(body, "UTF-8");
        } catch (Exception e) {
            Log.w("AdSdk", "get failed: " + url, e);
            return null;
        }
    }

    /** Downloads and decodes an image; null on failure. */
    public static Bitmap downloadBitmap(String url) {
        try {
            byte[] body = read(url, null);
            return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
        } catch (Exception e) {
            Log.w("AdSdk", "download failed: " + url, e);
            return null;
        }
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("app.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    private static byte[] read(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
