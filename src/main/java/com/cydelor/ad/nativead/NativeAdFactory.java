/*
 * Builds native ad adapters from an AdConfig.AdInfo and caches each one under that config, so a
 * later request for an equal config gets the same adapter, which may already hold a loaded ad. A
 * background thread, started when the class is initialised, calls cleanExpired once a second.
 * cleanExpired, create and release all hold the class lock, so only one of them touches the map at
 * a time. release marks a cached adapter as used or destroys an uncached one, and expiry removes
 * the entry, destroying the adapter only if it is marked used.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Build;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NativeAdFactory {

    /**
     * One cache slot: the adapter built for a config, the time it expires, and the used flag that
     * decides whether expiry destroys the adapter.
     */
    private static class CacheEntry {
        /**the config info, map key*/
        AdConfig.AdInfo config;
        NativeAdBase adapter;
        /**
         * Absolute time in milliseconds, set once at creation; cache hits do not extend it.
         */
        long expireTime;
        boolean used;
    }

    /**
     * Keyed by the AdInfo itself, so lookups depend on AdInfo's equals and hashCode.
     */
    private static HashMap<AdConfig.AdInfo, CacheEntry> cache = new HashMap<>();

    static {
        //start expiration checking thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Polls once a second; an interrupt is printed and the loop goes on, so
                        // the thread never ends.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    NativeAdFactory.cleanExpired();
                }
            }
        }).start();
    }

    private synchronized static void cleanExpired() {
        // Keys are collected first and removed afterwards, because removing from a HashMap while
        // iterating its entrySet would throw ConcurrentModificationException.
        for (AdConfig.AdInfo key: collectExpired()) {
            CacheEntry entry = cache.get(key);
            // Entries not marked used are removed without destroying their adapter.
            if (entry.used) {
                entry.adapter.destroy();
            }
            cache.remove(key);
        }
    }

    private static ArrayList<AdConfig.AdInfo> collectExpired() {
        ArrayList<AdConfig.AdInfo> result = new ArrayList<AdConfig.AdInfo>();
        for (Map.Entry<AdConfig.AdInfo, CacheEntry> entry: cache.entrySet()) {
            // Example: an entry created at time t with cacheCount 30 has expireTime t+30000, so it
            // is collected on the first check after 30 seconds.
            if (entry.getValue().expireTime < System.currentTimeMillis()) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public synchronized static NativeAdBase create(Context context, AdConfig.AdInfo config) {
        NativeAdBase result = null;

        // A cache hit returns the same adapter instance, which may already hold a loaded ad; it is
        // in use again, so expiry no longer destroys it.
        if (cache.containsKey(config)) {
            Logger.verbose("NativeAdFactory.make: cache hit");
            result = cache.get(config).adapter;
            cache.get(config).used = false;
        } else {
            //create new native ad
            switch (config.getType()) {
                case 2:
                    result = new FacebookNativeAd(context, config.getAdvertiseKey());
                    break;
                case 9:
                    result = new GoogleNativeAd(context, config.getAdvertiseKey());
                    break;
                case 10:
                    result = new CloudMobiNativeAd(context, config.getAdvertiseKey());
                    break;
                case 7:
                    result = new AltamobNativeAd(context, config.getAdvertiseKey());
                    break;
                case 17:
                    // Type 17 only builds a MoPubNativeAd on API level 16 or above; otherwise null
                    // is returned and nothing is cached, and the loader treats the level as an
                    // unknown type.
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        result = new MoPubNativeAd(context, config.getAdvertiseKey());
                        break;
                    }
                    return result;
                case 25:
                    result = new UfotoNativeAd(context, config.getAdvertiseKey());
                    break;
                default:
                    //unknown ad type
                    Logger.error("Unknown native ad type: %d", config.getType());
                    // Unknown types also return null without a cache entry.
                    Logger.assertTrue(false);
                    return result;
            }

            CacheEntry entry = new CacheEntry();
            entry.adapter = result;
            entry.config = config;
            // getCacheCount is taken as seconds; a value of 0 makes the entry expire on the next
            // check.
            entry.expireTime = System.currentTimeMillis() + config.getCacheCount() * 1000;
            entry.used = false;
            cache.put(config, entry);
        }

        return result;
    }

    public synchronized static void release(NativeAdBase adapter) {
        if (adapter == null) return;

        // Matching goes through the cached adapter's equals, not through reference identity.
        CacheEntry entry = findEntry(adapter);
        if (entry == null) {
            //not in cache
            adapter.destroy();
        } else {
            // A cached adapter is not destroyed here; marking it used lets cleanExpired destroy it
            // once its entry expires.
            entry.used = true;
        }
    }

    private static CacheEntry findEntry(NativeAdBase adapter) {
        for (Map.Entry<AdConfig.AdInfo, CacheEntry> entry: cache.entrySet()) {
            if (entry.getValue().adapter.equals(adapter)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
