/*
 * Tests NativeAdLoader's waterfall and rendering. The first test lists an unknown type and two
 * levels that do not fill. It expects the listener to hear a single NO_FILL at the end, not one
 * failure per level, and onAdLoaded fails the test if called. The second test primes AdLoader with
 * a content ad whose destroy raises a flag and binds a NativeAdsView before loading. It then
 * checks that a released ad taken by a second loader is not destroyed after its one-second cache
 * time.
 */
package com.cydelor.ad.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdListener2;
import com.cydelor.ad.AdManager;
import com.cydelor.ad.util.AdUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.melnetor.ads.NativeAdsView;
import com.melnetor.res.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {

    @Test
    public void aWaterfallWhereNoLevelFillsEndsInOneNoFill() {
        Context context = RuntimeEnvironment.getApplication();
        // an unknown type, then two networks that do not fill
        AdUtils.saveConfig(context, "{\"code\":200,\"data\":[{\"slotId\":190,\"enable\":true,"
                + "\"adInfoList\":[{\"type\":99},{\"type\":2,\"advertiseKey\":\"a\"},{\"type\":9,\"advertiseKey\":\"b\"}]}]}");
        AdManager.getInstance().init(context);
        final List<AdError2> failures = new ArrayList<>();
        NativeAdLoader loader = new NativeAdLoader(context, 190);
        loader.setListener(new AdListener2() {
            @Override
            public void onAdLoaded(Ad2 ad) {
                throw new AssertionError("no level fills");
            }

            @Override
            public void onAdFailed(AdError2 e) {
                failures.add(e);
            }

            @Override
            public void onAdClicked(Ad2 ad) {
            }
        });
        loader.loadAd();

        assertEquals(1, failures.size());
        assertEquals(AdError2.NO_FILL, failures.get(0));
        loader.destroy();
    }

    @Test
    public void viewsBoundBeforeTheLoadShowTheAdAndAReleasedAdTakenAgainOutlivesItsCacheTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdUtils.saveConfig(activity, "{\"code\":200,\"data\":[{\"slotId\":191,\"enable\":true,"
                + "\"adInfoList\":[{\"type\":9,\"advertiseKey\":\"g\",\"cache\":1}]}]}");
        AdManager.getInstance().init(activity.getApplicationContext());
        final boolean[] destroyed = {false};
        // The overridden destroy records whether destroy is ever called on this ad; the last check
        // reads it.
        AdLoader.fill(new NativeContentAd("Snow camera", "Selfies with snow", "Install", "", "") {
            @Override
            public void destroy() {
                destroyed[0] = true;
            }
        });
        NativeAdsView view = new NativeAdsView(activity, null);
        activity.setContentView(view);
        NativeAdLoader one = new NativeAdLoader(activity, 191);
        // The view binder is handed over before loadAd, so the ad is drawn into it as soon as it
        // loads.
        one.renderAd(view.getViewBinder());
        one.loadAd();
        // Rendering is posted to the main looper; idling it runs the post before the title is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Snow camera", ((TextView) view.findViewById(R.id.title)).getText().toString());

        // Releasing the first loader frees the ad for the second loader to take.
        one.destroy();
        NativeAdLoader two = new NativeAdLoader(activity, 191);
        two.loadAd();
        // 2.5 s is past the one-second cache time, so an expiry of the cached ad would have
        // destroyed it by now.
        Thread.sleep(2500);
        assertFalse("its holder still has it", destroyed[0]);
        two.destroy();
    }
}
