// Stand-in for the Tencent WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXMediaMessage {
	public interface IMediaObject {
		void serialize(Bundle b);
	}

	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
