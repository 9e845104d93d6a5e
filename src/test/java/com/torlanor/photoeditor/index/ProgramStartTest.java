/*
 * Tests of the program's start. launch() finds the launcher activity through the package manager,
 * so the tests also check what the manifest names as launcher. The first test checks that the
 * Application gave its context to both singletons and that the overlay is up. It then runs the
 * rest of the lifecycle, waits out the countdown and draws the decor view to a PNG. The second
 * test fills a launch interstitial and expects closing it to hide the overlay at once.
 */
package com.torlanor.photoeditor.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;
import com.melnetor.faceeditor.AppState;
import com.torlanor.photoeditor.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start, as Android does it: the manifest's Application (made by Robolectric for
 * each test), then the launcher activity. The first test writes the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

	private static ActivityController<? extends Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Only create runs here; each test chooses how much further to take the lifecycle.
		return Robolectric.buildActivity(launcher, intent).create();
	}

	/** The launch overlay: the home layout's last, topmost view. */
	private static View overlay(Activity home) {
		// The content frame's first child is the home layout's root; its last child is drawn on
		// top of the others.
		ViewGroup root = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		return root.getChildAt(root.getChildCount() - 1);
	}

	@Test
	public void homeOpensUnderTheLaunchOverlayWhichHidesAfterItsCountdown() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		Activity home = controller.get();
		Application app = RuntimeEnvironment.getApplication();
		assertSame(app, AppConfig.getInstance().context);
		assertSame(app, AppState.getInstance().context);
		assertEquals(IndexActivity.class, home.getClass());
		assertEquals(View.VISIBLE, overlay(home).getVisibility());
		// The remaining lifecycle steps make the window visible and laid out, so the decor view
		// has a size to draw.
		controller.start().postCreate(null).resume().visible();

		Thread.sleep(5500); // the overlay counts 5 s down on a java.util.Timer
		// Idling the main looper runs what the timer thread handed over before the visibility
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, overlay(home).getVisibility());

		View decor = home.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this needs the laid-out decor from the
		// lifecycle steps above.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// Relative path, resolved against the test's working directory.
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen written to " + png.getAbsolutePath());
	}

	@Test
	public void launchAdClosingHidesTheOverlay() throws Exception {
		// A filled launch ad is shown, and closing it hides the overlay without waiting for the
		// countdown.
		InterstitialAd.fill();
		Activity home = launch().get();
		assertEquals(View.VISIBLE, overlay(home).getVisibility());
		InterstitialAd.closeShowing();
		assertEquals(View.GONE, overlay(home).getVisibility());
	}
}
