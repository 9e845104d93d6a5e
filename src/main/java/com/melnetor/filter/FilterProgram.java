/*
 * Shader program for one Filter: it compiles the filter's shader pair and feeds the filter's
 * JSON-described parameters as uniforms. The first applyUniforms call parses the parameters:
 * sampler2D entries become textures loaded from the filter's assets, and float, vec2 and vec3
 * entries become float arrays. Every later call re-sends them. release frees those textures and
 * clears the parsed state so the next applyUniforms rebuilds it.
 */
package com.melnetor.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melnetor.gles.ImageTexture;
import com.melnetor.gles.ShaderProgram;

public class FilterProgram extends ShaderProgram {
	private Filter filter;
	private boolean initialized;
	private ArrayList<TextureUniform> textureUniforms;
	private ArrayList<FloatUniform> vectorUniforms;
	/**
	 * A reused 9-float buffer, so setMatrix allocates no array per call.
	 */
	private float[] matrixValues;
	
	public FilterProgram(Filter filter) {
		super(filter.getVertexShader(), filter.getFragmentShader());
		this.filter = filter;
		initialized = false;
		textureUniforms = null;
		vectorUniforms = null;
		matrixValues = new float[9];
	}
	
	public void setTexture(ImageTexture texture) {
		setUniformTexture("texture", texture);
	}
	
	public void setFpercent(float percent) {
		setUniformFloat("fpercent", percent);
	}
	
	/**
	 * Does nothing here; RotatingFilterProgram overrides it to set a rotate uniform.
	 */
	public void setRotation(int degree) {
		
	}
	
	private void loadUniforms() {
		if(initialized) return;
		
		// Set before parsing, so a parameter that fails is not retried on later calls. The failing
		// entry is skipped after its stack trace is printed, and the loop goes on.
		initialized = true;
		textureUniforms = new ArrayList<TextureUniform>();
		vectorUniforms = new ArrayList<FloatUniform>();

		int count = filter.getParamCount();
		for (int i = 0; i < count; i++) {
			JSONObject uniform = filter.getParam(i);
			try {
				// Types other than sampler2D, float, vec2 and vec3 are skipped without any
				// message.
				String type = uniform.getString("type");
				if (type.equals("sampler2D")) {
					String name = uniform.getString("name");
					String assetPath = uniform.getString("value");
					// Decoded with the filter's sample size. A missing asset gives null, which is
					// handed to setBitmap as it is.
					Bitmap bmp = filter.loadScaledBitmap(assetPath);
					ImageTexture t = new ImageTexture();
					t.setBitmap(bmp);
					textureUniforms.add(new TextureUniform(name, t));
				} else if (type.equals("float")) {
					String name = uniform.getString("name");
					float value = (float)uniform.getDouble("value");
					vectorUniforms.add(new FloatUniform(name, new float[] { value }));
					// Float values are sent here at once, and again by applyUniforms from the
					// stored list.
					setUniformFloat(name, value);
				} else if (type.equals("vec2")) {
					String name = uniform.getString("name");
					JSONArray arr = uniform.getJSONArray("value");
					float v1 = (float)arr.getDouble(0);
					float v2 = (float)arr.getDouble(1);
					vectorUniforms.add(new FloatUniform(name, new float[] { v1, v2 }));
				} else if (type.equals("vec3")) {
					String name = uniform.getString("name");
					JSONArray arr = uniform.getJSONArray("value");
					float v1 = (float)arr.getDouble(0);
					float v2 = (float)arr.getDouble(1);
					float v3 = (float)arr.getDouble(2);
					vectorUniforms.add(new FloatUniform(name, new float[] { v1, v2, v3 }));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void applyUniforms() {
		loadUniforms();
		for (TextureUniform u : textureUniforms)
			setUniformTexture(u.name, u.texture);
		for (FloatUniform u : vectorUniforms)
			setUniformFloats(u.name, u.values);
	}
	
	public void setMatrix(Matrix matrix) {
		// getValues writes the nine values in row-major order into the reused buffer before
		// upload.
		matrix.getValues(matrixValues);
		setUniformMatrix3("uMVPMatrix", matrixValues);
	}
	
	@Override
	public void release() {
		super.release();
		// textureUniforms stays null until the first applyUniforms, so a release before that only
		// releases the base program.
		if(null != textureUniforms) {
			for (TextureUniform u : textureUniforms) {
				u.texture.release();
			}
			textureUniforms = null;
		}
		vectorUniforms = null;
		initialized = false;
	}
	
	@Override
    public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		} else if(obj == null) {
			return false;
		} else if(obj instanceof FilterProgram) {
			FilterProgram another = (FilterProgram)obj;
			return this.filter.equals(another.filter);
		}
		return false;
	}
	
	private static class TextureUniform {
		public String name;
		public ImageTexture texture;
		public TextureUniform(String name, ImageTexture texture) {
			this.name = name;
			this.texture = texture;
		}
	}
	
	private static class FloatUniform {
		public String name;
		public float[] values;
		public FloatUniform(String name, float[] values) {
			this.name = name;
			this.values = values;
		}
	}
}
