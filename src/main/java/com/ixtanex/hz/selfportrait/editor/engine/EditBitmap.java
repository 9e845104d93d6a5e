package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;

import com.ixtanex.hz.selfportrait.detect.DetectionResult;

/**
 * The image being edited (mutable ARGB_8888, changed in place by the tools) with the faces found
 * on it.
 */
public class EditBitmap {
	private Bitmap bitmap;
	private DetectionResult[] faces;

	public EditBitmap(Bitmap bitmap, DetectionResult[] faces) {
		this.bitmap = bitmap;
		this.faces = faces;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Package-private, so only the engine swaps the bitmap; the faces are not updated with it.
	 */
	void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public DetectionResult[] getFaces() {
		return faces;
	}

	public void setFaces(DetectionResult[] faces) {
		this.faces = faces;
	}

	public boolean hasFaces() {
		// Null and empty both mean no face.
		return faces != null && faces.length > 0;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
