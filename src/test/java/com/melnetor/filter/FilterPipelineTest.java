package com.melnetor.filter;

import static org.junit.Assert.assertEquals;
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

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FilterPipelineTest {

	@Test
	public void loadsAFilterFromItsFolderAndSavesTheFilteredPhotoAtItsSize() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FilterManager.setContext(context);
		Filter magic = new Filter(context, "filters/default/Magic");
		assertTrue(magic.getFragmentShader().contains("uniform sampler2D overlay;"));
		assertTrue(magic.getVertexShader().contains("attribute vec2 aTextureCoord;"));
		assertEquals("sampler2D", magic.getParam(0).getString("type"));
		assertNotNull(magic.loadScaledBitmap(magic.getParam(0).getString("value")));

		Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 120, 90));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

		final FilterView view = new FilterView(context);
		final FilterSurface surface = view.surface;
		surface.layout(0, 0, 120, 80);
		view.setImage(jpeg.toByteArray());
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
		assertEquals(new Point(120, 80), view.saveBitmapToFile(out.getPath(), null));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		byte[] saved = Files.readAllBytes(out.toPath());
		BitmapFactory.decodeByteArray(saved, 0, saved.length, bounds);
		assertEquals(120, bounds.outWidth);
		assertEquals(80, bounds.outHeight);
	}
}
