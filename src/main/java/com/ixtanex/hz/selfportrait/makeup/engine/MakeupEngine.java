/*
 * Edits a face image in plain Java on int ARGB arrays, with all state held in static fields that
 * only synchronized methods change. ReloadFaceInfo must come first: it copies the bitmap's pixels
 * as the unedited source, builds a per-pixel skin map and takes the eye and mouth centres from the
 * face's rects. Each ManageImgae call clones that source, applies the features in array order,
 * each on the previous one's output, and writes the result into the caller's bitmap. Because every
 * render starts again from the source, moving a slider re-renders rather than stacking effects.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import android.graphics.Bitmap;

import com.ixtanex.hz.selfportrait.detect.DetectionResult;

/**
 * The face editor's makeup engine, on the Bitmap's pixels. ReloadFaceInfo keeps a copy of the
 * source image and the face's eye and mouth centres; each ManageImgae call renders that source
 * plus the effect into the given bitmap, so repeated calls never add up.
 */
public class MakeupEngine {
	/**
	 * Set only by Init_Lib; while false, render returns -1 and leaves the bitmap untouched.
	 */
	private static boolean inited = false;
	/**
	 * Unedited ARGB pixels, row by row, width * height long; every render begins from a clone of
	 * it.
	 */
	private static int[] source = null;
	private static int width, height;
	/** Skin likelihood 0..1 of each source pixel. */
	private static float[] skin = null;
	/**
	 * Centres in bitmap pixels. eyeDistance sizes every eye, cheek and under-eye region, so those
	 * effects scale with the face in the picture.
	 */
	private static float leftX, leftY, rightX, rightY, mouthX, mouthY, eyeDistance;

	public static synchronized void Init_Lib() {
		inited = true;
	}

	public static synchronized void UnInit_Lib() {
		inited = false;
		source = null;
		skin = null;
	}

	public static void ReloadFaceInfo(Bitmap src, DetectionResult face) {
		ReloadFaceInfo(src, face, false);
	}

	/** Keeps src as the source of later renders; skinDetect forces a new skin map. */
	public static synchronized void ReloadFaceInfo(Bitmap src, DetectionResult face, boolean skinDetect) {
		width = src.getWidth();
		height = src.getHeight();
		source = new int[width * height];
		src.getPixels(source, 0, width, 0, 0, width, height);
		// The skin map is kept across reloads of the same size; it is rebuilt only on request or
		// when the pixel count changes, which keeps its indexes in step with source.
		if (skinDetect || skin == null || skin.length != source.length)
			skin = skinMap(source);
		leftX = face.leftEyeRect.exactCenterX();
		leftY = face.leftEyeRect.exactCenterY();
		rightX = face.rightEyeRect.exactCenterX();
		rightY = face.rightEyeRect.exactCenterY();
		mouthX = face.mouthRect.exactCenterX();
		mouthY = face.mouthRect.exactCenterY();
		// The floor of 4 keeps the radii derived from it above zero, so the divisions by radius
		// stay finite. Eyes centred at (100, 200) and (160, 200) give 60.
		eyeDistance = Math.max(4, (float) Math.hypot(rightX - leftX, rightY - leftY));
	}

	public static synchronized int ManageImgae(Bitmap inOut, FeatureInfo info) {
		return render(inOut, new FeatureInfo[] { info });
	}

	public static synchronized int ManageImgae(Bitmap inOut, StyleInfo style) {
		return render(inOut, style.features);
	}

	private static int render(Bitmap inOut, FeatureInfo[] features) {
		// The target bitmap must match the reloaded source exactly; a size mismatch returns -1
		// instead of writing out of bounds.
		if (!inited || source == null || inOut.getWidth() != width || inOut.getHeight() != height)
			return -1;
		// Working on a copy leaves source unchanged, so the next call starts again from the
		// original image.
		int[] px = source.clone();
		for (FeatureInfo f : features) {
			float k = f.intensity / 100f;
			// Deblemish ignores k because each spot carries its own radius; the other modes are
			// skipped at intensity 0.
			if (f.mode == 1) {
				for (int[] spot : f.blemishes)
					heal(px, spot[0], spot[1], spot[2]);
			} else if (k > 0) {
				switch (f.mode) {
				case 2: whiten(px, k); break;
				case 3: soften(px, k); break;
				case 4: slim(px, k); break;
				case 5: enlargeEye(px, leftX, leftY, k); enlargeEye(px, rightX, rightY, k); break;
				case 6: foundation(px, f.skinCb, f.skinCr, k); break;
				case 7: underEye(px, k, 0.3f, 0.12f, false); break;
				case 8: underEye(px, k, 0.2f, 0.13f, true); break;
				case 9: brightEye(px, leftX, leftY, k); brightEye(px, rightX, rightY, k); break;
				}
			}
		}
		// Only this last step writes to the bitmap, so a refused call leaves it as it was.
		inOut.setPixels(px, 0, width, 0, 0, width, height);
		return 0;
	}

	private static int clamp(float v) {
		// Rounds to the nearest integer and limits the result to 0..255: 12.4 gives 12, 255.6
		// gives 255, -3 gives 0.
		return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
	}

	private static int rgb(int a, float r, float g, float b) {
		// Keeps the alpha of a; only the colour channels are replaced.
		return (a & 0xff000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	/** Pixel a moved towards pixel b by t (0..1). */
	private static int mix(int a, int b, float t) {
		// Interpolates each channel on its own: a red of 100 moving towards 200 with t = 0.25
		// gives 125.
		return rgb(a, (a >> 16 & 255) + ((b >> 16 & 255) - (a >> 16 & 255)) * t,
				(a >> 8 & 255) + ((b >> 8 & 255) - (a >> 8 & 255)) * t,
				(a & 255) + ((b & 255) - (a & 255)) * t);
	}

	private static float luma(int c) {
		return 0.299f * (c >> 16 & 255) + 0.587f * (c >> 8 & 255) + 0.114f * (c & 255);
	}

	/** Skin by its YCbCr chroma: 1 inside Cb 77..127 / Cr 133..173, fading out over 10 steps. */
	private static float[] skinMap(int[] px) {
		float[] map = new float[px.length];
		for (int i = 0; i < px.length; i++) {
			int r = px[i] >> 16 & 255, g = px[i] >> 8 & 255, b = px[i] & 255;
			float cb = 128 - 0.1687f * r - 0.3313f * g + 0.5f * b;
			float cr = 128 + 0.5f * r - 0.4187f * g - 0.0813f * b;
			// d is how far the chroma lies outside the box, with negative values meaning inside.
			// For Cb = 70 and Cr inside its range, d = 7 and the map value is 1 - 0.7 = 0.3.
			float d = Math.max(Math.max(77 - cb, cb - 127), Math.max(133 - cr, cr - 173));
			map[i] = Math.max(0, Math.min(1, 1 - d / 10));
		}
		return map;
	}

	/** Separable box blur of radius r. */
	private static int[] blur(int[] px, int r) {
		int[] tmp = new int[px.length], out = new int[px.length];
		// A horizontal pass along each row (neighbours 1 apart, rows width apart), then a vertical
		// pass down each column (neighbours width apart, columns 1 apart).
		boxPass(px, tmp, width, height, 1, width, r);
		boxPass(tmp, out, height, width, width, 1, r);
		return out;
	}

	private static void boxPass(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				int sr = 0, sg = 0, sb = 0, n = 0;
				// Near the ends the window is cut at the line's edge and n counts only the pixels
				// actually summed, so edge averages use fewer samples and are not darkened.
				for (int j = Math.max(0, i - r); j <= Math.min(len - 1, i + r); j++, n++) {
					int c = in[base + j * step];
					sr += c >> 16 & 255;
					sg += c >> 8 & 255;
					sb += c & 255;
				}
				out[base + i * step] = rgb(in[base + i * step], sr / (float) n, sg / (float) n, sb / (float) n);
			}
		}
	}

	private static void whiten(int[] px, float k) {
		for (int i = 0; i < px.length; i++) {
			// At most 0.4 on full skin, scaled again by brightness below, so light skin whitens
			// more than shadows.
			float t = 0.4f * k * skin[i];
			if (t > 0)
				px[i] = mix(px[i], 0xffffffff, t * luma(px[i]) / 255);
		}
	}

	/** Blurs skin towards its surroundings, less across edges. */
	private static void soften(int[] px, float k) {
		// The blur radius follows image size: an 800 x 600 image gives 600 / 80 = 7, with at least
		// 1.
		int[] blurred = blur(px, Math.max(1, Math.min(width, height) / 80));
		for (int i = 0; i < px.length; i++) {
			float edge = Math.abs(luma(px[i]) - luma(blurred[i]));
			// A luma gap of 40 or more between a pixel and its blur marks an edge and turns
			// softening off there.
			float t = k * skin[i] * Math.max(0, 1 - edge / 40);
			if (t > 0)
				px[i] = mix(px[i], blurred[i], t);
		}
	}

	/** Moves the skin's chroma towards the foundation tone (cb, cr). */
	private static void foundation(int[] px, int cb, int cr, float k) {
		for (int i = 0; i < px.length; i++) {
			float t = 0.5f * k * skin[i];
			if (t <= 0)
				continue;
			int c = px[i];
			float y = luma(c);
			float b = 128 - 0.1687f * (c >> 16 & 255) - 0.3313f * (c >> 8 & 255) + 0.5f * (c & 255);
			float r = 128 + 0.5f * (c >> 16 & 255) - 0.4187f * (c >> 8 & 255) - 0.0813f * (c & 255);
			// Moves chroma towards the target by t, then subtracts 128 so that the inverse
			// conversion below works on signed chroma while keeping the original luma.
			b += (cb - b) * t - 128;
			r += (cr - r) * t - 128;
			px[i] = rgb(c, y + 1.402f * r, y - 0.344f * b - 0.714f * r, y + 1.772f * b);
		}
	}

	/** Bilinear sample of px at (x, y), clamped to the image. */
	private static int sample(int[] px, float x, float y) {
		x = Math.max(0, Math.min(width - 1, x));
		y = Math.max(0, Math.min(height - 1, y));
		// The right and lower neighbours are clamped too, so a point on the last row or column
		// samples itself.
		int x0 = (int) x, y0 = (int) y, x1 = Math.min(width - 1, x0 + 1), y1 = Math.min(height - 1, y0 + 1);
		int top = mix(px[y0 * width + x0], px[y0 * width + x1], x - x0);
		int bottom = mix(px[y1 * width + x0], px[y1 * width + x1], x - x0);
		return mix(top, bottom, y - y0);
	}

	/** Bulge around an eye: pixels inside the radius are taken from nearer the centre. */
	private static void enlargeEye(int[] px, float cx, float cy, float k) {
		// For eyes 60 apart the radius is 27. At k = 1 the centre reads from 0.6 of its distance,
		// which enlarges it; at the rim the scale reaches 1, so there is no seam.
		float radius = eyeDistance * 0.45f;
		int[] in = px.clone();
		for (int y = (int) Math.max(0, cy - radius); y < Math.min(height, cy + radius); y++)
			for (int x = (int) Math.max(0, cx - radius); x < Math.min(width, cx + radius); x++) {
				float t = (float) Math.hypot(x - cx, y - cy) / radius;
				if (t < 1) {
					// The read position is taken from the unchanged copy in, so pixels already
					// moved are never sampled again.
					float scale = 1 - 0.4f * k * (1 - t * t);
					px[y * width + x] = sample(in, cx + (x - cx) * scale, cy + (y - cy) * scale);
				}
			}
	}

	/** Pulls both cheeks towards the middle of the face. */
	private static void slim(int[] px, float k) {
		float middle = (leftX + rightX) / 2;
		// The cheek height is a third of the way from the eye line down to the mouth.
		float y = ((leftY + rightY) / 2 + 2 * mouthY) / 3;
		float radius = eyeDistance * 0.7f, shift = eyeDistance * 0.12f * k;
		int[] in = px.clone();
		for (int side = -1; side <= 1; side += 2) {
			float cx = middle + side * eyeDistance * 0.75f;
			for (int py = (int) Math.max(0, y - radius); py < Math.min(height, y + radius); py++)
				for (int x = (int) Math.max(0, cx - radius); x < Math.min(width, cx + radius); x++) {
					float d2 = ((x - cx) * (x - cx) + (py - y) * (py - y)) / (radius * radius);
					// The left cheek (side -1) reads from further left and the right from further
					// right, so content shifts towards the middle. The shift, 7.2 px at the centre
					// for eyeDistance 60 and k = 1, falls off as (1 - d2)².
					if (d2 < 1)
						px[py * width + x] = sample(in, x + side * shift * (1 - d2) * (1 - d2), py);
				}
		}
	}

	/** The band below each eye: smoothed and lightened (eye bag) or lightened and greyed (dark circle). */
	private static void underEye(int[] px, float k, float below, float tall, boolean circle) {
		// Only the eye-bag mode uses a blurred copy; the dark-circle mode never reads it and skips
		// the blur.
		int[] blurred = circle ? px : blur(px, Math.max(1, (int) (eyeDistance * 0.05f)));
		float rx = eyeDistance * 0.3f, ry = eyeDistance * tall;
		for (int eye = 0; eye < 2; eye++) {
			float cx = eye == 0 ? leftX : rightX, cy = (eye == 0 ? leftY : rightY) + eyeDistance * below;
			for (int y = (int) Math.max(0, cy - ry); y < Math.min(height, cy + ry); y++)
				for (int x = (int) Math.max(0, cx - rx); x < Math.min(width, cx + rx); x++) {
					float q = ((x - cx) * (x - cx)) / (rx * rx) + ((y - cy) * (y - cy)) / (ry * ry);
					if (q >= 1)
						continue;
					int i = y * width + x;
					// The strength falls from k at the ellipse centre to 0 at its edge, and the
					// 0.8 below caps the blend.
					float t = k * (1 - q);
					int target = circle ? mix(rgb(px[i], luma(px[i]), luma(px[i]), luma(px[i])), 0xffffffff, 0.3f)
							: mix(blurred[i], 0xffffffff, 0.1f);
					px[i] = mix(px[i], target, t * 0.8f);
				}
		}
	}

	/** More contrast and light inside the eye. */
	private static void brightEye(int[] px, float cx, float cy, float k) {
		float radius = eyeDistance * 0.22f;
		for (int y = (int) Math.max(0, cy - radius); y < Math.min(height, cy + radius); y++)
			for (int x = (int) Math.max(0, cx - radius); x < Math.min(width, cx + radius); x++) {
				float t = 1 - (float) Math.hypot(x - cx, y - cy) / radius;
				if (t <= 0)
					continue;
				int c = px[y * width + x];
				// Contrast is stretched around 128 and then lifted. At k = 1 on the centre a
				// channel of 200 becomes 72 * 1.4 + 128 + 15 = 243.8, which rounds to 244.
				float gain = 1 + 0.4f * k * t, lift = 15 * k * t;
				px[y * width + x] = rgb(c, ((c >> 16 & 255) - 128) * gain + 128 + lift,
						((c >> 8 & 255) - 128) * gain + 128 + lift, ((c & 255) - 128) * gain + 128 + lift);
			}
	}

	/** Fills a spot from the pixels around it: the mean of the row and column interpolations. */
	private static void heal(int[] px, int cx, int cy, int r) {
		for (int y = Math.max(0, cy - r + 1); y < Math.min(height, cy + r); y++) {
			// Gives the half-width of the disc on this row; the pixels at x0 and x1, just outside
			// the disc, are the row's end values.
			int half = (int) Math.ceil(Math.sqrt(r * r - (y - cy) * (y - cy)));
			int x0 = Math.max(0, cx - half), x1 = Math.min(width - 1, cx + half);
			for (int x = x0 + 1; x < x1; x++) {
				int dy = (int) Math.ceil(Math.sqrt(r * r - (x - cx) * (x - cx)));
				int y0 = Math.max(0, cy - dy), y1 = Math.min(height - 1, cy + dy);
				int row = mix(px[y * width + x0], px[y * width + x1], (x - x0) / (float) (x1 - x0));
				// When the column collapses to one row, the column value falls back to the row
				// value, which avoids a division by zero.
				int column = y1 > y0 ? mix(px[y0 * width + x], px[y1 * width + x], (y - y0) / (float) (y1 - y0)) : row;
				px[y * width + x] = mix(row, column, 0.5f);
			}
		}
	}
}
