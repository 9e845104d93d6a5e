/*
 * Wraps one WeChat API handle, created and registered with the app id per application context, and
 * sends image messages through it. Each public share builds a WXMediaMessage from either a file
 * path (chat or moments) or a bundled drawable with a description (promotion). It then passes the
 * message to send, which toasts and returns false when WeChat is missing, and otherwise returns
 * sendReq's result.
 */
package com.cydelor.share.module.platform;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.cydelor.share.R;
import com.melnetor.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * Shares images through the WeChat SDK; WeChat answers in WXEntryActivity.
 */
public class WeChatShare {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static WeChatShare instance = null;
	private Context context;
	private IWXAPI api;

	private WeChatShare(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
	}

	public static synchronized WeChatShare getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context rebuilds the instance, so the handle belongs to the
		// current one; activity contexts of the same app map to one application context and reuse
		// it.
		if (instance == null || instance.context != app) {
			instance = new WeChatShare(app);
		}
		return instance;
	}

	/**
	 * Sends the image to a chat.
	 */
	public boolean share(String filePath) {
		return send(new WXMediaMessage(imageAt(filePath)), SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * Posts the image to moments.
	 */
	public boolean shareToGroup(String filePath) {
		return send(new WXMediaMessage(imageAt(filePath)), SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 * Posts the app's promotion image and store link to moments.
	 */
	public boolean share() {
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(
				BitmapFactory.decodeResource(context.getResources(), R.drawable.share_twitter)));
		msg.description = "I find a cute selfie camera\uff01 #Selfie360 \n app Link:"
				+ "https://play.google.com/store/apps/details?id=com.camera360.selfieplus";
		return send(msg, SendMessageToWX.Req.WXSceneTimeline);
	}

	private static WXImageObject imageAt(String filePath) {
		WXImageObject image = new WXImageObject();
		image.imagePath = filePath;
		return image;
	}

	private boolean send(WXMediaMessage msg, int scene) {
		if (!api.isWXAppInstalled()) {
			ToastUtil.show(context, context.getString(R.string.wechat_notinstall_alert));
			return false;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The prefixed millisecond time gives requests sent in different milliseconds distinct
		// transaction ids.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		return api.sendReq(req);
	}
}
