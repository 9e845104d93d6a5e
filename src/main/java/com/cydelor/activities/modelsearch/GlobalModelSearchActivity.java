package com.cydelor.activities.modelsearch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.camera360.selfieplus.R;

/**
 * The settings' "model search" entry: a screen that shows its title.
 */
public class GlobalModelSearchActivity extends Activity {
	/**
	 * The screen is only this text view; no layout resource is inflated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.model_search_txt);
		setContentView(title);
	}
}
