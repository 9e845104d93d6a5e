/*
 * Tests of the WeChat callback screen. callback() packs a BaseResp with the given error code into
 * the intent and creates WXEntryActivity. It checks that the screen finishes inside create and
 * returns its first "onResp" log message. Code 0 must log result=5 and code -2 result=-1.
 */
package com.torlanor.photoeditor.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

	private String callback(int errCode) {
		BaseResp resp = new BaseResp();
		resp.errCode = errCode;
		resp.transaction = "img1";
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		// The log is cleared so that get(0) below is this activity's entry.
		ShadowLog.clear();
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).create().get();
		assertTrue(activity.isFinishing());
		return ShadowLog.getLogsForTag("onResp").get(0).msg;
	}

	@Test
	public void reportsTheResultAndCloses() {
		assertTrue(callback(0).startsWith("result=5 "));
		assertTrue(callback(-2).startsWith("result=-1 "));
	}
}
