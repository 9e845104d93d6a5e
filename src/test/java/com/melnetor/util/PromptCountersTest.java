/*
 * Drives the home and camera screens under Robolectric to check that launch counters decide when
 * prompts open. The prompts are a rating dialog on the back press from home, and the camera's
 * easter egg, whose taps open the unlock or the new-filter dialog. Each test starts from a dropped
 * preference cache and granted permissions. The @After step empties the config parameters and
 * resets the static filter lock fields, so counts and unlocks from one test are not seen by the
 * next.
 */
package com.melnetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.camera360.selfieplus.R;
import com.melnetor.filter.FilterManager;
import com.torlanor.photoeditor.AppConfig;
import com.torlanor.photoeditor.camera.CameraActivity;
import com.torlanor.photoeditor.camera.display.EasterEggView;
import com.torlanor.photoeditor.index.IndexActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The prompts that usage counters open: rating (on leaving home), filter unlock and new filter (camera's easter egg). */
@RunWith(RobolectricTestRunner.class)
public class PromptCountersTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshInstall() {
		// Nulling the cached preferences field is how these tests start as a fresh install, as
		// CameraTestSupport.freshInstall does too.
		ReflectionHelpers.setField(AppConfig.getInstance(), "prefs", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@After
	public void newProcess() {
		// Static and singleton state outlives each test in the same process, so it is reset here
		// by hand.
		MobclickAgent.configParams.clear();
		ReflectionHelpers.setStaticField(FilterManager.class, "princessHidden", false);
		ReflectionHelpers.setStaticField(FilterManager.class, "lockedGroup", null);
	}

	/**
	 * Builds a new home screen, presses back and checks whether it finished. ShadowDialog is reset
	 * first, so the returned latest dialog is null unless this back press opened one.
	 */
	private static Dialog backFromHome(boolean leaves) {
		ShadowDialog.reset();
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.onBackPressed();
		assertEquals(leaves, home.isFinishing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void ratingPromptWaitsForEnoughLaunchesAndAsksOnceADay() {
		MobclickAgent.configParams.put("ShowLikeApp", "on");
		AppConfig.getInstance().saveVersionIfChanged("likeapp20151130");
		// One recorded launch is too few: back leaves home and no dialog opens.
		AppUsageUtil.recordLaunch(app);
		assertEquals(null, backFromHome(true));
		// After the second launch, the back press opens the rating prompt and home stays open.
		AppUsageUtil.recordLaunch(app);
		Dialog prompt = backFromHome(false);
		assertTrue(prompt.isShowing());
		// Declining closes the prompt, and the next back press the same day leaves at once.
		prompt.findViewById(R.id.btn_no_thanks).performClick();
		assertFalse(prompt.isShowing());
		backFromHome(true);
	}

	@Test
	public void twelfthLaunchOpensTheEggWhoseTapShowsTheFilterUnlockDialog() {
		AppUsageUtil.UnlockListener never = new AppUsageUtil.UnlockListener() {
			public void onUnlocked(int id) {
				throw new AssertionError("unlocked too early");
			}
		};
		// Eleven calls count launches 1 to 11, and the listener fails the test if any of them
		// unlocks.
		for (int launch = 1; launch < 12; launch++)
			AppUsageUtil.checkFilterUnlock(app, never);
		// Opening the camera comes after the eleven counted launches, and idling the main looper
		// runs the work it posted before the egg is checked.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		EasterEggView egg = (EasterEggView) camera.findViewById(R.id.easter_egg_view);
		assertEquals(View.VISIBLE, egg.getVisibility());

		// Tapping the egg hides it and opens the unlock dialog, which its get-it button closes.
		camera.findViewById(R.id.eggImage).performClick();
		Dialog unlock = ShadowDialog.getLatestDialog();
		assertTrue(unlock.isShowing());
		assertEquals(View.GONE, egg.getVisibility());
		unlock.findViewById(R.id.btn_get_it).performClick();
		assertFalse(unlock.isShowing());

		// on Valentine's day the egg is a valentine, whose tap shows the new-filter dialog
		egg.setVisibility(View.VISIBLE);
		egg.setMode(1);
		camera.findViewById(R.id.valentineImage).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The reference comparison shows the valentine tap opened a new dialog, not the unlock one
		// again.
		assertTrue(ShadowDialog.getLatestDialog() != unlock);
	}
}
