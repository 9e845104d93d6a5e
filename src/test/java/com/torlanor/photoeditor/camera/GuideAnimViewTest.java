/*
 * Draws GuideAnimView frame by frame into a 100×800 bitmap. Before startAnim the view is a white
 * cover; afterwards each draw opens it further outward from the vertical centre. The listener must
 * stay unfired for the first 39 draws and must have fired after the 40th.
 */
package com.torlanor.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideAnimViewTest {

	@Test
	public void theCoverOpensFromItsCentreAndThenTellsItsListener() {
		GuideAnimView cover = new GuideAnimView(RuntimeEnvironment.getApplication());
		// A one-element array lets the anonymous listener set a flag that the test can read.
		final boolean[] ended = { false };
		cover.setAnimListener(new GuideAnimView.AnimListener() {
			public void onAnimationEnd() {
				ended[0] = true;
			}
		});
		cover.layout(0, 0, 100, 800);
		Bitmap frame = Bitmap.createBitmap(100, 800, Bitmap.Config.ARGB_8888);
		cover.draw(new Canvas(frame));
		assertEquals(Color.WHITE, frame.getPixel(50, 400));

		cover.startAnim();
		for (int step = 1; step <= 40; step++) {
			assertFalse(ended[0]);
			frame.eraseColor(Color.TRANSPARENT);
			cover.draw(new Canvas(frame));
			// Worked numbers: after 20 steps of 10 px each way, the gap spans y = 200 to 600
			// around y = 400. The centre is cleared, while y = 150 and y = 650 are still covered.
			if (step == 20) { // half open: 10 px a step each way from the centre
				assertEquals(Color.TRANSPARENT, frame.getPixel(50, 400));
				assertEquals(Color.WHITE, frame.getPixel(50, 150));
				assertEquals(Color.WHITE, frame.getPixel(50, 650));
			}
		}
		assertTrue(ended[0]);
	}
}
