/*
 * Draws frames laid out as a full-size luma plane followed by an interleaved VU plane at half
 * resolution. uploadFrame splits one byte array into two textures, and draw binds them to the YUV
 * effect's two samplers.
 */
package com.melnetor.filter;

import android.opengl.GLES20;

import com.melnetor.gles.ImageTexture;

public class YuvFilterProgram extends FilterProgram {
	
	private ImageTexture yTexture;
	private ImageTexture vuTexture;
	
	public YuvFilterProgram() {
		super(FilterManager.getYuvEffect());
		yTexture = new ImageTexture();
		vuTexture = new ImageTexture();
	}
	
	public void uploadFrame(byte[] data, int width, int height) {
		yTexture.setData(data, 0, width, height, GLES20.GL_LUMINANCE);
		// Chroma starts after width*height luma bytes. For example, a 640x480 frame puts it at
		// offset 307200 as a 320x240 two-channel texture.
		vuTexture.setData(data, width*height, width/2, height/2, GLES20.GL_LUMINANCE_ALPHA);
	}
	
	@Override
	public void draw() {
		setUniformTexture("sTexY", yTexture);
		setUniformTexture("sTexVU", vuTexture);
		super.draw();
	}
	
	@Override
	public void release() {
		yTexture.release();
		vuTexture.release();
		super.release();
	}
}
