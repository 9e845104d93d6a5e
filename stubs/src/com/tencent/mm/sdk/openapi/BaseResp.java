// Stand-in for the Tencent WeChat SDK's response base (com.tencent.mm.sdk.openapi); carried in Intent extras.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;

	public void toBundle(Bundle b) {
		b.putInt("wx_resp_errcode", errCode);
		b.putString("wx_resp_errstr", errStr);
		b.putString("wx_resp_transaction", transaction);
	}

	public void fromBundle(Bundle b) {
		errCode = b.getInt("wx_resp_errcode");
		errStr = b.getString("wx_resp_errstr");
		transaction = b.getString("wx_resp_transaction");
	}
}
