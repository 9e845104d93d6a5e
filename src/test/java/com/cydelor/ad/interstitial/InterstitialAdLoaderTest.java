/*
 * Tests InterstitialAdLoader with Google's InterstitialAd class, where InterstitialAd.fill makes
 * an ad available to load and closeShowing dismisses the shown ad. config saves a one-slot config
 * and re-runs AdManager.init so the slot is known before a loader is built. loader attaches a
 * listener that appends each callback's name to a list, so the tests check the exact order of
 * events.
 */
package com.cydelor.ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.ad.AdManager;
import com.cydelor.ad.util.AdUtils;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void config(int slotId, String adInfoList) {
        AdUtils.saveConfig(context, "{\"code\":200,\"data\":[{\"slotId\":" + slotId + ",\"enable\":true,\"adInfoList\":" + adInfoList + "}]}");
        AdManager.getInstance().init(context);
    }

    private InterstitialAdLoader loader(int slotId, final List<String> events) {
        InterstitialAdLoader loader = new InterstitialAdLoader(context, slotId);
        loader.setListener(new InterstitialAdListener2() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailed(String msg) {
                events.add("failed");
            }

            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdDismissed() {
                events.add("dismissed");
            }
        });
        return loader;
    }

    @Test
    public void eachLoaderShowsItsOwnInterstitialAndHearsItsEvents() {
        config(198, "[{\"type\":19,\"advertiseKey\":\"g\",\"cache\":60}]");
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        InterstitialAdLoader one = loader(198, first);
        // show reports false while nothing has loaded.
        assertFalse("nothing to show before a load", one.show());
        InterstitialAd.fill();
        one.load();
        // This loader runs after the first has taken the only filled ad, so it hears just
        // "failed".
        loader(198, second).load();

        assertEquals(Arrays.asList("failed"), second);
        assertTrue(one.show());
        // Closing the shown ad delivers onAdDismissed, the last of the first loader's three
        // events.
        InterstitialAd.closeShowing();
        assertEquals(Arrays.asList("loaded", "shown", "dismissed"), first);
        one.destroy();
    }

    @Test
    public void aReleasedInterstitialServesTheNextLoaderAndOutlivesItsCacheTime() throws Exception {
        // Facebook never fills, Google does; both stay cached for a second
        config(199, "[{\"type\":18,\"advertiseKey\":\"f\",\"cache\":1},{\"type\":19,\"advertiseKey\":\"g\",\"cache\":1}]");
        List<String> events = new ArrayList<>();
        InterstitialAd.fill();
        InterstitialAdLoader one = loader(199, events);
        one.load();
        // Destroying right after the load releases the ad while it is still within its cache time.
        one.destroy();
        InterstitialAd.fill();
        InterstitialAdLoader two = loader(199, events);
        two.load();
        assertEquals(Arrays.asList("loaded", "loaded"), events);

        // Two and a half seconds is past the one-second cache time, yet the second loader must
        // still hold a ready ad.
        Thread.sleep(2500);
        assertTrue("its holder still has it", two.isReady());
        two.destroy();
    }
}
