/*
 * Robolectric tests of the home screen, IndexActivity, run against stubbed ad, analytics and
 * update SDKs. Tests queue ads with fill() and switch the rating prompt and update dialog on
 * through static stub state. The @Before method resets the AppConfig singleton as on a fresh
 * install, and the @After method clears the static update and config switches so no test's setup
 * reaches the next. The tests cover: a native ad filling, the permission request made before each
 * screen opens, the chain of back presses, stopping the gift-box handler on destroy, and the
 * update dialog.
 */
package com.torlanor.photoeditor.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.camera360.selfieplus.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.util.AppUsageUtil;
import com.torlanor.photoeditor.AppConfig;
import com.torlanor.photoeditor.SettingActivity;
import com.torlanor.photoeditor.camera.CamcorderActivity;
import com.torlanor.photoeditor.camera.CameraActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Before
	public void freshInstall() {
		// AppConfig is a singleton that outlives each test, so its prefs field is nulled by
		// reflection and its update response cleared.
		ReflectionHelpers.setField(AppConfig.getInstance(), "prefs", null);
		AppConfig.getInstance().updateResponse = null;
	}

	@After
	public void noUpdate() {
		// Both are static, so an update or a ShowLikeApp switch set by one test would otherwise
		// still be there in the next.
		UmengUpdateAgent.setUpdate(null);
		MobclickAgent.configParams.clear();
	}

	static IndexActivity home() {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Runs what setup posted to the main looper before a test reads views or dialogs.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void nativeAdTakesTheTopImagesPlaceOnceItFills() {
		// The next native load gets this content ad instead of the stub's no fill.
		AdLoader.fill(new NativeContentAd("Snow camera", "Selfies with snow", "Install", "http://127.0.0.1:9/logo.png", "http://127.0.0.1:9/cover.png"));
		IndexActivity home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.index_nativeadsview).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.top_iv_ad).getVisibility());
	}

	@Test
	public void opensEachScreenAfterItsPermissionCheck() {
		// The three arrays line up by index: the button, the permission it must ask for, and the
		// request code, 1, 10 and 2.
		int[] buttons = { R.id.index_camera_image, R.id.index_editor_image, R.id.index_camera_video };
		String[] asked = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO };
		int[] codes = { 1, 10, 2 };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh home for each button, with nothing granted yet, so the click must start the
			// permission request rather than the screen.
			IndexActivity home = home();
			home.findViewById(buttons[i]).performClick();
			ShadowActivity shadow = shadowOf(home);
			assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
			assertEquals(asked[i], shadow.getLastRequestedPermission().requestedPermissions[0]);
			assertEquals(codes[i], shadow.getLastRequestedPermission().requestCode);
		}
		IndexActivity home = home();
		ShadowActivity shadow = shadowOf(home);
		// Once all three permissions are granted, each button opens its screen directly; settings
		// is included with no permission of its own.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		int[] all = { R.id.index_camera_image, R.id.index_editor_image, R.id.index_camera_video, R.id.index_setting_image };
		Class<?>[] screens = { CameraActivity.class, GalleryActivity.class, CamcorderActivity.class, SettingActivity.class };
		for (int i = 0; i < all.length; i++) {
			home.findViewById(all[i]).performClick();
			assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backWalksTheGiftBoxTheExitInterstitialTheRatingPromptThenLeaves() {
		InterstitialAd.fill(); // the launch ad (slot 173)
		InterstitialAd.fill(); // the exit interstitial (slot 180)
		InterstitialAd.fill(); // the gift box's (slot 175)
		InterstitialAd.fill(); // the launch slot's next ad, loaded once its first is closed
		// The ShowLikeApp switch, the saved version string and the two recorded launches set up
		// what the home screen needs before it shows the rating prompt on the third back press.
		MobclickAgent.configParams.put("ShowLikeApp", "on");
		AppConfig.getInstance().saveVersionIfChanged("likeapp20151130");
		IndexActivity home = home();
		AppUsageUtil.recordLaunch(home);
		AppUsageUtil.recordLaunch(home);
		InterstitialAd.closeShowing();

		home.findViewById(R.id.iv_giftbox_top).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.boxad_native).getVisibility());
		home.onBackPressed();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.boxad_native).getVisibility());
		assertFalse(home.isFinishing());
		InterstitialAd.closeShowing();

		home.onBackPressed();
		// The second back press shows the exit interstitial, seen through the stub's static
		// showing field.
		assertNotNull(ReflectionHelpers.getStaticField(InterstitialAd.class, "showing"));
		InterstitialAd.closeShowing();

		// The third back press shows the rating prompt with its OK button, and the home screen
		// stays open.
		home.onBackPressed();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertNotNull(prompt.findViewById(R.id.btn_ok_sure));
		assertFalse(home.isFinishing());
		prompt.dismiss();

		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void closingTheHomeScreenStopsTheGiftBoxesTurning() {
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
		// Both message codes stay queued on the handler while the home screen runs; destroy must
		// remove both.
		Handler turns = ReflectionHelpers.getField(controller.get(), "animationHandler");
		assertTrue(turns.hasMessages(0x1001) && turns.hasMessages(0x1002));
		controller.pause().stop().destroy();
		assertFalse(turns.hasMessages(0x1001) || turns.hasMessages(0x1002));
	}

	@Test
	public void updateCheckShowsTheUpdateDialogWhenThereIsAnUpdate() {
		UpdateResponse update = new UpdateResponse();
		update.hasUpdate = true;
		update.version = "2.0";
		update.updateLog = "Snow filters";
		// The stubbed update check will now report version 2.0, so home() ends with the update
		// dialog showing that version and its log.
		UmengUpdateAgent.setUpdate(update);
		home();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("2.0", ((TextView) dialog.findViewById(R.id.update_version)).getText().toString());
		assertEquals("Snow filters", ((TextView) dialog.findViewById(R.id.update_exitor)).getText().toString());
	}
}
