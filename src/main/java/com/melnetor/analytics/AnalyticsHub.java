/*
 * Static entry point the app calls for analytics. Each method fetches the single tracker fixed at
 * class load and forwards the call to it. A call is dropped when the tracker is null, and init and
 * the activity callbacks also drop a null context or activity.
 */
package com.melnetor.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class AnalyticsHub {
    /**
     * Created once when the class loads and read by every method through getTracker.
     */
    private static final AnalyticsTracker tracker = new UmengFlurryTracker();

    private static AnalyticsTracker getTracker() {
        return tracker;
    }

    public static void init(Context context) {
        AnalyticsTracker tracker = getTracker();
        if (tracker != null && context != null) {
            tracker.init(context);
        }
    }

    public static void setDebugMode(Boolean setFlag) {
        AnalyticsTracker tracker = getTracker();
        if (tracker != null) {
            tracker.setDebugMode(setFlag);
        }
    }

    public static void onActivityCreate(Activity activity) {
        AnalyticsTracker tracker = getTracker();
        if (tracker != null && activity != null) {
            tracker.onActivityCreate(activity);
        }
    }

    public static void onActivityPause(Activity activity) {
        AnalyticsTracker tracker = getTracker();
        if (tracker != null && activity != null) {
            tracker.onPause(activity);
        }
    }

    public static void onActivityResume(Activity activity) {
        AnalyticsTracker tracker = getTracker();
        if (tracker != null && activity != null) {
            tracker.onResume(activity);
        }
    }

    /**
     * Unlike init and the activity callbacks, the event methods pass a null context on unchecked
     * and leave it to the tracker to handle.
     */
    public static void logEvent(Context context, String eventName) {
        AnalyticsTracker tracker = getTracker();
        if (tracker != null) {
            tracker.logEvent(context, eventName);
        }
    }

    public static void logEventWithParams(Context context, String eventName, Map<String, String> params) {
        AnalyticsTracker tracker = getTracker();
        if (tracker != null) {
            tracker.logEventWithParams(context, eventName, params);
        }
    }

    public static void updateOnlineConfig(Context context) {
        AnalyticsTracker tracker = getTracker();
        if (tracker != null) {
            tracker.updateOnlineConfig(context);
        }
    }
}
