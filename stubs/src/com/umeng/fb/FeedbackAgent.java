// Stand-in for the Umeng feedback SDK's FeedbackAgent (com.umeng.fb). One conversation per process, kept in memory;
// the feedback screen is the device's mail composer.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private static final Conversation conversation = new Conversation();
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		return conversation;
	}

	/**
	 * Opens a mail composer, not Umeng's feedback screen.
	 */
	public void startFeedbackActivity() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
}
