/*
 * Robolectric test of AdSlotManager driving an interstitial slot through the stubbed ad SDKs. Once
 * the ad manager and slot manager are initialised, a listener set on slot 173 receives onReady
 * when a network fills and shows the ad from there; closing the showing ad must then reach the
 * listener's onClosed.
 */
package com.melnetor.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSlotManagerTest {

    @Test
    public void interstitialWalksItsWaterfallShowsAndItsCloseReachesTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.cydelor.ad.AdManager.getInstance().init(activity.getApplicationContext());
        // slot 173 (assets/AdConfig.json): Facebook, then Google, which fills
        InterstitialAd.fill();
        AdSlotManager.init(activity);
        final List<String> events = new ArrayList<>();
        AdSlotManager.setListener(173, new AdSlotManager.AdStateListener() {
            @Override
            public void onReady() {
                events.add("loaded");
                // Showing from inside onReady is what lets closeShowing below find an ad on
                // screen.
                AdSlotManager.showAd(173);
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }
        });
        InterstitialAd.closeShowing();

        assertEquals(Arrays.asList("loaded", "closed"), events);
        // Releasing the slots keeps their state from reaching later tests.
        AdSlotManager.releaseAll();
    }
}
