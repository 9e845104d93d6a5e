package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdListener2;

/**
 * Native ad adapters extend this class.
 */
public abstract class NativeAdBase implements Ad2 {

    /**
     * Base for all native adapters; subclasses report load, failure and click through listener.
     */
    protected Context context = null;

    /**
     * the placement id, advertiser key
     */
    protected String placementId = null;

    /**
     * load and click listener
     */
    protected AdListener2 listener = null;

    public NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * Two adapters are equal when they have the same class and the identical placementId
     * reference.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (getClass().equals(o.getClass())) {
            // Compared with ==, so equal-looking ids held in separate String objects do not match.
            return placementId == ((NativeAdBase)o).placementId;
        } else {
            return false;
        }
    }

    public void setListener(AdListener2 adListener2) {
        this.listener = adListener2;
    }

    /**
     * Implementations call listener without a null check, so setListener must come before loadAd.
     */
    public abstract void loadAd();

    public abstract void registerView(NativeViewBinder adViewBinder);

    public abstract void destroy();

    public abstract boolean isReady();

    //---------------native ad methods, subclass must implement----------------
    public abstract String getIconUrl();

    public abstract String getTitle();

    public abstract String getActionText();

    public abstract String getDescription();

    public abstract View getCoverView();

    /**
     * returns the ad choice view object, or null if the ad has no ad choice
     */
    public abstract View getAdChoicesView();
}
