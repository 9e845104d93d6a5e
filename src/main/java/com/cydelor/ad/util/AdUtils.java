/*
 * Static helpers for the ad code: reading the app's version, loading the ad configuration from a
 * bundled asset or from a SharedPreferences cache, saving a fetched configuration into that cache,
 * and checking connectivity. The three config methods are synchronized on the class, so a save
 * never interleaves with a load. Both loaders pass the same JSON text to AdConfig, so a string
 * stored by saveConfig rebuilds the config that ConfigRequest produced.
 */
package com.cydelor.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cydelor.ad.AdConfig;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdUtils {

    /**
     * Swallows every Throwable from close, so cleanup in a finally block cannot replace the
     * exception already in flight.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
        }
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            // If the package lookup fails, the stack trace is printed and 0 is returned.
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = null;
        PackageManager pm = context.getPackageManager();
        try {
            // Returns null when the package lookup fails.
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static synchronized AdConfig loadConfigFromAssets(Context context) {
        InputStream in = null;
        InputStreamReader r = null;
        AdConfig config = null;
        try {
            in = context.getAssets().open("AdConfig.json");
            // Reads the asset in 512-character chunks using the platform default charset. A
            // missing asset throws IOException, which leads to a null return.
            r = new InputStreamReader(in);
            char[] cbuf = new char[512];
            int len = 0;
            StringBuilder sb = new StringBuilder();
            while ((len = r.read(cbuf)) > 0) {
                sb.append(cbuf, 0, len);
            }
            if (TextUtils.isEmpty(sb.toString())) {
                // An empty asset returns null here, and the finally block still closes both
                // streams.
                return null;
            }
            Logger.logJsonData("Assert", sb.toString());
            config = new AdConfig(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(r);
            closeQuietly(in);
        }
        return config;
    }


    /** Load ad config from cache. */
    public static synchronized AdConfig loadCachedConfig(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The "AdConfig" file name and the "json" key must match
        // saveConfig.
        SharedPreferences sp = context.getSharedPreferences("AdConfig", 0);
        String json = sp.getString("json", null);
        if (!TextUtils.isEmpty(json)) {
            Logger.logJsonData("Cache", json);
            return new AdConfig(json);
        } else {
            return null;
        }
    }

    /** Save ad config to cache. */
    public static synchronized  void saveConfig(Context context, String result) {
        if (!TextUtils.isEmpty(result)) {
            SharedPreferences sp = context.getSharedPreferences("AdConfig", 0);
            // apply writes to disk in the background, but the in-memory preferences hold the new
            // value at once, so an immediate loadCachedConfig already returns it.
            sp.edit().putString("json", result).apply();
        }
    }

    public static boolean isNetworkConnected(final Context aContext) {
        boolean connected = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] allNetworks = connectivity.getAllNetworkInfo();
                if (allNetworks != null) {
                    for (int i = 0; i < allNetworks.length; i++) {
                        // Returns true as soon as any network reports CONNECTED, and any exception
                        // counts as not connected.
                        if (allNetworks[i].getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            connected = false;
        }
        return connected;
    }

}
