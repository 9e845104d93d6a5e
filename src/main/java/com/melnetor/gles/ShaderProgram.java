package com.melnetor.gles;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A vertex and fragment shader pair that draws a full-screen quad (attributes aPosition and
 * aTextureCoord). Uniform setters may run before the program exists or is bound: the values are
 * kept and applied in draw(). Built on the first draw, on the GL thread.
 */
public class ShaderProgram {
	/**
	 * Four vertices of 4 floats each (16 bytes), ordered bottom-left, bottom-right, top-left,
	 * top-right, so GL_TRIANGLE_STRIP covers the screen with two triangles.
	 */
	private static final float[] QUAD = {
		// x, y, s, t
		-1f, -1f, 0f, 0f,
		 1f, -1f, 1f, 0f,
		-1f,  1f, 0f, 1f,
		 1f,  1f, 1f, 1f,
	};

	private String vertexSource;
	private String fragmentSource;
	/**
	 * 0 means not built yet: draw() builds when it sees 0, and release() sets it back to 0.
	 */
	private int programId = 0;
	private FloatBuffer quad = null;
	/**
	 * Insertion order sets the texture units: the first name set gets unit 0, the next unit 1.
	 * Setting an existing name again keeps its unit.
	 */
	private Map<String, ImageTexture> textures = new LinkedHashMap<String, ImageTexture>();
	private Map<String, float[]> floats = new LinkedHashMap<String, float[]>();
	private Map<String, float[]> matrices = new LinkedHashMap<String, float[]>();
	private Map<String, Integer> ints = new LinkedHashMap<String, Integer>();

	public ShaderProgram(String vertexShader, String fragmentShader) {
		vertexSource = vertexShader;
		fragmentSource = fragmentShader;
	}

	public void setUniformTexture(String name, ImageTexture texture) {
		textures.put(name, texture);
	}

	public void setUniformFloat(String name, float value) {
		floats.put(name, new float[] { value });
	}

	/**
	 * One to three values: float, vec2 or vec3.
	 */
	public void setUniformFloats(String name, float[] values) {
		floats.put(name, values);
	}

	/**
	 * Takes row-major values (as android.graphics.Matrix gives them); uploaded untransposed, the
	 * shader gets the transpose, so a row vector times it applies the matrix.
	 */
	public void setUniformMatrix3(String name, float[] values) {
		// Copied, so changes to the caller's array after this call do not reach the shader.
		matrices.put(name, values.clone());
	}

	public void setUniformInt(String name, int value) {
		ints.put(name, value);
	}

	private void build() {
		int vs = ShaderUtil.loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fs = ShaderUtil.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		programId = GLES20.glCreateProgram();
		GLES20.glAttachShader(programId, vs);
		GLES20.glAttachShader(programId, fs);
		GLES20.glLinkProgram(programId);
		int[] status = new int[1];
		GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e("ShaderProgram", "link failed: " + GLES20.glGetProgramInfoLog(programId));
		}
		// The program keeps the shaders; they are freed with it.
		GLES20.glDeleteShader(vs);
		GLES20.glDeleteShader(fs);
		// 4 bytes per float, in native order, as GL reads client arrays.
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
	}

	public void draw() {
		// Runs on the first draw and again on the first draw after release().
		if (programId == 0) build();
		GLES20.glUseProgram(programId);

		int position = GLES20.glGetAttribLocation(programId, "aPosition");
		int coord = GLES20.glGetAttribLocation(programId, "aTextureCoord");
		// GL reads the attribute from the buffer's current position, so the position must be set
		// before each pointer call.
		quad.position(0);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(position);
		// Offset 2 floats starts at s of the first vertex, and the 16-byte stride then skips to
		// the next vertex's s.
		quad.position(2);
		GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(coord);

		int unit = 0;
		for (Map.Entry<String, ImageTexture> e : textures.entrySet()) {
			// Each sampler uniform gets the index of the unit its texture is bound to.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, e.getValue().getId());
			GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, e.getKey()), unit);
			unit++;
		}
		for (Map.Entry<String, float[]> e : floats.entrySet()) {
			int location = GLES20.glGetUniformLocation(programId, e.getKey());
			float[] v = e.getValue();
			// The array length picks the uniform type; any length other than 1 or 2 is uploaded as
			// a vec3.
			if (v.length == 1) GLES20.glUniform1fv(location, 1, v, 0);
			else if (v.length == 2) GLES20.glUniform2fv(location, 1, v, 0);
			else GLES20.glUniform3fv(location, 1, v, 0);
		}
		for (Map.Entry<String, float[]> e : matrices.entrySet()) {
			GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(programId, e.getKey()), 1, false, e.getValue(), 0);
		}
		for (Map.Entry<String, Integer> e : ints.entrySet()) {
			GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, e.getKey()), e.getValue());
		}

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(coord);
		// Leaves unit 0 active, so later binds outside this class go to unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		ShaderUtil.checkGlError("draw");
	}

	/**
	 * Frees the GL program; the kept uniform values stay, so a later draw builds it again.
	 */
	public void release() {
		if (programId != 0) {
			GLES20.glDeleteProgram(programId);
			programId = 0;
		}
	}
}
