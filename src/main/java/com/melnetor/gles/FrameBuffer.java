/*
 * Wraps a GL framebuffer object and the ImageTexture it draws into. Calls must run on the GL
 * thread with a current context: create first, then setSize to allocate and attach storage, then
 * bind and unbind around drawing, and release at the end.
 */
package com.melnetor.gles;

import android.opengl.GLES20;
import android.util.Log;

/**
 * An offscreen frame buffer that renders into its own texture.
 */
public class FrameBuffer {
	private int frameBufferId = 0;
	private ImageTexture texture = null;

	public void create() {
		int[] ids = new int[1];
		GLES20.glGenFramebuffers(1, ids, 0);
		// A frame buffer id of 0 stands for the default (screen) buffer, which release also checks
		// for.
		frameBufferId = ids[0];
		texture = new ImageTexture();
	}

	/**
	 * Reallocates the texture only when the size changes.
	 */
	public void setSize(int width, int height) {
		// The first call with a non-zero size always allocates, because a new texture reports 0 x
		// 0.
		if (width == texture.getWidth() && height == texture.getHeight()) return;
		texture.setSize(width, height);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
		// The texture is attached again after each reallocation so the buffer draws into the new
		// storage.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture.getId(), 0);
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			Log.e("FrameBuffer", "incomplete frame buffer: " + status);
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * Also sets the viewport to the buffer's size.
	 */
	public void bind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
		// Without this, drawing would keep the previous target's viewport and would be cut off or
		// scaled.
		GLES20.glViewport(0, 0, getWidth(), getHeight());
	}

	public void unbind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public ImageTexture getTexture() {
		return texture;
	}

	public int getWidth() {
		return texture.getWidth();
	}

	public int getHeight() {
		return texture.getHeight();
	}

	public void release() {
		if (frameBufferId != 0) {
			GLES20.glDeleteFramebuffers(1, new int[] { frameBufferId }, 0);
			frameBufferId = 0;
		}
		if (texture != null) texture.release();
	}
}
