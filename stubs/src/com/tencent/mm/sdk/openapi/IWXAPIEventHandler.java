// Stand-in for the Tencent WeChat SDK's callback interface (com.tencent.mm.sdk.openapi).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
