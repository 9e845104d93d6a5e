package com.melnetor.util;

import android.graphics.Bitmap;

/**
 * Skin smoothing by level 0 (none) to 100, in place: an edge-preserving local mean/variance
 * filter on brightness. Flat areas (skin) move toward their neighbourhood mean; edges, whose
 * variance is high, stay. Colours keep their hue: the brightness change is added to R, G and B.
 */
public class BeautyUtil {

	/**
	 * The bitmap must be mutable.
	 */
	public static void beautifyBitmap(Bitmap bitmap, int level) {
		// Does nothing at level 0 or below. Levels above 100 act as 100.
		if (level <= 0 || bitmap == null) return;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] luma = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			// Uses the same integer luma weights as the NV21 read-back.
			luma[i] = (77 * ((c >> 16) & 0xFF) + 150 * ((c >> 8) & 0xFF) + 29 * (c & 0xFF)) >> 8;
		}
		int[] smooth = smooth(luma, w, h, level);
		for (int i = 0; i < pixels.length; i++) {
			// The same brightness change goes to R, G and B, and alpha is kept.
			int d = smooth[i] - luma[i];
			int c = pixels[i];
			pixels[i] = (c & 0xFF000000) | (clamp(((c >> 16) & 0xFF) + d) << 16)
					| (clamp(((c >> 8) & 0xFF) + d) << 8) | clamp((c & 0xFF) + d);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/**
	 * Smooths the Y plane of an NV21 frame; the VU plane stays.
	 */
	public static void beautifyNv21(byte[] data, int width, int height, int level) {
		// data must hold at least width*height bytes of Y.
		if (level <= 0 || data == null) return;
		int[] luma = new int[width * height];
		for (int i = 0; i < luma.length; i++) {
			luma[i] = data[i] & 0xFF;
		}
		int[] smooth = smooth(luma, width, height, level);
		for (int i = 0; i < luma.length; i++) {
			data[i] = (byte) smooth[i];
		}
	}

	/**
	 * The Java smoothing keeps no state between calls, so there is nothing to free.
	 */
	public static void beautifyUnInit() {
	}

	/**
	 * Editor and camera smooth alike: the radius follows the image size.
	 */
	public static void beautifySetIsEditor(boolean isEditor) {
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private static int[] smooth(int[] src, int w, int h, int level) {
		level = Math.min(level, 100);
		// For example, 1080x1920 at level 50 gives a radius of 1080*50/10000 = 5. Small images
		// still get a radius of 1.
		int radius = Math.max(1, Math.min(w, h) * level / 10000);
		// eps is (level/2)^2, so level 50 gives 625, a standard deviation of 25. Where the
		// variance is much larger than eps, k is near 1 and the pixel stays; in flat areas k is
		// near 0 and the pixel takes the mean.
		double eps = (level * 0.5) * (level * 0.5);
		// Summed-area tables of values and squares, one row and column larger than the image.
		int stride = w + 1;
		// Stored as longs: a 4000x3000 image of squares up to 65025 sums to about 7.8e11, which is
		// past the int range.
		long[] sum = new long[stride * (h + 1)];
		long[] sq = new long[stride * (h + 1)];
		for (int y = 0; y < h; y++) {
			long rowSum = 0, rowSq = 0;
			for (int x = 0; x < w; x++) {
				int v = src[y * w + x];
				rowSum += v;
				rowSq += v * v;
				sum[(y + 1) * stride + x + 1] = sum[y * stride + x + 1] + rowSum;
				sq[(y + 1) * stride + x + 1] = sq[y * stride + x + 1] + rowSq;
			}
		}
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			// The window is clipped at the borders, and n counts only the pixels inside it.
			int y0 = Math.max(0, y - radius), y1 = Math.min(h, y + radius + 1);
			for (int x = 0; x < w; x++) {
				int x0 = Math.max(0, x - radius), x1 = Math.min(w, x + radius + 1);
				int n = (y1 - y0) * (x1 - x0);
				// The window sum comes from four table corners: bottom-right minus the two outer
				// edges plus top-left.
				long s = sum[y1 * stride + x1] - sum[y0 * stride + x1] - sum[y1 * stride + x0] + sum[y0 * stride + x0];
				long q = sq[y1 * stride + x1] - sq[y0 * stride + x1] - sq[y1 * stride + x0] + sq[y0 * stride + x0];
				double mean = (double) s / n;
				// Clamped at 0 because rounding can make the variance come out slightly negative.
				double var = Math.max(0, (double) q / n - mean * mean);
				double k = var / (var + eps);
				out[y * w + x] = clamp((int) Math.round(mean + k * (src[y * w + x] - mean)));
			}
		}
		return out;
	}
}
