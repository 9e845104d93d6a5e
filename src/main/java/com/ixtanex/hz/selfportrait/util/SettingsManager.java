package com.ixtanex.hz.selfportrait.util;

/**
 * The editor's settings holder, one per process.
 */
public class SettingsManager {
	private static SettingsManager instance = null;

	/**
	 * Synchronized so two threads cannot create two instances.
	 */
	public static synchronized SettingsManager getInstance() {
		if (instance == null)
			instance = new SettingsManager();
		return instance;
	}
}
