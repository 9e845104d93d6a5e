/*
 * Checks BeautyUtil smoothing on an ARGB bitmap and on an NV21 camera frame built from the same
 * rippled brightness pattern. Roughness sums the absolute differences between neighbouring pixels
 * in scan order, using the green channel of the bitmap and the luma bytes of the frame. A higher
 * level must give a lower roughness, level 0 must change nothing, and the frame's chroma bytes
 * must stay as they were.
 */
package com.melnetor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeautySmoothingTest {
	private static final int W = 32, H = 24;

	// Skin-like brightness with a fine ripple, as noise on a face.
	private static int value(int x, int y) {
		// For non-negative x and y, the remainder is 0 to 4, so the value ranges from 134 to 166;
		// for example x=1, y=0 gives 7%5=2, then 0, then 150.
		return 150 + ((x * 7 + y * 13) % 5 - 2) * 8;
	}

	private static Bitmap photo() {
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				bitmap.setPixel(x, y, 0xFF000000 | (value(x, y) + 60) << 16 | value(x, y) << 8 | (value(x, y) - 40));
		return bitmap;
	}

	private static byte[] frame() {
		// An NV21 buffer holds W*H luma bytes followed by W*H/2 interleaved chroma bytes, here 768
		// plus 384, which is 1152.
		byte[] nv21 = new byte[W * H * 3 / 2];
		for (int i = 0; i < W * H; i++) nv21[i] = (byte) value(i % W, i / W);
		// The chroma bytes cycle through 100 to 106 so that any change to them shows up.
		for (int i = W * H; i < nv21.length; i++) nv21[i] = (byte) (100 + i % 7);
		return nv21;
	}

	private static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[W * H];
		bitmap.getPixels(pixels, 0, W, 0, 0, W, H);
		return pixels;
	}

	private static long roughness(Bitmap bitmap) {
		int[] p = pixels(bitmap);
		long sum = 0;
		// Shifting right by 8 and masking with 0xFF extracts the green channel.
		for (int i = 1; i < p.length; i++) sum += Math.abs(((p[i] >> 8) & 0xFF) - ((p[i - 1] >> 8) & 0xFF));
		return sum;
	}

	private static long roughness(byte[] nv21) {
		long sum = 0;
		// Masking with 0xFF reads each byte as unsigned, since values above 127 are stored as
		// negative bytes.
		for (int i = 1; i < W * H; i++) sum += Math.abs((nv21[i] & 0xFF) - (nv21[i - 1] & 0xFF));
		return sum;
	}

	@Test
	public void smoothsAPhotoAndACameraFrameMoreAtHigherLevels() {
		Bitmap low = photo(), high = photo();
		BeautyUtil.beautifyBitmap(low, 30);
		BeautyUtil.beautifyBitmap(high, 100);
		assertTrue(roughness(high) < roughness(low) && roughness(low) < roughness(photo()));

		byte[] lowFrame = frame(), highFrame = frame();
		BeautyUtil.beautifyNv21(lowFrame, W, H, 30);
		BeautyUtil.beautifyNv21(highFrame, W, H, 100);
		assertTrue(roughness(highFrame) < roughness(lowFrame) && roughness(lowFrame) < roughness(frame()));
		// colour (the VU plane) stays
		assertArrayEquals(Arrays.copyOfRange(frame(), W * H, W * H * 3 / 2), Arrays.copyOfRange(highFrame, W * H, W * H * 3 / 2));
	}

	@Test
	public void levelZeroLeavesPhotoAndFrameAsTheyWere() {
		Bitmap bitmap = photo();
		BeautyUtil.beautifyBitmap(bitmap, 0);
		assertArrayEquals(pixels(photo()), pixels(bitmap));
		byte[] nv21 = frame();
		BeautyUtil.beautifyNv21(nv21, W, H, 0);
		assertArrayEquals(frame(), nv21);
	}
}
