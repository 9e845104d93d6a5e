// Stand-in for the Umeng feedback SDK's Conversation (com.umeng.fb.model). There is no feedback server: a sync brings no
// developer reply unless a test has added one through addDevReply.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	public interface SyncListener {
		void onSendUserReply(List<Reply> replies);

		void onReceiveDevReply(List<DevReply> replies);
	}

	private final List<DevReply> newDevReplies = new ArrayList<DevReply>();

	/** For tests: a developer reply that the next sync brings. */
	public void addDevReply(DevReply reply) {
		newDevReplies.add(reply);
	}

	/** Each developer reply is handed on once; no user reply is waiting to be sent. */
	public void sync(SyncListener listener) {
		List<DevReply> received = new ArrayList<DevReply>(newDevReplies);
		newDevReplies.clear();
		listener.onSendUserReply(new ArrayList<Reply>());
		listener.onReceiveDevReply(received);
	}
}
