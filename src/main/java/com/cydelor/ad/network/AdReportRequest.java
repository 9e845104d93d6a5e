/*
 * Sends one-way report hits for an ad key. Both methods send a GET to the same report endpoint
 * through BaseRequest.requestGet, differ only in the type value, and discard the reply.
 */
package com.cydelor.ad.network;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdReportRequest extends BaseRequest {

    public AdReportRequest(Context context) {
        super(context);
    }

    public void reportDisplay(String key) {
        if (!TextUtils.isEmpty(key)) {
            List<BaseRequest.Param> params = new ArrayList<>();
            params.add(new BaseRequest.Param("advertiseKey", key));
            // Type 2 marks a display, and a null or empty key sends nothing.
            params.add(new BaseRequest.Param("type", 2));
            requestGet("ads.example", "/adSlot/adslotReportData", params);
        }
    }

    public void reportClick(String key) {
        if (!TextUtils.isEmpty(key)) {
            List<BaseRequest.Param> params = new ArrayList<>();
            params.add(new BaseRequest.Param("advertiseKey", key));
            // Type 1 marks a click on the same endpoint.
            params.add(new BaseRequest.Param("type", 1));
            requestGet("ads.example", "/adSlot/adslotReportData", params);
        }
    }

}
