package com.melnetor.filter;

import android.content.Context;

import java.io.ByteArrayInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A filter: its shaders and parameters. An asset filter lives in a folder holding config.json
 * (names as FilterConfigReader reads them, plus "params": [{type, name, value}]), vertex.glsl,
 * fragment.glsl, thumb.jpg and the images that its sampler2D params name. Built-in effects are
 * given their shader sources instead.
 */
public class Filter extends EncryptedFilterResource {
	/**
	 * null means not read yet; the getters read the folder on first use.
	 */
	private String vertexShader = null;
	private String fragmentShader = null;
	private JSONArray params = null;
	private FilterConfigReader configReader = null;
	private String resourcePath = null;
	private String libraryName = null;

	public Filter(Context context, String assetPath) {
		super(context, assetPath);
	}

	public Filter(Context context, String vertexSource, String fragmentSource) {
		super(context, null);
		vertexShader = vertexSource;
		fragmentShader = fragmentSource;
		// Empty params stop loadConfig from reading, so configReader stays null and getName
		// returns null.
		params = new JSONArray();
	}

	/**
	 * Reads the folder once; a missing or bad config leaves no params and no names.
	 */
	private synchronized void loadConfig() {
		// params is set before reading, so a failed read is not retried.
		if (params != null) return;
		params = new JSONArray();
		String config = readText("config.json");
		// A missing config is read as an empty object.
		if (config == null) config = "{}";
		// getBytes uses the platform charset, UTF-8 on Android.
		configReader = new FilterConfigReader(context, new ByteArrayInputStream(config.getBytes()));
		try {
			JSONObject json = new JSONObject(config);
			// On a parse error params stays empty.
			if (json.has("params")) params = json.getJSONArray("params");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getVertexShader() {
		// A null from readText is read again on the next call.
		if (vertexShader == null) vertexShader = readText("vertex.glsl");
		return vertexShader;
	}

	public String getFragmentShader() {
		if (fragmentShader == null) fragmentShader = readText("fragment.glsl");
		return fragmentShader;
	}

	public int getParamCount() {
		loadConfig();
		return params.length();
	}

	public JSONObject getParam(int index) {
		loadConfig();
		// null for an index out of range or an entry that is not an object.
		return params.optJSONObject(index);
	}

	/**
	 * The display name, in the device's language.
	 */
	public String getName() {
		loadConfig();
		return configReader == null ? null : configReader.getName();
	}

	/**
	 * The folder name: stable whatever the language.
	 */
	public String getId() {
		// "a/b" gives "b"; a path without '/' is returned whole.
		return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	public void setResourcePath(String resourcePath, String libraryName) {
		this.resourcePath = resourcePath;
		this.libraryName = libraryName;
	}
}
