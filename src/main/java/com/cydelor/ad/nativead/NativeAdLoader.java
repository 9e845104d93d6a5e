/*
 * Runs a waterfall over the ad sources configured for one ad id. loadAd fetches the AdInfo list
 * once, then loadLevel tries each level in order, building adapters through NativeAdFactory and
 * moving on whenever one fails or cannot be built. The first level that loads becomes loadedAd, is
 * rendered into the bound views if renderAd was called, and is reported to the listener. configs
 * and the matching adapters array persist across loads, so a later loadAd reuses adapters that are
 * still ready, and destroy hands them back to the factory.
 */
package com.cydelor.ad.nativead;

import android.content.Context;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdConfig;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdListener2;
import com.cydelor.ad.AdManager;
import com.cydelor.ad.util.Logger;
import com.cydelor.ad.util.AdUtils;

public class NativeAdLoader implements Ad2 {
    private Context context = null;
    private int adId = -1;
    private AdListener2 listener = null;
    private AdConfig.AdInfo[] configs = null;
    /**
     * Same length and indexes as configs; a slot stays null until its level is first tried.
     */
    private NativeAdBase[] adapters = null;
    /**
     * The adapter from the most recent successful load; null while a load is running or after
     * every level failed.
     */
    private NativeAdBase loadedAd = null;
    private NativeAdRenderer renderer = null;

    public NativeAdLoader(Context context, int id) {
        this.context = context;
        this.adId = id;
    }

    public void setListener(AdListener2 serviceListener) {
        this.listener = serviceListener;
    }

    /**
     * Binds the ad views; renders at once if an ad is already loaded, otherwise when the next ad loads.
     */
    public void renderAd(NativeViewBinder adViewBinder) {
        Logger.verbose("%d NativeAd renderAd", this.adId);
        // Replaces any earlier binder, so only the latest one is rendered into.
        this.renderer = new NativeAdRenderer(adViewBinder);
        if (this.loadedAd != null) {
            this.renderer.render(this.loadedAd);
        }
    }

    public void loadAd() {
        // With no network the method returns early and no callback is made.
        if (!AdUtils.isNetworkConnected(this.context)) {
            Logger.verbose("network is not connected,stop request !");
            return;
        }

        Logger.verbose("%d NativeAd loadAd start", this.adId);
        // Clears the previous result, and the renderer if it showed that ad, so a new load never
        // renders into views bound for the last ad; views bound before any ad loaded keep it.
        if (this.loadedAd != null) {
            this.renderer = null;
        }
        this.loadedAd = null;
        if (this.configs == null) {
            // The show check and saveShowPeriod only run on the first load, while configs is still
            // null; later loads skip them.
            if (AdManager.getInstance().getActiveConfig() != null && !AdManager.getInstance().getActiveConfig().canShowAd(this.context, this.adId)) {
                return;
            }
            if (AdManager.getInstance().getActiveConfig() != null) {
                AdManager.getInstance().getActiveConfig().saveShowPeriod(this.context, this.adId);
            }
            this.configs = AdManager.getInstance().getAdInfos(this.adId);
            if (this.configs == null || this.configs.length < 1) {
                // Falls back to the default infos when the active config has none for this id.
                this.configs = AdManager.getInstance().getDefaultAdInfos(this.adId);
            }
            if (this.configs == null || this.configs.length < 1) {
                if (this.listener != null) {
                    this.listener.onAdFailed(AdError2.CONFIG_ERROR);
                }
                return;
            } else {
                // The adapters array is sized once from configs and never resized.
                this.adapters = new NativeAdBase[this.configs.length];
            }

        }

        loadLevel(this.configs, 0);
    }

    private void loadLevel(final AdConfig.AdInfo[] infos, final int level) {
        // Reached once every level has failed, was null or had an unknown type; for example, with
        // three configs level 3 reports NO_FILL.
        if (level >= infos.length) {
            //no more ads
            if (this.listener != null) this.listener.onAdFailed(AdError2.NO_FILL);
            return;
        }

        Logger.verbose("%d NativeAd loadAd level %d", this.adId, level);
        if (infos[level] == null) {
            // A null config slot is skipped.
            loadLevel(this.configs, level + 1);
            return;
        }

        if (this.adapters[level] == null) {
            Logger.verbose("%d NativeAdFactory.make: %s", this.adId, infos[level].toString());
            // An adapter is made once per level and kept, so later loads reuse the factory's
            // instance.
            this.adapters[level] = NativeAdFactory.create(this.context, infos[level]);
        }
        if (this.adapters[level] == null) {
            // A null adapter means the factory built nothing for this type, or the API level was
            // too low for it; the level is skipped like a failure.
            handleLevelError(level, AdError2.UNKNOWN_AD_TYPE);
            return;
        }

        // An adapter still loaded from an earlier request, or taken from the factory cache, is
        // used without a new request.
        if (this.adapters[level].isReady()) {
            Logger.verbose("%d NativeAd loadAd level %d by cache.", this.adId, level);
            notifyLevelLoaded(level);
        } else {
            // A new listener is set on each attempt and captures this level, so a failure
            // continues at level + 1.
            this.adapters[level].setListener(new AdListener2() {
                @Override
                public void onAdLoaded(Ad2 ad) {
                    notifyLevelLoaded(level);
                }

                @Override
                public void onAdClicked(Ad2 ad) {
                    if (NativeAdLoader.this.listener != null) {
                        // The outer listener receives the adapter itself as the clicked ad.
                        NativeAdLoader.this.listener.onAdClicked(ad);
                    }
                }

                @Override
                public void onAdFailed(AdError2 adError) {
                    handleLevelError(level, adError);
                }
            });
            this.adapters[level].loadAd();
        }
    }

    private void notifyLevelLoaded(int level) {
        Logger.verbose("%d NativeAd loadAd %d onLoaded.", this.adId, level);
        this.loadedAd = this.adapters[level];
        if (this.renderer != null) {
            // Renders into the binder from renderAd, if any; for example, renderAd called before
            // loadAd is rendered here when the ad arrives.
            this.renderer.render(this.loadedAd);
        }
        if (this.listener != null) {
            this.listener.onAdLoaded(this.loadedAd);
        }
    }

    private void handleLevelError(int level, AdError2 error) {
        Logger.verbose("%d NativeAd loadAd %d, onError %s", this.adId, level, error.toString());
        // Each failure recurses into the next level, so the levels are tried one after another
        // rather than in parallel.
        loadLevel(this.configs, level + 1);
    }

    public void destroy() {
        Logger.verbose("%d NativeAd destroy", this.adId);
        if (this.adapters != null) {
            for (NativeAdBase adapter: this.adapters) {
                // release accepts null slots; cached adapters are marked used rather than
                // destroyed, and uncached ones are destroyed.
                NativeAdFactory.release(adapter);
            }
        }
    }
}
