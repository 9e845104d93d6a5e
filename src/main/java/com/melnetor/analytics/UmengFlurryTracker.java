/*
 * Sends analytics to two SDKs at once. Events go to both MobclickAgent and FlurryAgent, while
 * resume and pause reach MobclickAgent only and activity creation does nothing. init tags both the
 * analytics config and the push agent with the same channel from ChannelUtil, then enables push
 * and starts Flurry.
 */
package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.util.ChannelUtil;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

class UmengFlurryTracker implements AnalyticsTracker {
    public void init(Context context) {
        AnalyticsConfig.setChannel(ChannelUtil.getChannel(context));

        PushAgent umengPush = PushAgent.getInstance(context);
        umengPush.setMessageChannel(ChannelUtil.getChannel(context));
        umengPush.enable();

        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
    }

    public void updateOnlineConfig(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }

    public void setDebugMode(Boolean setFlag) {
        // Both SDKs get the same flag, so their debug logging is switched together.
        MobclickAgent.setDebugMode(setFlag);
        FlurryAgent.setLogEnabled(setFlag);
    }

    public void logEventWithParams(Context context, String eventName, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventName, params);
        FlurryAgent.logEvent(eventName, params);
    }

    public void logEvent(Context context, String eventName) {
        MobclickAgent.onEvent(context, eventName);
        FlurryAgent.logEvent(eventName);
    }

    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * Left empty, so creation is reported to neither SDK.
     */
    public void onActivityCreate(Context context) {
    }
}
