/*
 * Package-private contract for an analytics back end. AnalyticsHub holds one implementation and
 * forwards initialisation, debug, activity lifecycle and event logging calls to it.
 */
package com.melnetor.analytics;

import android.content.Context;

import java.util.Map;

interface AnalyticsTracker {
    void init(Context context);
    void updateOnlineConfig(Context context);
    void setDebugMode(Boolean setFlag);
    void onActivityCreate(Context context);
    void onResume(Context context);
    void onPause(Context context);
    void logEvent(Context context, String eventName);
    void logEventWithParams(Context context, String eventName, Map<String, String> params);
}
