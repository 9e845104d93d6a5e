package com.melnetor.filter;

import com.melnetor.gles.ImageTexture;
import com.melnetor.gles.ShaderProgram;

/**
 * Draws a rendered texture to the current (screen) frame buffer. Textures hold the image top row
 * first while the screen's first row is its bottom, so the image is flipped on the way.
 */
public class ScreenProgram extends ShaderProgram {

	public ScreenProgram() {
		// The vertex shader flips t (1 - y), so the image's top row ends up at the top of the
		// screen.
		super(
			  "attribute vec4 aPosition;"
			+ "attribute vec2 aTextureCoord;"
			+ "varying vec2 vTextureCoord;"
			+ "void main() {"
			+ "    gl_Position = aPosition;"
			+ "    vTextureCoord = vec2(aTextureCoord.x, 1.0 - aTextureCoord.y);"
			+ "}",
			"precision mediump float;"
			+ "varying vec2 vTextureCoord;"
			+ "uniform sampler2D texture;"
			+ "void main() {"
			+ "    gl_FragColor = texture2D(texture, vTextureCoord);"
			+ "}");
	}

	public void setTexture(ImageTexture texture) {
		// "texture" must match the sampler's name in the fragment shader.
		setUniformTexture("texture", texture);
	}
}
