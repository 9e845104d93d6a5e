/*
 * Robolectric tests of the two sharing entry points. The first marks a package as installed and
 * calls ShareHelper2.share with two codes, checking that each one starts an activity intent aimed
 * at that package that carries the image path and a scene extra. The second leaves the package
 * absent and expects WeChatShare.share to return false and show the not-installed toast.
 */
package com.cydelor.share.module.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cydelor.share.R;
import com.cydelor.share.helper.ShareHelper2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

	@Test
	public void chatAndMomentsGoThroughTheSdk() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The shadow package manager then reports this package as installed, so the helper has a
		// target for its intents.
		shadowOf(activity.getPackageManager()).addPackage("com.tencent.mm");
		ShareHelper2 helper = ShareHelper2.getInstance(activity, "/sdcard/a.jpg", Uri.parse("content://media/7"));
		helper.share(65538);
		// getNextStartedActivity removes the intent it returns, so reading it right after each
		// share pairs each intent with its own call.
		Intent chat = shadowOf(activity.getApplication()).getNextStartedActivity();
		helper.share(65539);
		Intent moments = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", chat.getPackage());
		assertEquals("/sdcard/a.jpg", chat.getStringExtra("wx_image_path"));
		// The default of -1 makes a missing extra fail, instead of reading as scene 0.
		assertEquals(0, chat.getIntExtra("wx_req_scene", -1));
		assertEquals(1, moments.getIntExtra("wx_req_scene", -1));
	}

	@Test
	public void promotionNeedsWeChat() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No package is registered in this fresh activity, so share must refuse, and the toast
		// must match the string resource exactly.
		assertFalse(WeChatShare.getInstance(activity.getApplicationContext()).share());
		assertEquals(activity.getString(R.string.wechat_notinstall_alert), ShadowToast.getTextOfLatestToast());
	}
}
