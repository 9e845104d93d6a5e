/*
 * Checks that album cover thumbnails are written to the disk cache and read back from it after the
 * photo file is deleted. It also checks that loadImage with no placeholder still shows the loaded
 * thumbnail. Both read the bitmap from layer 1 of the TransitionDrawable that the ImageView ends
 * up holding.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.camera360.selfieplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {
	@Before
	public void setUp() throws Exception {
		GalleryTestSupport.reset();
	}

	private static boolean green(Bitmap b) {
		int c = b.getPixel(10, 10);
		// JPEG coding shifts colours slightly, so the pixel is tested against thresholds instead
		// of an exact green.
		return Color.green(c) > 200 && Color.red(c) < 50 && Color.blue(c) < 50;
	}

	private static Bitmap cover() {
		GalleryActivity a = GalleryTestSupport.open(new Intent());
		a.findViewById(R.id.top_other_bucket).performClick();
		GalleryTestSupport.idle();
		ImageView cover = (ImageView) ((GridView) a.findViewById(R.id.gridview_bucket)).getChildAt(0).findViewById(R.id.floder_image);
		// Layer 1 of the transition is the loaded thumbnail.
		return ((BitmapDrawable) ((TransitionDrawable) cover.getDrawable()).getDrawable(1)).getBitmap();
	}

	@Test
	public void aThumbnailOnceMadeComesFromTheDiskCacheEvenWhenThePhotoIsGone() throws Exception {
		String path = GalleryTestSupport.photo("DCIM/Camera", 1, 100, Color.GREEN);
		assertTrue(green(cover()));
		assertTrue(new File(path).delete());
		// reset drops the in-memory singletons, and the file is gone, so the second cover can only
		// come from the disk cache.
		GalleryTestSupport.reset();
		assertTrue(green(cover()));
	}

	@Test
	public void aThumbnailLoadedWithoutAPlaceholderIsShown() throws Exception {
		String path = GalleryTestSupport.photo("DCIM/Camera", 1, 100, Color.GREEN);
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// A null placeholder must still end in a TransitionDrawable holding the thumbnail.
		GalleryUtil.getInstance(RuntimeEnvironment.getApplication()).loadImage(path, view, null);
		GalleryTestSupport.idle();
		assertTrue(green(((BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1)).getBitmap()));
	}
}
