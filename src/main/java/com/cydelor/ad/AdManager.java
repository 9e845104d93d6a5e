/*
 * Serves as the single process-wide entry point that chooses the ad config and keeps it fresh.
 * init loads the cached config and the bundled default, uses the default when no cached one
 * exists, initializes ad SDKs for it, and then, if a network is up, starts a thread that fetches a
 * new config. Each fetched config replaces the active one and triggers SDK initialization again,
 * while the default stays a separate fallback for getDefaultAdInfos.
 */
package com.cydelor.ad;

import android.content.Context;

import com.cydelor.ad.network.ConfigRequest;
import com.cydelor.ad.util.AdUtils;
import com.cydelor.ad.util.Logger;

public class AdManager implements Runnable {

    private static AdManager instance = null;
	
    private Context context = null;
    private String key = null;

    private   AdConfig activeConfig = null;
    private   AdConfig defaultConfig = null;
    private   Thread requestThread = null;
    private   SdkInitializer sdkInitializer = new SdkInitializer();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {}

    public void putSdkKey(int type, String key) {
        sdkInitializer.putSdkKey(type, key);
    }

    public AdConfig getActiveConfig(){
        return activeConfig;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Read once when the request thread starts, so it must be set before init to reach the
     * request.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void init(Context context) {
        this.context = context;
        activeConfig = AdUtils.loadCachedConfig(this.context);
        defaultConfig = AdUtils.loadConfigFromAssets(this.context);
        if (activeConfig == null) {
            activeConfig = defaultConfig;
        }

        // init sdks
        sdkInitializer.initSdks(context, activeConfig);
    	
    	// don't request without a network connection
        if(!AdUtils.isNetworkConnected(this.context)){
        	Logger.verbose("network is not connected,stop request !");
        	return;
        }
        requestThread = new Thread(this);
        requestThread.start();
    }

    public void setDebug(boolean enable) {
        Logger.debugEnabled = enable;
    }

    @Override
    public void run() {
        // create config request
        ConfigRequest request = new ConfigRequest(context);
        request.setCountry(key);
        AdConfig config = null;

        int MAX_RETRY = 3;
        int count = 0;
        // Up to three attempts, stopping at the first non-null config; if all fail, the config
        // chosen in init stays active.
        while (config == null && count < MAX_RETRY) {
            Logger.verbose("AdSdk request config retry count: %d", count);
            config = request.fetchConfig();
            if (config != null) {
                activeConfig = config;
                // The shared SdkInitializer skips SDKs it has already started, so only SDK types
                // new in the fetched config are initialized here.
                sdkInitializer.initSdks(context, activeConfig);
            }
            ++count;
        }
    }

    public AdConfig.AdInfo[] getAdInfos(int adSlot) {
        return activeConfig == null ? null : activeConfig.getAdInfos(adSlot);
    }

    public AdConfig.AdInfo[] getDefaultAdInfos(int adSlot) {
        return defaultConfig == null ? null : defaultConfig.getAdInfos(adSlot);
    }
}
