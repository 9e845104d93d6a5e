// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): called members only; no ad ever fills.
package com.facebook.ads;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
	private static final Set<String> testDevices = new LinkedHashSet<>();

	public static void addTestDevices(Collection<String> devices) {
		testDevices.addAll(devices);
	}

	public static void clearTestDevices() {
		testDevices.clear();
	}
}
