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

    /**
     * Returns null on a non-200 code, a missing data object or malformed JSON. Optional fields
     * default to 0 or null.
     */
    public static AdData parseAd(String json) {
        AdData ad = new AdData();
        
        try {
        	JSONObject jo = new JSONObject(json);
            int code = jo.getInt("code");
            if (code == 200 && jo.has("data")) {
            	JSONObject jo2 = jo.getJSONObject("data");
            	// adType
            	if(jo2.has("adType")){
            		ad.adType = jo2.getInt("adType");
            	}
            	// adTitle
                if(jo2.has("adTitle")){
                	ad.adTitle = jo2.getString("adTitle");
                }
                // adContent
                if(jo2.has("adContent")){
                	ad.adContent = jo2.getString("adContent");
                }
                // adSmallImg
                if(jo2.has("adSmallImg")){
                	ad.adSmallImg = jo2.getString("adSmallImg");
                }
                // adButton
                if(jo2.has("adButton")){
                	ad.adButton = jo2.getString("adButton");
                }
                // adBigImg
                ad.adBigImg = jo2.getString("adBigImg");
                // adHref
            	ad.adHref = jo2.getString("adHref");
            	
            } else {
                Logger.error("Load config error: %s", json);
                Logger.assertTrue(false);
                return null;
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.assertTrue(false);
            return null;
        }
        return ad;
    }

}
