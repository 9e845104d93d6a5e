/*
 * Fetches the ad configuration for this app. fetchConfig sends the version code, language, package
 * name and the optional country set by setCountry, caches the raw reply through
 * AdUtils.saveConfig, and wraps it in an AdConfig.
 */
package com.cydelor.ad.network;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.util.AdUtils;
import com.cydelor.ad.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConfigRequest extends BaseRequest {

    private String country = null;

    public ConfigRequest(Context context) {
        super(context);
    }

    public void setCountry(String code) {
        country = code;
    }

    public AdConfig fetchConfig() {
        List<BaseRequest.Param> params = new ArrayList<>();
        params.add(new BaseRequest.Param("version", AdUtils.getVersionCode(context)));
        params.add(new BaseRequest.Param("language", Locale.getDefault().getLanguage()));
        params.add(new BaseRequest.Param("appName",  context.getPackageName()));
        // A null or empty country leaves the parameter out, and setCountry must be called before
        // fetchConfig to have any effect.
        if (!TextUtils.isEmpty(country)) {
            params.add(new BaseRequest.Param("country", country));
        }

        String result = requestGet("ads.example", "/adSlot/listAdSlot", params);
        Logger.logJsonData("server", result);
        AdConfig config = null;
        if (result == null) {
            config = null;
        } else {
            // The reply is saved before it is parsed, so AdUtils.loadCachedConfig can rebuild it
            // later. A failed request returns null and leaves the earlier cache in place.
            AdUtils.saveConfig(context, result);
            config = new AdConfig(result);
        }
        return config;
    }

}
