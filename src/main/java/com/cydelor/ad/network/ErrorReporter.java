/*
 * Sends a device and error description to the error log endpoint. reportError turns the fields of
 * a DeviceInfo into query parameters in a fixed order and returns the server's reply text from
 * BaseRequest.requestGet.
 */
package com.cydelor.ad.network;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.ad.request.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ErrorReporter extends BaseRequest {

    public ErrorReporter(Context context) {
        super(context);
    }

    /**
     * A null deviceInfo sends nothing and returns null. A null return can also mean the request
     * itself failed.
     */
    public String reportError(DeviceInfo deviceInfo) {
        String result = null;
        if (deviceInfo != null) {
            List<BaseRequest.Param> params = new ArrayList<>();
            // Field names differ from the wire names: adType goes out as httpCode, adKey as
            // message, brand as mobileBrand and model as mobileType.
            params.add(new BaseRequest.Param("httpCode", deviceInfo.adType));
            if(!TextUtils.isEmpty(deviceInfo.adKey)){
                params.add(new BaseRequest.Param("message", deviceInfo.adKey));
            }
            // httpCode and netType are always sent. Each string field after them is left out when
            // it is null or empty, so the query holds only known values.
            params.add(new BaseRequest.Param("netType", deviceInfo.networkType));
            if(!TextUtils.isEmpty(deviceInfo.sdkVersion)){
                params.add(new BaseRequest.Param("sdkVersion", deviceInfo.sdkVersion));
            }
            if(!TextUtils.isEmpty(deviceInfo.packageName)){
                params.add(new BaseRequest.Param("appPackage", deviceInfo.packageName));
            }
            if(!TextUtils.isEmpty(deviceInfo.appVersion)){
                params.add(new BaseRequest.Param("appVersion", deviceInfo.appVersion));
            }
            if(!TextUtils.isEmpty(deviceInfo.brand)){
                params.add(new BaseRequest.Param("mobileBrand", deviceInfo.brand));
            }
            if(!TextUtils.isEmpty(deviceInfo.model)){
                params.add(new BaseRequest.Param("mobileType", deviceInfo.model));
            }
            if(!TextUtils.isEmpty(deviceInfo.osVersion)){
                params.add(new BaseRequest.Param("osVersion", deviceInfo.osVersion));
            }
            if(!TextUtils.isEmpty(deviceInfo.deviceInfo)){
                params.add(new BaseRequest.Param("osInformation", deviceInfo.deviceInfo));
            }

            result = requestGet("ads.example", "/log/error", params);
        }
        return result;
    }
}
