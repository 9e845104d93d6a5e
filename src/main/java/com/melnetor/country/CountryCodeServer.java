/*
 * Fetches the device's country code from a remote service until one fetch succeeds. When the
 * network is connected and the "country_code_server" flag is unset, a background thread sends a
 * GET request. A SUCCESS response with non-empty data stores the code, sets the flag and records
 * the code as a Firebase Analytics user property. Any other outcome leaves the flag unset, so a
 * later call tries again.
 */
package com.melnetor.country;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.HttpUtil;
import com.melnetor.util.PrefsUtil;
import com.melnetor.util.StreamUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryCodeServer {
    public static void requestCountryCode(Context context) {
        if (StreamUtil.isNetworkConnected(context)) {
            String key = "country_code_server";
            // The flag is set only after a successful store, so failed fetches are retried.
            boolean done = PrefsUtil.getInstance(context).isFlagSet(key);
            if (!done) {
                fetchCountryCodeAsync(context);
            }
        }
    }

    private static void fetchCountryCodeAsync(final Context context) {
        // The request runs on a new thread and the caller doesn't wait; each call made while the
        // flag is unset starts another thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpUtil.get("http://app.example/inetApi/getCountryCode", null, null);
                Log.v("CountryCodeServer", "getCountryCode:" + response);
                try {
                    // An empty response is skipped without parsing.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object = new JSONObject(response);
                        if ("SUCCESS".equals(object.getString("status"))) {
                            if (object.has("data")) {
                                String countryCode = object.getString("data");
                                if(!TextUtils.isEmpty(countryCode)) {
                                    PrefsUtil.getInstance(context).setCountryCode(countryCode);
                                    // Set after the code is saved, so a set flag means a code is
                                    // stored.
                                    PrefsUtil.getInstance(context).setFlag("country_code_server");
                                    // Reads the stored value back from preferences for the
                                    // property.
                                    FirebaseAnalytics.getInstance(context).setUserProperty("country", PrefsUtil.getInstance(context).getCountryCode());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
