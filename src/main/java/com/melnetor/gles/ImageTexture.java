/*
 * Holds one GL texture id with the size of its last upload. The id is made lazily, when the first
 * upload happens, so every method that creates or uploads must run on the GL thread. The texture
 * is filled from a bitmap, from JPEG bytes, from raw single-byte-channel data, or left empty as a
 * frame buffer target.
 */
package com.melnetor.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.ExifUtil;

/**
 * A GL texture with its size; created on the first upload, on the GL thread.
 */
public class ImageTexture {
	private int textureId = 0;
	private int width = 0;
	private int height = 0;

	public int getId() {
		return textureId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	private void bindNew() {
		// Linear filtering with clamp-to-edge and no mipmaps, as OpenGL ES 2.0 needs for textures
		// whose sides are not powers of two.
		if (textureId == 0) {
			int[] ids = new int[1];
			GLES20.glGenTextures(1, ids, 0);
			textureId = ids[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		}
	}

	/**
	 * Row 0 of the bitmap becomes texture row 0 (t = 0), so t grows down the image.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (bitmap == null) return;
		bindNew();
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public void loadJpeg(byte[] jpeg) {
		Bitmap bitmap = decodeJpeg(jpeg);
		setBitmap(bitmap);
		// The pixels are already uploaded to GL, so the decoded bitmap is freed at once.
		if (bitmap != null) bitmap.recycle();
	}

	public void loadJpegWithBeauty(byte[] jpeg, float strength) {
		Bitmap bitmap = decodeJpeg(jpeg);
		if (bitmap == null) return;
		// The strength is turned into a whole number: 0.5 gives 50.
		BeautyUtil.beautifyBitmap(bitmap, (int) (strength * 100));
		setBitmap(bitmap);
		bitmap.recycle();
	}

	private Bitmap decodeJpeg(byte[] jpeg) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inMutable = true;
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
		int rotation = ExifUtil.getOrientation(jpeg);
		// Turns the image upright by the EXIF angle when that angle is not 0.
		if (bitmap != null && rotation != 0) {
			bitmap = BitmapUtil.rotate(bitmap, rotation);
		}
		return bitmap;
	}

	/**
	 * Uploads raw pixels of one byte per channel, e.g. GL_LUMINANCE (1 byte) or
	 * GL_LUMINANCE_ALPHA (2 bytes), starting at offset.
	 */
	public void setData(byte[] buf, int offset, int w, int h, int glFormat) {
		// Any other format counts as 1 byte per pixel; GL_RGBA counts as 4.
		int bytesPerPixel = glFormat == GLES20.GL_LUMINANCE_ALPHA ? 2 : glFormat == GLES20.GL_RGBA ? 4 : 1;
		// slice makes offset position 0 of the buffer that GL reads.
		ByteBuffer data = ByteBuffer.wrap(buf, offset, w * h * bytesPerPixel).slice();
		bindNew();
		// Rows of w bytes need not be multiples of 4, so unpack alignment is set to 1 to keep GL
		// from padding rows.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		// At the same size the texture is updated in place; at any other size its storage is
		// allocated again.
		if (w == width && h == height) {
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w, h, glFormat, GLES20.GL_UNSIGNED_BYTE, data);
		} else {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, glFormat, w, h, 0, glFormat, GLES20.GL_UNSIGNED_BYTE, data);
		}
		width = w;
		height = h;
	}

	/**
	 * Allocates empty RGBA storage, as a frame buffer's target.
	 */
	void setSize(int w, int h) {
		bindNew();
		// Null data allocates storage with undefined contents, which the frame buffer then draws
		// over.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		width = w;
		height = h;
	}

	public void release() {
		if (textureId != 0) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
		width = 0;
		height = 0;
	}
}
