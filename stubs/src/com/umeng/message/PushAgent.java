// Stand-in for the Umeng push SDK's PushAgent: no push service; it keeps its channel and whether it is enabled.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;
	public String messageChannel;
	public boolean enabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setMessageChannel(String channel) {
		messageChannel = channel;
	}

	/**
	 * Registers nothing with Umeng push.
	 */
	public void enable() {
		enabled = true;
	}
}
