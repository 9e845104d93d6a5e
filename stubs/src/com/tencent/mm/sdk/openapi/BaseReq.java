// Stand-in for the Tencent WeChat SDK's request base (com.tencent.mm.sdk.openapi); carried in Intent extras.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseReq {
	public String transaction;

	public void toBundle(Bundle b) {
		b.putString("wx_req_transaction", transaction);
	}

	public void fromBundle(Bundle b) {
		transaction = b.getString("wx_req_transaction");
	}
}
