/*
 * Sets up the preview editing screen on top of the inherited capture controller. The constructor
 * maps a filter path and a beauty value onto inherited state. initEditorViews then inflates the
 * top bar, connects every button to one shared click listener and applies the starting filter.
 * Clicks toggle blur or vignette on the FilterView, finish the activity, or save the image and
 * open the share screen, and each of these logs an analytics event. The shareInProgress flag is
 * set before saving and cleared in the save callback, and while it is set the listener ignores all
 * clicks.
 */
package com.torlanor.photoeditor.editor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.torlanor.photoeditor.adapter.CaptureController;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterView;
import com.camera360.selfieplus.R;
import com.cydelor.share.ui.activity.ShareActivity;

import java.util.HashMap;

public class NormalEditorMode extends CaptureController  {

	/**
	 * Shared by the share, back, take-picture, blur and vignette buttons; the view id picks the
	 * action.
	 */
	private View.OnClickListener editorClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// While a save for sharing is pending, every click, back included, is dropped, so a
			// second tap cannot start another save.
			if (shareInProgress) {
				return;
			}
			String event = null;
			HashMap<String, String> maps = new HashMap<String, String>();
			switch (v.getId()) {
			case R.id.share_image:
			// The take-picture button gets a done icon in this mode and shares exactly like the
			// share button.
			case R.id.takePic:
				shareInProgress = true;
				openShareActivity();
				event = "preview_click_share";
				break;
			case R.id.ctblur:
				// Blur is treated as on or off with 0.5 as the threshold: a value of 0.3 counts as
				// off and is raised to 1, while 0.5 or above is dropped to 0.
				if (filterView.getBlur() < 0.5f) {
						showHint(activity.getResources().getString(R.string.blur_hint_open), 25);
					filterView.setBlur(1);
					blurButton.setImageResource(R.drawable.blur_on);
				} else {
					filterView.setBlur(0);
					blurButton.setImageResource(R.drawable.blur_off);
					showHint(activity.getResources().getString(R.string.blur_hint_close), 25);
				}
				event = "preview_click_blur";
				break;
			case R.id.ctvignette:
				// Same 0.5 threshold toggle as blur, switching vignette between 0 and 1 and
				// swapping the icon to match.
				if (filterView.getVignette() < 0.5f) {
					showHint(activity.getResources().getString(R.string.vignette_hint_open), 25);
					filterView.setVignette(1);
					vignetteButton.setImageResource(R.drawable.vignette_pressed);
				} else {
					showHint(activity.getResources().getString(R.string.vignette_hint_close), 25);
					filterView.setVignette(0);
					vignetteButton.setImageResource(R.drawable.shade_corner_selector);
				}
				event = "preview_click_vignette";
				break;
			case R.id.back_image:
				activity.finish();
				event = "preview_click_back";
				break;
			}
			// A view id outside the handled cases leaves event null, so nothing is logged.
			if ( event != null )
				AnalyticsHub.logEvent(appConfig.context, event);
		}
	};
	private boolean firstLoad = true;
	
	private boolean hideShareButton = false;
	private ImageView shareButton;
	private ImageView backButton;
	
	private boolean shareInProgress = false;
	
	public NormalEditorMode(PreEditorActivity activity, FilterView filterView, String filterId, float beautyLevel, boolean hideShare) {
		super(activity, filterView);
		int index = 0;
		// Finds the position of the filter path in the list; if no filter matches, the filter index is
		// left as it was.
		for (Filter filter : filterList) {
			if (filter.getPath().equals(filterId)) {
				appConfig.filterIndex = index;
				break;
			}
			index++;
		}
		
		// Turns the beauty value into an icon index in steps of 0.25, truncating: 0.5 gives 2 and
		// 0.6 gives 2.4, cut to 2. The result must be a valid index into the beauty icon arrays
		// read in initEditorViews.
		this.beautyLevel = (int)(beautyLevel / 0.25f);
		this.hideShareButton = hideShare;
		
		// Runs after filterIndex and beautyLevel are set, because initEditorViews reads both.
		initEditorViews();
	}

	private void initEditorViews() {
		View.inflate(activity, R.layout.view_mode_normal_top, topButtonLayout);
		shareButton = (ImageView) topButtonLayout.findViewById(R.id.share_image);
		shareButton.setOnClickListener(editorClickListener);
		backButton = (ImageView) topButtonLayout.findViewById(R.id.back_image);
		backButton.setOnClickListener(editorClickListener);
		
		takePicButton.setImageResource(R.drawable.pre_editor_done_selector);
		takePicButton.setOnClickListener(editorClickListener);
		
	    blurButton = (ImageView) rootView.findViewById(R.id.ctblur);
	    blurButton.setOnClickListener(editorClickListener);
	    vignetteButton = (ImageView) rootView.findViewById(R.id.ctvignette);
	    vignetteButton.setOnClickListener(editorClickListener);
	    
	    if (hideShareButton) {
	    	shareButton.setVisibility(View.GONE);
	    }
	    
	    beautyButton.setImageResource(beautyIcons[beautyLevel]);
	    for (int i=0; i<beautyLevelUnselectedIcons.length; i++) {
	    	beautyLevelViews[i].setImageResource(beautyLevelUnselectedIcons[i]);
	    }
	    // All levels first get the unselected icon, then only the current level gets the selected
	    // one.
	    beautyLevelViews[beautyLevel].setImageResource(beautyLevelSelectedIcons[beautyLevel]);
	    // This first selectFilter call consumes firstLoad, so the starting filter is applied
	    // without showing its name as a hint.
	    selectFilter(appConfig.filterIndex, true);
	    
	}
	
	@Override
	public void initViews() {
		super.initViews();
	}

	 private void openShareActivity() {
		((PreEditorActivity) activity).save(new PreEditorActivity.OnSaveListener() {
			@Override
			public void onSaved(String path, Uri uri) {
				Intent intent = new Intent(activity, ShareActivity.class);
				// The saved file's path travels as an extra beside the Uri, and the result comes
				// back to the activity under request code 233.
				intent.setDataAndType(uri, "image");
				intent.putExtra("shareImagePath", path);
				activity.startActivityForResult(intent, 233);
				// Clearing the flag once the share screen is launched lets the editor's buttons
				// respond again.
				shareInProgress = false;
			}
		});
	 }
	 
	 public  void updateBlurButton() {
		 // The on icon shows only for blur strictly above 0.5, so a value of exactly 0.5 displays
		 // as off here.
		 if ((filterView.getBlur() > 0.5f)) {
			 blurButton.setImageResource(R.drawable.blur_on);
		 } else {
			 blurButton.setImageResource(R.drawable.blur_off);
		 }
	 }
	 
	 public void updateVignetteButton() {
	     if (filterView.getVignette() > 0.5f) {
	    	 vignetteButton.setImageResource(R.drawable.vignette_pressed);
	     } else {
	    	 vignetteButton.setImageResource(R.drawable.shade_corner_selector);
	     }
	 }
	 
	 @Override
	 public void selectFilter(final int index, boolean lastIsMagicalAnim) {
		appConfig.filterIndex = index;
		((PreEditorActivity)activity).applyFilter(filterList.get(index));
		// Every filter selection resets strength to 0.7, discarding any earlier strength.
		filterView.setStrength(0.7f);
		filterAdapter.selectFilter(index);
		if (!firstLoad) {
			showHint(filterList.get(index).getName(), 30);
		} else {
			firstLoad = false;
		}
		
		scrollToSelectedFilter();
	}
	 
}
