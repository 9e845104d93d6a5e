/*
 * Turns a JSON ad response into an AdData holder, or into null when the response is unusable.
 */
package com.cydelor.ad;

import com.cydelor.ad.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdParser {

    public static class AdData {
        public int adType;
        public String adTitle;
        public String adContent;
        public String adSmallImg;
        public String adBigImg;
        public String adButton;
        public String adHref;
    }

    public static AdData parseAd(String json) {
        AdData ad = new AdData();
        
        try {
        	JSONObject jo = new JSONObject(json);
            int code = jo.getInt("code");
            // Only a 200 code with a data object yields a result; anything else is logged and
            // returns null.
            if (code == 200 && jo.has("data")) {
            	// adBigImg and adHref are required: getString throws if either is missing, and the
            	// catch below turns that into null.
            	JSONObject data = jo.getJSONObject("data");
            	// adType
            	if(data.has("adType")){
            		// Optional fields that are absent keep their defaults, 0 for adType and null
            		// for the strings.
            		ad.adType = data.getInt("adType");
            	}
            	// adTitle
                if(data.has("adTitle")){
                	ad.adTitle = data.getString("adTitle");
                }
                // adContent
                if(data.has("adContent")){
                	ad.adContent = data.getString("adContent");
                }
                // adSmallImg
                if(data.has("adSmallImg")){
                	ad.adSmallImg = data.getString("adSmallImg");
                }
                // adButton
                if(data.has("adButton")){
                	ad.adButton = data.getString("adButton");
                }
                // adBigImg
                ad.adBigImg = data.getString("adBigImg");
                // adHref
            	ad.adHref = data.getString("adHref");
            	
            } else {
                Logger.error("Load config error: %s", json);
                Logger.assertTrue(false);
                return null;
            }
            
        } catch (JSONException e) {
            // Any JSON error, including a missing code or required field, discards the partly
            // filled object.
            e.printStackTrace();
            Logger.assertTrue(false);
            return null;
        }
        return ad;
    }

}
