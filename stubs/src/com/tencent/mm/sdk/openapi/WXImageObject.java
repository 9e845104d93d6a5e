// Stand-in for the Tencent WeChat SDK's WXImageObject (com.tencent.mm.sdk.openapi): an image by file path or as PNG bytes.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;
	public byte[] imageData;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}

	@Override
	public void serialize(Bundle b) {
		b.putString("wx_image_path", imagePath);
		b.putByteArray("wx_image_data", imageData);
	}
}
