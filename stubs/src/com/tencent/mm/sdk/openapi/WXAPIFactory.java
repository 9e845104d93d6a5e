// Stand-in for the Tencent WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). WeChat counts as installed only
// when the package manager knows its package; requests go to it as an Intent, and its answers come back as Intent
// extras that handleIntent hands to the app's handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * checkSignature is ignored here; the WeChat SDK then also checks WeChat's signing
	 * certificate.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				Bundle b = new Bundle();
				req.toBundle(b);
				b.putString("wx_app_id", appId);
				b.putString("wx_app_package", context.getPackageName());
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE).putExtras(b);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle b = intent == null ? null : intent.getExtras();
				if (b == null) {
					return false;
				}
				if (b.containsKey("wx_resp_errcode")) {
					BaseResp resp = new BaseResp();
					resp.fromBundle(b);
					handler.onResp(resp);
					return true;
				}
				if (b.containsKey("wx_req_transaction")) {
					BaseReq req = new BaseReq();
					req.fromBundle(b);
					handler.onReq(req);
					return true;
				}
				return false;
			}
		};
	}
}
