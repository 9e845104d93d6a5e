/*
 * Draws an image with a watermark blended over it. setTexture supplies the base image, and
 * setWatermark uploads a bitmap into a lazily created texture that draw binds each time. setMatrix
 * maps base texture coordinates into watermark coordinates. release frees the watermark texture
 * along with the program.
 */
package com.melnetor.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.melnetor.gles.ImageTexture;
import com.melnetor.gles.ShaderProgram;

public class WatermarkProgram extends ShaderProgram {
	private float[] matrixValues;
	private ImageTexture watermarkTexture;
	
	public WatermarkProgram() {
		// The watermark is laid over the base as result = mark + base*(1 - mark.alpha), so a mark
		// pixel with alpha 0 and zero colour leaves the base pixel unchanged.
		super(
			  "attribute vec4 aPosition;"
			+ "attribute vec2 aTextureCoord;"
			+ "varying vec2 vTextureCoord;"
			+ "void main() {" 
			+ "    gl_Position = aPosition;" 
			+ "    vTextureCoord = aTextureCoord;" 
			+ "}",
			"precision mediump float;" 
			+ "varying vec2 vTextureCoord;"
			+ "uniform sampler2D texture;"
			+ "\tuniform sampler2D warterMark;"
			+ " uniform mat3 matWaterMark;"
			+ "void main() {"
			+ "   vec2 markCood = (vec3(vTextureCoord, 1.0)*matWaterMark).xy;"
			+ "   vec4 markColor = texture2D(warterMark, markCood);"
			+ "   vec4 color = texture2D(texture, vTextureCoord);"
			+ "   color = markColor + color*(1.0-markColor.a);"
			+ "   gl_FragColor = color;"
			+ "}");
		matrixValues = new float[9];
		watermarkTexture = null;
	}
	
	public void setTexture(ImageTexture texture) {
		setUniformTexture("texture", texture);
	}
	
	public void setWatermark(Bitmap bitmap) {
		// Created once and reused; later calls replace the bitmap in the same texture.
		if(watermarkTexture == null) {
			watermarkTexture = new ImageTexture();
		}
		watermarkTexture.setBitmap(bitmap);
	}
	
	public void setMatrix(Matrix matrix) {
		matrix.getValues(matrixValues);
		setUniformMatrix3("matWaterMark", matrixValues);
	}
	
	@Override
	public void draw() {
		// With no watermark set, the sampler is left unbound before drawing.
		if(null != watermarkTexture) {
			setUniformTexture("warterMark", watermarkTexture);
		}
		super.draw();
	}
	
	@Override
	public void release() {
		super.release();
		if(null != watermarkTexture) {
			watermarkTexture.release();
			watermarkTexture = null;
		}
	}
}
