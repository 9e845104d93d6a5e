package com.cydelor.ad.nativead;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdListener2;
import com.cydelor.ad.AdManager;
import com.cydelor.ad.util.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
