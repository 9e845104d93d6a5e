/*
 * Reads the build channel from manifest metadata through MetaDataUtil, and the device's total
 * memory from the first line of /proc/meminfo, caching the memory figure after the first read.
 */
package com.melnetor.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ChannelUtil {

	/**
	 * -1 means not read yet; only a positive value is served from the cache.
	 */
	private static int cachedTotalMemory = -1;
	
	public static String getChannel(Context context) {
		return MetaDataUtil.getString(context, "UMENG_CHANNEL", null);
	}

	public static boolean isChannel2B(Context context) {
		return getChannel(context).contains("2B");
	}

	public static boolean isNotGooglePlay(Context context) {
		return !getChannel(context).equals("CHL_GPLAY");
	}

	public static boolean isHighMemory() {
		// 512 * 1024 kB = 524288 kB, i.e. more than 512 MB of RAM.
		return getTotalMemoryKb() > 512 * 1024;
	}

	public static int getTotalMemoryKb() {
		if(cachedTotalMemory > 0) return cachedTotalMemory;

		BufferedReader reader = null;
		String firstLine = null;
		try {

			reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
			String line = reader.readLine();
			if (line != null) firstLine = line;
			
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Takes the text between the first ':' and the first 'k', e.g. "MemTotal:  3809036 kB"
		// gives "  3809036 " and then 3809036 (kB).
		cachedTotalMemory = Integer.parseInt(firstLine.substring(firstLine.indexOf(':')+1, firstLine.indexOf('k')).trim());
		return cachedTotalMemory;
	}
	
}
