// Stand-in for the Umeng feedback SDK's DevReply (com.umeng.fb.model): a message from the developer.
package com.umeng.fb.model;

public class DevReply extends Reply {
	public DevReply(String content) {
		super(content);
	}
}
