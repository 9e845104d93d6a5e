// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): called members only; no ad ever fills.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {
	public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
