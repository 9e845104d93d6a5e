/*
 * Reads a filter's JSON config lazily from the stream given at construction and answers its
 * display name by locale. The first getName call runs loadConfig, which reads all the text, parses
 * it, fills the name fields and the thumbnail-date list, then closes the stream. Later calls reuse
 * the cached fields.
 */
package com.melnetor.filter;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melnetor.util.StreamUtil;

public class FilterConfigReader {
	private Context appContext = null;
	private InputStream stream = null;
	/**
	 * Set after the first load attempt, even a failed one, because the stream is closed by then
	 * and cannot be read again.
	 */
	private boolean loaded = false;
	private String defaultName = null;
	private String zhCnName = null;
	private ArrayList<String> thumbDates = new ArrayList<String>();
	
	public FilterConfigReader(Context context, InputStream inputStream) {
		appContext = context;
		stream = inputStream;
	}
	
	private void loadConfig() {
		if (loaded) return;
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(stream);
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[512];
			int readLength = 0;
			while ((readLength = reader.read(buffer)) > 0) {
				builder.append(buffer, 0, readLength);
			}
			JSONObject rootNode = new JSONObject(builder.toString());
			defaultName = readString(rootNode, "default", null);
			// The zh_CN name falls back to whatever default held, which is null when the "default"
			// key is also absent.
			zhCnName = readString(rootNode, "zh_CN", defaultName);
			
			// Entries are appended to thumbDates, and the loaded guard keeps this from running
			// twice.
			readStringArray(rootNode, "m_ThumbDate");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(reader);
			StreamUtil.closeQuietly(stream);
		}
		loaded = true;
	}
	
	private String readString(JSONObject node, String key, String defaultValue) {
		String value;
		try {
			value = node.getString(key);
		} catch (JSONException e) {
			value = defaultValue;
		}
		return value;
	}
	
	// read a string array from config, only use to set m_ThumbDate now
	private void readStringArray(JSONObject node, String key) {
		try {
			JSONArray arr = node.getJSONArray(key);
			int size = arr.length();
			for(int i = 0; i < size; i++) {
				thumbDates.add(arr.getString(i));
			}
		} catch(JSONException e) {
			// a missing or malformed array is ignored
		}
	}
	
	public String getName() {
		return getName(Locale.getDefault());
	}
	
	public String getName(Locale locale) {
		loadConfig();
		// For example, Locale.SIMPLIFIED_CHINESE gives "ZH_CN" and picks zhCnName, while zh_TW
		// gives "ZH_TW" and falls back to defaultName.
		String lang = getLocaleCode(locale);
		if ("ZH_CN".equals(lang)) {
			return zhCnName;
		}
		return defaultName;
	}
	
	public String getLocaleCode(Locale locale) {
        // Both parts are uppercased and joined by an underscore, so a locale with no country
        // yields a code such as "EN_".
        return locale.getLanguage().toUpperCase(Locale.getDefault()) + "_" + locale.getCountry().toUpperCase(Locale.getDefault());
    }
}
