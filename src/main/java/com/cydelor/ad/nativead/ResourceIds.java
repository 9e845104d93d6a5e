/*
 * Holds fixed integer ids in nested classes; MoPubNativeAd passes the layout id to MoPub's
 * ViewBinder.
 */
package com.cydelor.ad.nativead;

public final class ResourceIds {

    public static final class LayoutIds {
        public static final int mopub_native_ad_layout;

        static {
            mopub_native_ad_layout = 2130968676;
        }
    }

    public static final class NamedIds {
        public static final int altamob_action;
        public static final int app_name = 2131165203;

        static {
            altamob_action = 2131165356;
        }
    }
}
