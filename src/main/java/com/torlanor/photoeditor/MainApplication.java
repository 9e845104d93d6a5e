/*
 * At process start, stores the application context in AppConfig and the filter manager. It then
 * initializes analytics, the Facebook SDK, a country-code request and the ad manager, in that
 * order.
 */
package com.torlanor.photoeditor;

import android.support.multidex.MultiDexApplication;

import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.country.CountryCodeServer;
import com.melnetor.util.PrefsUtil;
import com.facebook.FacebookSdk;
import com.cydelor.ad.AdManager;

public class MainApplication extends MultiDexApplication {

    public static final String TAG = "MainApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because every AppConfig preference method dereferences this context.
        AppConfig.getInstance().context = getApplicationContext();
        com.melnetor.filter.FilterManager.setContext(getApplicationContext());
        AnalyticsHub.init(this);
        AnalyticsHub.setDebugMode(true);
        FacebookSdk.sdkInitialize(getApplicationContext());
        CountryCodeServer.requestCountryCode(getApplicationContext());
        initAds();
    }

    private void initAds(){
        com.melnetor.ads.AdTestDevices.setDebugMode(false);
        // Registers two ad SDK keys by numeric slot before the country key is set and init runs.
        AdManager.getInstance().putSdkKey(7, null);
        AdManager.getInstance().putSdkKey(9, "YOUR_ADMOB_UNIT_ID");
        // The ad key is the country code currently held by PrefsUtil, read just after the
        // country-code request is made.
        AdManager.getInstance().setKey(PrefsUtil.getInstance(getApplicationContext()).getCountryCode());
        AdManager.getInstance().init(this);
        AdManager.getInstance().setDebug(false);
    }

}
