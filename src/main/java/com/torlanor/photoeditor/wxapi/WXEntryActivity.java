/*
 * Receives WeChat SDK callbacks. On create and on each new intent it passes the intent to the API
 * object, which calls back onReq or onResp, and both finish the activity.
 */
package com.torlanor.photoeditor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    
	private IWXAPI api;

	@Override
	public void onReq(BaseReq req) {
		
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent just delivered to this reused
		// instance.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	@Override
	public void onResp(BaseResp resp) {
		int result;
        String contentId = resp.transaction;
        
		// map the WeChat error code to a share result code
		switch (resp.errCode) {
		case -4:
			result = -2;
			break;
		case -2:
			result = -1;
			break;
		case 0:
			result = 5;
			break;
		default:
			result = -3;
			break;
		}	
		// The mapped code is only logged. For example, errCode -2 gives -1, 0 gives 5, and any
		// unlisted code gives -3.
		Log.d("onResp", "result="+result+" "+resp.errStr+" "+resp.transaction.substring(0,2));
		
        finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Bundle bu = getIntent().getExtras();

		// The api must exist before onNewIntent, which calls handleIntent on it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}
}
