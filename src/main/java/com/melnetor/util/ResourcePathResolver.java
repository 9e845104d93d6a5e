package com.melnetor.util;

import android.os.Environment;

/** Maps a resource library's name to its folder on external storage, ending in "/". */
public class ResourcePathResolver {
	private static ResourcePathResolver instance = null;
	/**
	 * The root is fixed once, when the singleton is built. For example, resolve("a") gives root +
	 * "a/".
	 */
	private final String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HerCamera/.res/";

	public static synchronized ResourcePathResolver getInstance() {
		if (instance == null) {
			instance = new ResourcePathResolver();
		}
		return instance;
	}

	public String resolve(String libraryName) {
		return root + libraryName + "/";
	}
}
