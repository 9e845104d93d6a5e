/*
 * Tests EditorActivity opened on a 120×80 JPEG. Before each test it nulls AppConfig's prefs by
 * reflection, builds the editor and lets its progress dialog finish. It then queues
 * onSurfaceCreated on the FilterSurface's GL queue, as the GL thread would once the window's
 * surface exists. The tests pick filters from the filter list, set strength, blur and vignette,
 * and swipe between filters on the touch controller. They also save with a watermark, route the
 * result through the gallery to ShareActivity, and share through the popup's system share sheet
 * via a content URI.
 */
package com.torlanor.photoeditor.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.camera360.selfieplus.R;
import com.cydelor.share.ui.activity.ShareActivity;
import com.melnetor.filter.FilterListItemView;
import com.melnetor.filter.FilterSurface;
import com.melnetor.filter.FilterView;
import com.melnetor.gallery.GalleryActivity;
import com.torlanor.photoeditor.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The gallery's photo editor, opened on a photo file as the gallery's preview opens it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
	private Uri photo;
	private EditorActivity editor;
	private FilterView view;
	private SeekBar strengthBar;

	@Before
	public void openEditor() throws Exception {
		ReflectionHelpers.setField(AppConfig.getInstance(), "prefs", null);
		Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 90));
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		photo = Uri.fromFile(f);
		editor = Robolectric.buildActivity(EditorActivity.class, new Intent().setData(photo)).setup().get();
		settle();
		view = (FilterView) editor.findViewById(R.id.edit_filter_view);
		strengthBar = (SeekBar) editor.findViewById(R.id.edit_seekbar);
		// what the GL thread does once the window's surface exists
		final FilterSurface surface = ReflectionHelpers.getField(view, "surface");
		surface.queueEvent(new Runnable() {
			public void run() {
				// GL10 and EGLConfig are passed as null.
				surface.onSurfaceCreated(null, null);
			}
		});
	}

	/** Lets a task run behind the progress dialog finish. */
	private static void settle() throws InterruptedException {
		// Polls at most 500 rounds of 20 ms, about 10 s, stopping once no dialog is showing. The
		// two seconds of idling after the loop then run delayed main-looper tasks.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing())
				break;
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private FilterListItemView item(int position) {
		return (FilterListItemView) ((LinearLayout) editor.findViewById(R.id.edit_filter_list_layout)).getChildAt(position);
	}

	private FilterListItemView named(String name) {
		// Has no upper bound: a name not in the list ends in an exception once item runs past the
		// last child.
		for (int i = 0; ; i++)
			if (item(i).getFilterName().equals(name))
				return item(i);
	}

	private void swipe(int direction) {
		TouchEditorControlView touch = (TouchEditorControlView) editor.findViewById(R.id.edit_touch_controller);
		// A positive direction flings left at -500 and lands on the next filter; a negative one
		// flings right and lands on the previous.
		touch.onFling(null, null, direction > 0 ? -500 : 500, 0);
	}

	@Test
	public void appliesAFilterWithItsStrengthBlurAndVignette() {
		// The first click selects the filter; a second click on the same item shows the strength
		// bar.
		item(1).performClick();
		assertEquals(item(1).getFilter(), view.getFilter());
		item(1).performClick();
		assertEquals(View.VISIBLE, strengthBar.getVisibility());
		// Progress 40 of the bar becomes strength 0.4.
		strengthBar.setProgress(40);
		assertEquals(0.4f, view.getStrength(), 0.001f);

		editor.findViewById(R.id.edit_blur_image).performClick();
		editor.findViewById(R.id.edit_vignette_image).performClick();
		// One click each sets blur and vignette fully on, at 1.
		assertEquals(1f, view.getBlur(), 0.001f);
		assertEquals(1f, view.getVignette(), 0.001f);
	}

	@Test
	public void aFilterPickedAtTheLevelOfTheLastIsDrawnAtThatLevel() {
		named("Magic").performClick();
		named("Sunny").performClick();
		assertEquals(named("Sunny").getFilter(), view.getFilter());
		// Sunny is drawn at 0.7, the level Magic was at, although its bar was never touched.
		assertEquals(0.7f, view.getStrength(), 0.001f);
	}

	@Test
	public void swipeShowsAndEditsTheStrengthOfTheFilterItLandsOn() {
		item(1).performClick();
		item(1).performClick();
		strengthBar.setProgress(40);

		// The swipe lands on item 0, whose bar shows 70. Its own level is set to 90, and swiping
		// back shows item 1 still at 40, so each filter keeps its own strength.
		swipe(-1);
		assertEquals(item(0).getFilter(), view.getFilter());
		assertEquals(70, strengthBar.getProgress());
		strengthBar.setProgress(90);
		swipe(1);
		assertEquals(item(1).getFilter(), view.getFilter());
		assertEquals(40, strengthBar.getProgress());
		assertEquals(0.4f, view.getStrength(), 0.001f);
	}

	@Test
	public void savesWithTheWatermarkAndHandsThePhotoBackToTheGallery() throws Exception {
		// With set_watermark on, captureBitmap returns a bitmap; with it off, it returns null.
		AppConfig.getInstance().putConfigBoolean("set_watermark", true);
		Bitmap watermark = ReflectionHelpers.callInstanceMethod(editor, "captureBitmap");
		assertNotNull(watermark);
		editor.findViewById(R.id.edit_save_image).performClick();
		settle();

		// Saving runs behind the progress dialog, so settle runs first. The editor then finishes
		// with RESULT_OK, a data URI and an existing shareImagePath file.
		assertTrue(editor.isFinishing());
		Intent result = shadowOf(editor).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(new File(result.getStringExtra("shareImagePath")).exists());
		assertNotNull(result.getData());

		// the gallery, which started the editor for request 101, shares what it hands back
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		Intent edit = new Intent(gallery, EditorActivity.class).setData(photo);
		// startActivityForResult records request 101 with the shadow, so receiveResult can route
		// the editor's result into the gallery's onActivityResult.
		gallery.startActivityForResult(edit, 101);
		shadowOf(gallery).receiveResult(edit, Activity.RESULT_OK, result);
		Intent share = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The gallery passes on the same data URI and file path to ShareActivity.
		assertEquals(result.getData(), share.getData());
		assertEquals(result.getStringExtra("shareImagePath"), share.getStringExtra("shareImagePath"));

		AppConfig.getInstance().putConfigBoolean("set_watermark", false);
		assertNull(ReflectionHelpers.callInstanceMethod(editor, "captureBitmap"));
	}

	@Test
	public void sharesTheEditedPhotoThroughThePopup() throws Exception {
		editor.findViewById(R.id.edit_share_image).performClick();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.photopreview_gridview);
		grid.performItemClick(null, 5, 5); // "other": the system's share sheet
		// The shared file is written behind the progress dialog, so settle runs before the chooser
		// is read.
		settle();

		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream handed to the share sheet is a content URI, not a file path.
		assertEquals("content", stream.getScheme());
		byte[] saved = Files.readAllBytes(new File((String) ReflectionHelpers.getField(editor, "shareFilePath")).toPath());
		// Reading that content URI must return exactly the bytes of the file named by
		// shareFilePath.
		assertArrayEquals(saved, editor.getContentResolver().openInputStream(stream).readAllBytes());
	}
}
