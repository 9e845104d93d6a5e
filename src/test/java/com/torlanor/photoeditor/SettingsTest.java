/*
 * Opens the settings screen under Robolectric and checks that its rows change stored options and
 * start the screens and dialogs they lead to. Each test drops the preference cache and the stored
 * update response first. Afterwards it clears the preset update, so a later test cannot see it.
 * Rows are driven through the tap helper, which sends a real down and up pair, and each step idles
 * the main looper before asserting.
 */
package com.torlanor.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.camera360.selfieplus.R;
import com.cydelor.activities.modelsearch.GlobalModelSearchActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.torlanor.photoeditor.index.IndexActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.DevReply;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final AppConfig config = AppConfig.getInstance();

	@Before
	public void freshInstall() {
		ReflectionHelpers.setField(config, "prefs", null);
		config.updateResponse = null;
	}

	@After
	public void noUpdate() {
		UmengUpdateAgent.setUpdate(null);
	}

	private static SettingActivity open() {
		// Idling after setup runs the work posted while the screen started, before any assertion
		// reads the views.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/** A finger on a row and off again: the rows act on ACTION_UP. */
	private static void tap(SettingActivity settings, int row) {
		View v = settings.findViewById(row);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Down and up share one timestamp and the point (1,1) inside the row, and idling
		// afterwards runs what the row posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void togglesSaveOriginalAndWatermarkKeptAndShowsTheNativeAd() {
		// the other native slots are within their show period, so the one ad that the stand-in has goes to slot 179
		SharedPreferences.Editor periods = RuntimeEnvironment.getApplication().getSharedPreferences("share_data", 0).edit();
		for (int slot : new int[] { 174, 176, 177, 178 })
			periods.putLong("Ad_show_period_" + slot, Long.MAX_VALUE);
		// commit writes synchronously, so the periods are stored before the home screen reads
		// them.
		periods.commit();
		AdLoader.fill(new NativeContentAd("Snow camera", "Selfies with snow", "Install", "http://127.0.0.1:9/logo.png", "http://127.0.0.1:9/cover.png"));
		Robolectric.buildActivity(IndexActivity.class).setup(); // home starts the native ad slots, then opens the settings
		SettingActivity settings = open();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_nativeadsview).getVisibility());
		// While the native ad shows, the top logo is hidden but keeps its space: INVISIBLE, not
		// GONE.
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.logo_top_rl).getVisibility());
		// The defaults on a fresh install are: original not saved, watermark on.
		assertFalse(config.isSaveOriginImage());
		assertTrue(config.isWatermarkEnabled());

		tap(settings, R.id.save_image_rl);
		tap(settings, R.id.watermark_rl);
		ReflectionHelpers.setField(config, "prefs", null); // read back from the stored preferences
		// Each tap flipped one option, so both stored values are now the opposite of their
		// defaults.
		assertTrue(config.isSaveOriginImage());
		assertFalse(config.isWatermarkEnabled());
	}

	@Test
	public void feedbackUpdateCheckRatingAndModelSearch() {
		// Registers an activity for the mailto: SENDTO intent, so that intent resolves on this
		// test device.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "Compose";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
		// A stored developer reply makes the screen show the new-feedback mark, and tapping the
		// feedback row clears it.
		new FeedbackAgent(RuntimeEnvironment.getApplication()).getDefaultConversation().addDevReply(new DevReply("Thanks!"));
		SettingActivity settings = open();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.feedback_new_check_image).getVisibility());
		tap(settings, R.id.feed_back_rl);
		assertEquals(View.GONE, settings.findViewById(R.id.feedback_new_check_image).getVisibility());
		assertEquals(Intent.ACTION_SENDTO, shadowOf(settings).getNextStartedActivity().getAction());

		// The preset response answers the update check with version 2.0, which the dialog's
		// version field must show.
		UpdateResponse update = new UpdateResponse();
		update.hasUpdate = true;
		update.version = "2.0";
		UmengUpdateAgent.setUpdate(update);
		tap(settings, R.id.check_version_rl);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("2.0", ((TextView) dialog.findViewById(R.id.update_version)).getText().toString());
		// Dismissed so that the next latest dialog is the rating one.
		dialog.dismiss();

		tap(settings, R.id.love_me_rl);
		Dialog rating = ShadowDialog.getLatestDialog();
		assertTrue(rating.isShowing());
		rating.findViewById(R.id.btn_ok_sure).performClick();
		assertEquals(Uri.parse("market://details?id=com.torlanor.photoeditor"), shadowOf(settings).getNextStartedActivity().getData());

		tap(settings, R.id.model_search_rl);
		// The model search row starts GlobalModelSearchActivity by explicit component.
		assertEquals(GlobalModelSearchActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
