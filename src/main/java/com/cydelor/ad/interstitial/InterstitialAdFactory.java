package com.cydelor.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InterstitialAdFactory {
    /**
     * One cached ad for a config entry. pendingDestroy marks an ad whose owner has released it.
     */
    private static class CacheEntry {
        InterstitialAdBase ad;
        AdConfig.AdInfo adUnit;
        long expireTime;
        boolean pendingDestroy;
    }

    /**
     * Keyed by AdInfo, so an ad released by one caller serves the next that asks with an equal
     * AdInfo. Every access is synchronized on the class.
     */
    private static HashMap<AdConfig.AdInfo, CacheEntry> cache
            = new HashMap<AdConfig.AdInfo, CacheEntry>();

    static {
        // Background thread that checks the cache for expired entries once per second for the life
        // of the process.
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    destroyExpired();
                }
            }
        }).start();
    }

    /**
     * Expired entries are always removed, but only released ones are destroyed; an unreleased ad
     * stays usable by its current holder.
     */
    private synchronized static void destroyExpired() {
        // Keys are collected first so the map is not modified while it is being iterated.
        ArrayList<AdConfig.AdInfo> expired = findExpired();
        for (AdConfig.AdInfo adUnit : expired) {
            CacheEntry entry = cache.get(adUnit);
            if (entry.pendingDestroy) {
                entry.ad.destroy();
            }
            cache.remove(adUnit);
        }
    }

    private static ArrayList<AdConfig.AdInfo> findExpired() {
        ArrayList<AdConfig.AdInfo> result = new ArrayList<AdConfig.AdInfo>();
        for (Map.Entry<AdConfig.AdInfo, CacheEntry> each : cache.entrySet()) {
            CacheEntry entry = each.getValue();
            if (entry.expireTime < System.currentTimeMillis()) {
                result.add(each.getKey());
            }
        }
        return result;
    }

    /**
     * Returns the cached ad for an equal AdInfo once its holder has released it, or builds a new
     * one; an ad still held is not shared, since each holder sets its own listener on it. Returns
     * null when the type is unknown or the platform is too old.
     */
    public static synchronized InterstitialAdBase getOrCreate(Context context, AdConfig.AdInfo adInfo) {
        if (cache.containsKey(adInfo) && cache.get(adInfo).pendingDestroy) {
            Logger.verbose("InterstitialAdFactory.make: cache hit");
            // held again, so expiry no longer destroys it
            cache.get(adInfo).pendingDestroy = false;
            return cache.get(adInfo).ad;
        }

        InterstitialAdBase ad = null;

        switch (adInfo.getType()) {
            case 18:
                ad=new FacebookInterstitialAd(context, adInfo.getAdvertiseKey());
                break;
            case 19:
                ad=new AdmobInterstitialAd(context, adInfo.getAdvertiseKey());
                break;
            case 20:
                // This type needs an Activity; any other Context type fails this cast.
                ad=new MopubInterstitialAd((Activity)context, adInfo.getAdvertiseKey());
                break;
            case 22:
                // This type is only created on API level 16 and above; below that the caller gets
                // null and moves on.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    ad=new CloudmobiInterstitialAd(context, adInfo.getAdvertiseKey());
                } else {
                    return null;
                }
                break;
            default:
                Logger.error("Unknown Interstitial ad type: %d", adInfo.getType());
                Logger.assertTrue(false);
                return null;
        }

        // An ad made beside one still held stays out of the cache; its release destroys it.
        if (cache.containsKey(adInfo)) {
            return ad;
        }
        // insert into cache
        CacheEntry entry = new CacheEntry();
        entry.ad = ad;
        entry.adUnit = adInfo;
        // getCacheCount is read as seconds: a value of 30 keeps the entry for 30,000 ms from now.
        entry.expireTime = System.currentTimeMillis() + adInfo.getCacheCount() * 1000;
        entry.pendingDestroy = false;
        cache.put(adInfo, entry);
        return ad;
    }

    /**
     * Ads still in the cache are only marked here and are destroyed later by the expiry thread.
     * Ads not in the cache are destroyed at once.
     */
    public static synchronized void release(InterstitialAdBase ad) {
        if (ad == null) {
            return;
        }

        CacheEntry entry = findEntry(ad);
        if (entry == null) {
            ad.destroy();
            return;
        }

        entry.pendingDestroy = true;
    }

    private static CacheEntry findEntry(InterstitialAdBase ad) {
        for (Map.Entry<AdConfig.AdInfo, CacheEntry> each : cache.entrySet()) {
            // Search by the ad object itself, since the caller holds the ad rather than its
            // AdInfo.
            if (each.getValue().ad.equals(ad)) {
                return each.getValue();
            }
        }

        return null;
    }
}
