/*
 * Builds the share screen from the launching intent. ShareHelper2 is made from the extra image
 * path, the data URI and the MIME type, and a grid of ShareItem entries forwards each tapped
 * item's platform code to it. The home and done buttons both finish with a result. A native ad
 * loads into the ad view, which is made visible only once the ad is reported shown, and the slot's
 * target is cleared on destroy.
 */
package com.cydelor.share.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cydelor.share.R;
import com.cydelor.share.helper.ShareHelper2;
import com.cydelor.share.module.ShareItem;
import com.cydelor.share.ui.adapter.ShareItemAdapter;
import com.melnetor.ads.NativeAdManager;
import com.melnetor.ads.ShareAdsView;

/**
 * Shares the saved image or video given as the intent's data, type and "shareImagePath"; returns
 * "shareActivityReturnType" 1 (go home) or 2 (close the caller). Shows native ad slot 177.
 */
public class ShareActivity extends Activity {

	private static final int AD_ID = 177;

	private ShareHelper2 shareHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		Intent intent = getIntent();
		shareHelper = ShareHelper2.getInstanceWithType(this, intent.getStringExtra("shareImagePath"),
				intent.getData(), intent.getType());

		final ShareItemAdapter adapter = new ShareItemAdapter(this);
		GridView gridView = (GridView) findViewById(R.id.share_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast needs the adapter's items to be ShareItem values, or it throws.
				shareHelper.share(((ShareItem) adapter.getItem(position)).getId());
			}
		});
		findViewById(R.id.share_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(1);
			}
		});
		findViewById(R.id.share_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(2);
			}
		});

		final ShareAdsView adsView = (ShareAdsView) findViewById(R.id.share_ads_view);
		NativeAdManager.load(AD_ID, adsView.getViewBinder(), new NativeAdManager.AdShownListener() {
			@Override
			public void onShown() {
				adsView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		NativeAdManager.clearTarget(AD_ID);
		super.onDestroy();
	}

	private void finishWith(int returnType) {
		// Both buttons set RESULT_OK, so the caller tells them apart only by this extra.
		setResult(RESULT_OK, new Intent().putExtra("shareActivityReturnType", returnType));
		finish();
	}
}
