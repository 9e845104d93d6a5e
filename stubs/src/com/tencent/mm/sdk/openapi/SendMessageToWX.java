// Stand-in for the Tencent WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi): a message to a chat or to moments.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putInt("wx_req_scene", scene);
			b.putString("wx_msg_description", message.description);
			message.mediaObject.serialize(b);
		}
	}
}
