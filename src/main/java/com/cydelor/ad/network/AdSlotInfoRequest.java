/*
 * Looks up one ad slot by key and hands the result to a Callback on the calling thread once the
 * blocking GET returns. requestGet supplies the reply text, and AdParser.parseAd turns it into
 * AdData.
 */
package com.cydelor.ad.network;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.ad.AdParser;
import com.cydelor.ad.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdSlotInfoRequest extends BaseRequest {

    public interface Callback {
        void onSuccess(AdParser.AdData data);
        void onFailure(String msg);
    }

    public AdSlotInfoRequest(Context context) {
        super(context);
    }

    /**
     * A null or empty key returns without calling either callback method. Otherwise exactly one of
     * them is called, so callback must not be null.
     */
    public void fetchSlotInfo(String key, Callback callback) {
        if (!TextUtils.isEmpty(key)) {
            List<BaseRequest.Param> params = new ArrayList<>();
            params.add(new BaseRequest.Param("advertiseKey", key));
            String result = requestGet("ads.example", "/adSlot/getAdslotInfoBykey", params);
            Logger.logJsonData("server", result);
            if (result == null) {
                callback.onFailure("request is null");
            } else {
                AdParser.AdData adData = AdParser.parseAd(result);
                if (adData == null) {
                    callback.onFailure("parse json fail");
                } else {
                    callback.onSuccess(adData);
                }
            }
        }
    }
}
