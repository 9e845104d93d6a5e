/*
 * Robolectric test that AnalyticsHub, once initialised, sends each plain or parametered event to
 * both the Umeng and the Flurry stubs. The stubs keep events and their parameters in parallel
 * static lists.
 */
package com.melnetor.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

	@Test
	public void eventsReachUmengAndFlurry() {
		Context context = RuntimeEnvironment.getApplication();
		Map<String, String> params = Collections.singletonMap("camera", "on");
		AnalyticsHub.init(context);
		AnalyticsHub.logEvent(context, "home_open");
		AnalyticsHub.logEventWithParams(context, "index_click", params);

		// Initialisation sets Umeng's channel to "CHL_OFFICIAL".
		assertEquals("CHL_OFFICIAL", AnalyticsConfig.channel);
		// The lists are static and may hold events from earlier tests, so only the last two
		// entries are checked; the parameter list is indexed alongside the event list.
		int n = MobclickAgent.events.size();
		assertEquals(Arrays.asList("home_open", "index_click"), MobclickAgent.events.subList(n - 2, n));
		assertEquals(params, MobclickAgent.eventParams.get(n - 1));
		n = FlurryAgent.events.size();
		assertEquals(Arrays.asList("home_open", "index_click"), FlurryAgent.events.subList(n - 2, n));
		assertEquals(params, FlurryAgent.eventParams.get(n - 1));
	}
}
