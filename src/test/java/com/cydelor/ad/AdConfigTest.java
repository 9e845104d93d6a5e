/*
 * Checks AdConfig's frequency cap. saveShowPeriod stores the next time a slot may show in the
 * "share_data" preferences, under Ad_show_period plus the slot id. canShowAd holds the slot back
 * until that time has passed. Only a slot with a showPeriod is held back.
 */
package com.cydelor.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @Test
    public void frequencyCapHoldsTheSlotBackUntilItsPeriodHasPassed() {
        Context context = RuntimeEnvironment.getApplication();
        AdConfig config = new AdConfig("{\"code\":200,\"data\":["
                + "{\"slotId\":1,\"enable\":true,\"showPeriod\":600,\"adInfoList\":[{\"type\":19}]},"
                + "{\"slotId\":2,\"enable\":true,\"adInfoList\":[{\"type\":19}]}]}");
        // Read before saving, so the stored time must fall between now + 600000 and now + 610000
        // ms: 600 s times 1000, with 10 s of slack.
        long now = System.currentTimeMillis();
        // before any lookup has read the config
        config.saveShowPeriod(context, 1);
        config.saveShowPeriod(context, 2);
        new AdConfig("").saveShowPeriod(context, 3);

        assertFalse(config.canShowAd(context, 1));
        assertTrue("a slot without a period is never held back", config.canShowAd(context, 2));
        assertTrue("an empty config holds nothing back", config.canShowAd(context, 3));
        SharedPreferences prefs = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        long next = prefs.getLong("Ad_show_period_1", 0);
        assertTrue("the period is in seconds", next >= now + 600000 && next < now + 610000);

        // Moving the stored time one millisecond into the past releases the slot without waiting
        // ten minutes.
        prefs.edit().putLong("Ad_show_period_1", System.currentTimeMillis() - 1).commit();
        assertTrue(config.canShowAd(context, 1));
    }
}
