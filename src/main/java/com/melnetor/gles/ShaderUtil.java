package com.melnetor.gles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Shader compiling and read-back of the bound frame buffer. Frame buffers hold images top row
 * first, so read rows need no flip.
 */
public class ShaderUtil {
	private static final String TAG = "ShaderUtil";

	/**
	 * Returns the shader id even when compiling fails; the failure is only logged.
	 */
	public static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	public static void checkGlError(String op) {
		int error;
		// glGetError returns one pending flag per call, so this loops until all are cleared.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError " + error);
		}
	}

	private static ByteBuffer readPixels(int width, int height) {
		// 4 bytes per RGBA pixel: for example, 640x480 needs 1,228,800 bytes.
		ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Reads as many pixels as the (ARGB_8888, mutable) bitmap holds.
	 */
	public static void glReadPixelsToBitmap(Bitmap bitmap) {
		bitmap.copyPixelsFromBuffer(readPixels(bitmap.getWidth(), bitmap.getHeight()));
	}

	/**
	 * Writes the pixels as a JPEG; a watermark, when given, goes to the bottom left corner.
	 */
	public static void glReadPixelsToFile(Bitmap watermark, int width, int height, String file) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		glReadPixelsToBitmap(bitmap);
		if (watermark != null) {
			// The watermark's top is placed at height minus its height, so its bottom edge meets
			// the bitmap's bottom edge.
			new Canvas(bitmap).drawBitmap(watermark, 0, height - watermark.getHeight(), null);
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
		// Frees the pixel memory now rather than leaving it to the collector.
		bitmap.recycle();
	}

	/**
	 * Converts RGBA to NV21 (full range, as the camera shader reads it): the Y plane, then V and U
	 * interleaved for each 2x2 block.
	 */
	public static void glReadPixelsToNV21(int width, int height, byte[] output) {
		// output must hold width*height luma bytes plus the VU plane: width*height*3/2 bytes for
		// even sizes.
		ByteBuffer rgba = readPixels(width, height);
		int frameSize = width * height;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = (y * width + x) * 4;
				int r = rgba.get(i) & 0xFF, g = rgba.get(i + 1) & 0xFF, b = rgba.get(i + 2) & 0xFF;
				// The weights add up to 256, so white (255, 255, 255) gives Y = 255.
				output[y * width + x] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
				if ((x & 1) == 0 && (y & 1) == 0) {
					// Chroma is taken from the top-left pixel of each 2x2 block. For width 4,
					// pixel (2, 2) writes V at frameSize + 4 + 2 and U one byte after it.
					int vu = frameSize + (y / 2) * width + x;
					int v = ((128 * r - 107 * g - 21 * b) >> 8) + 128;
					int u = ((-43 * r - 85 * g + 128 * b) >> 8) + 128;
					// Clamped to the byte range before the narrowing cast.
					output[vu] = (byte) Math.max(0, Math.min(255, v));
					output[vu + 1] = (byte) Math.max(0, Math.min(255, u));
				}
			}
		}
	}
}
