/*
 * Runs a waterfall of interstitial sources for one numeric ad id. The first load gates on the
 * active config, records the show period and fetches the ordered source list or its defaults;
 * loadLevel then tries slot 0, and each adapter's failure moves on to the next slot until one
 * loads or the list ends with No fill. Adapters come from InterstitialAdFactory, are kept per slot
 * and are handed back by destroy. show and isReady act on currentAd, the last adapter tried.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdConfig;
import com.cydelor.ad.AdManager;
import com.cydelor.ad.util.Logger;
import com.cydelor.ad.util.AdUtils;

public class InterstitialAdLoader implements Ad2 {
    /**
     * Fetched once and kept; ads holds the adapter for each slot at the same index, made on first
     * use.
     */
    private AdConfig.AdInfo adConfigs[] = null;
    private InterstitialAdBase ads[] = null;
    private InterstitialAdBase currentAd = null;

    private int adId;
    private Context context;

    private InterstitialAdListener2 listener;

    public InterstitialAdLoader(Context context, int adId) {
        this.context = context;
        this.adId = adId;
    }

    public void setListener(InterstitialAdListener2 adListener) {
        this.listener = adListener;
    }

    public void load() {
        // A negative id, like the missing network below, ends load with no callback at all.
        if (adId < 0) {
            return;
        }

        if (!AdUtils.isNetworkConnected(context)) {
            Logger.verbose("network is not connected,stop request !");
            return;
        }

        // Gating and lookup run only while adConfigs is unset, so later loads reuse the list and
        // skip canShowAd.
        if (adConfigs == null) {
            // A refusal returns before adConfigs is set, so the next load asks again.
            if(AdManager.getInstance().getActiveConfig() != null && !AdManager.getInstance().getActiveConfig().canShowAd(context,adId)){
                return;
            }
            if(AdManager.getInstance().getActiveConfig() != null) {
                AdManager.getInstance().getActiveConfig().saveShowPeriod(context, adId);
            }
            adConfigs = AdManager.getInstance().getAdInfos(adId);
            // An empty list falls back to the default sources for the same id.
            if(adConfigs == null || adConfigs.length < 1){
                adConfigs = AdManager.getInstance().getDefaultAdInfos(adId);
            }
            if (adConfigs == null || adConfigs.length < 1) {
                if (listener != null) {
                    listener.onAdFailed("Ad Config error.");
                }
                return;
            }
            ads = new InterstitialAdBase[adConfigs.length];
        }
        // Every load restarts at slot 0, even after an earlier one succeeded further down.
        loadLevel(adConfigs,0);
    }

    //广告等级加载
    private void loadLevel(final AdConfig.AdInfo adInfos[], final int level) {
        // With three sources all failing, levels 0, 1 and 2 fail in turn and level 3 reports No
        // fill.
        if (level >= adInfos.length) {
            if (listener != null) {
                listener.onAdFailed("No fill.");
            }
            return;
        }

        Logger.verbose("%d InterstitialAds loadAd level %d", adId, level);
        if (adInfos[level] == null) {
            loadLevel(adConfigs, level + 1);
        } else {
            if (ads[level] == null) {
                Logger.verbose("%d InterstitialAdFactory.make: %s", adId, adInfos[level].toString());
                ads[level] = InterstitialAdFactory.getOrCreate(this.context, adInfos[level]);
            }

            // The factory returns null for an unknown type or too old a platform; the slot stays
            // null, so each load asks again and skips it.
            if (ads[level] == null) {
                Logger.verbose("%d InterstitialAdFactory.make index : %d error : %s", adId, level, "unknown type");
                loadLevel(adConfigs, level + 1);
            } else {
                // A fresh relay per attempt captures level; its onAdFailed recurses to level + 1,
                // which is what walks the list.
                ads[level].setListener(new InterstitialAdListener2() {
                    @Override
                    public void onAdLoaded() {
                        onLevelLoaded(level);
                    }

                    @Override
                    public void onAdFailed(String error) {
                        Logger.verbose("%d Interstitial loadAd %d, onError %s", adId, level, error);
                        loadLevel(adConfigs, level + 1);
                    }

                    @Override
                    public void onAdShown() {
                        Logger.verbose("adID : %d Interstitial shown index: %d", adId, level);
                        if (listener != null) {
                            listener.onAdShown();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        Logger.verbose("adID : %d Interstitial click index: %d", adId, level);
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        Logger.verbose("adID : %d Interstitial dismiss index: %d", adId, level);
                        if(listener!=null){
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        if (listener != null) {
                            listener.onAdImpression();
                        }
                    }
                });
                // Set before loading finishes, so show and isReady may reach an ad still loading.
                currentAd = ads[level];
                ads[level].load();
            }

        }
    }

    private void onLevelLoaded(int level) {
        Logger.verbose("adID : %d Interstitial loaded index : %d ", adId, level);
        currentAd = ads[level];
        if(listener!=null) {
            listener.onAdLoaded();
        }
    }

    public boolean show(){
        return currentAd != null && currentAd.show();
    }

    public boolean isReady(){
        if(currentAd == null){
            return false;
        }
        return currentAd.isReady();
    }

    /**
     * Releases every slot to the factory, which ignores null ones; the array keeps its references.
     */
    public void destroy() {
        Logger.verbose("adID : %d Interstitial destroy ",adId);
        if (ads != null) {
            for (InterstitialAdBase each : ads) {
                InterstitialAdFactory.release(each);
            }
        }
    }
}
