/*
 * Checks that TwitterShare.shareToTwitter, with the Twitter app's package installed, returns true.
 * It must start an intent carrying the promotion drawable as an android.resource URI and text
 * ending in the app's Play Store link.
 */
package com.cydelor.share.module.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cydelor.share.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterPromotionTest {

	@Test
	public void sendsThePromotionImageAndLink() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getPackageManager()).addPackage("com.twitter.android");
		assertTrue(TwitterShare.getInstance().shareToTwitter(activity));
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		// The URI is built from the package name and the drawable's resource id.
		assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.drawable.share_twitter),
				tweet.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.camera360.selfieplus"));
	}
}
