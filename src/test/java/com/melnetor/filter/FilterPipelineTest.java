/*
 * Exercises filter loading and the FilterView and FilterSurface rendering path under Robolectric's
 * native graphics mode, which gives real bitmap pixels and JPEG coding. The test runs the GL
 * thread's steps itself by queueing onSurfaceCreated and onDrawFrame on the surface. The first
 * test loads a filter from its asset folder, applies every adjustment and checks that the saved
 * JPEG keeps the photo's size. The second test checks that draw and save return when no surface
 * exists, and that a wide photo is previewed at the view width.
 */
package com.melnetor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FilterPipelineTest {

	/**
	 * A one-colour bitmap is encoded at quality 90, so setImage receives compressed bytes as it
	 * would from a file.
	 */
	private static byte[] jpeg(int width, int height) {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 120, 90));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	@Test
	public void loadsAFilterFromItsFolderAndSavesTheFilteredPhotoAtItsSize() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FilterManager.setContext(context);
		Filter magic = new Filter(context, "filters/default/Magic");
		assertTrue(magic.getFragmentShader().contains("uniform sampler2D overlay;"));
		assertTrue(magic.getVertexShader().contains("attribute vec2 aTextureCoord;"));
		// Parameter 0 is a sampler2D whose value names an image file in the filter folder, and
		// loadScaledBitmap must be able to load it.
		assertEquals("sampler2D", magic.getParam(0).getString("type"));
		assertNotNull(magic.loadScaledBitmap(magic.getParam(0).getString("value")));

		final FilterView view = new FilterView(context);
		final FilterSurface surface = view.surface;
		// Laying the surface out at 120x80 gives it the view size that the preview is scaled to.
		surface.layout(0, 0, 120, 80);
		view.setImage(jpeg(120, 80));
		view.setFilter(magic, 90);
		view.setVignette(0.5f);
		view.setBlur(0.5f);
		view.setBrightness(0.7f);
		view.setBeauty(0.4f);
		// What the GL thread does once its surface exists, then one frame.
		surface.queueEvent(new Runnable() {
			public void run() {
				surface.onSurfaceCreated(null, null);
				surface.onDrawFrame(null);
			}
		});
		File out = new File(context.getCacheDir(), "filtered.jpg");
		// The returned Point is the saved width and height; the file is then decoded bounds-only
		// to confirm the JPEG itself is 120x80.
		assertEquals(new Point(120, 80), view.saveBitmapToFile(out.getPath(), null));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		byte[] saved = Files.readAllBytes(out.toPath());
		BitmapFactory.decodeByteArray(saved, 0, saved.length, bounds);
		assertEquals(120, bounds.outWidth);
		assertEquals(80, bounds.outHeight);
	}

	@Test
	public void aPhotoWiderThanTheViewIsPreviewedAtTheViewWidthAndASaveWithoutASurfaceReturns() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FilterManager.setContext(context);
		final FilterView view = new FilterView(context);
		final FilterSurface surface = view.surface;
		surface.layout(0, 0, 120, 80);
		view.setImage(jpeg(200, 100));
		final Bitmap screen = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
		final String out = new File(context.getCacheDir(), "unsaved.jpg").getPath();

		// no surface yet, so no engine: a draw and a save let their caller go, with nothing saved
		final Point[] saved = { null };
		Thread save = new Thread(new Runnable() {
			public void run() {
				view.drawBitmap(screen);
				saved[0] = view.saveBitmapToFile(out, null);
			}
		});
		save.start();
		// The join waits at most 20 seconds, so a call that blocks fails the test instead of
		// hanging it.
		save.join(20000);
		assertFalse(save.isAlive());
		// A Point of 0,0 is what a save returns when nothing was saved.
		assertEquals(new Point(0, 0), saved[0]);

		final int[] previewWidth = { 0 };
		surface.queueEvent(new Runnable() {
			public void run() {
				surface.onSurfaceCreated(null, null);
				// The renderer is the private field "engine", read by reflection; the width of the
				// bitmap it renders is the preview width.
				previewWidth[0] = ((FilterRenderer) ReflectionHelpers.getField(surface, "engine")).render().getWidth();
			}
		});
		view.drawBitmap(screen);
		// A photo 200 pixels wide in a 120-wide view is previewed 120 wide, keeping its 2:1 shape
		// at 120x60, the size of the screen bitmap.
		assertEquals(120, previewWidth[0]);
	}
}
