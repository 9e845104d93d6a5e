package com.ixtanex.hz.selfportrait.makeup;

import com.ixtanex.hz.selfportrait.detect.DetectionResult;

/**
 * Face layouts for images where no face was detected: a typical face centred in the image, or one
 * built around eye and mouth centres that the user placed.
 */
public class FaceLayoutBuilder {

	/** A face of typical proportions in the middle of a w x h image (hasFace stays false). */
	public static DetectionResult fromSize(int w, int h) {
		// For 1000x1300 the face is 500 wide with its top at 325; eyes at (400,585) and (600,585),
		// mouth at (500,825).
		int faceWidth = Math.min(w, (int) (h / 1.3f)) / 2;
		int top = (h - (int) (faceWidth * 1.3f)) / 2;
		int eyeY = top + (int) (faceWidth * 0.52f);
		int eyeDx = faceWidth / 5;
		return fromCenters(w / 2 - eyeDx, eyeY, w / 2 + eyeDx, eyeY, w / 2,
				top + (int) (faceWidth * 1.0f));
	}

	/** Eye and mouth rects around the given centres, and the face rect that holds them. */
	public static DetectionResult fromCenters(int lx, int ly, int rx, int ry, int mx, int my) {
		DetectionResult face = new DetectionResult();
		// At least 2, so the face rect keeps a width when both eye centres coincide.
		int eyeDistance = Math.max(2, (int) Math.hypot(rx - lx, ry - ly));
		int eyeW = eyeDistance * 2 / 5, eyeH = eyeDistance / 5, mouthW = eyeDistance * 4 / 5;
		face.leftEyeRect.set(lx - eyeW / 2, ly - eyeH / 2, lx + eyeW / 2, ly + eyeH / 2);
		face.rightEyeRect.set(rx - eyeW / 2, ry - eyeH / 2, rx + eyeW / 2, ry + eyeH / 2);
		face.mouthRect.set(mx - mouthW / 2, my - eyeH / 2, mx + mouthW / 2, my + eyeH / 2);
		int eyeY = (ly + ry) / 2, centerX = (lx + rx + mx) / 3;
		// The height below the eyes is at least half the eye distance, even if the mouth is placed
		// above them.
		int below = Math.max(eyeDistance / 2, my - eyeY);
		face.faceRect.set(centerX - eyeDistance * 5 / 4, eyeY - below * 3 / 2,
				centerX + eyeDistance * 5 / 4, eyeY + below * 2);
		return face;
	}
}
