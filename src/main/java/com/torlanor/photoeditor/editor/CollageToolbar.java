/*
 * Builds the collage screen's controls on top of the views that CaptureModeBase provides. It
 * inflates a top bar and a right-hand button group and routes every button to one click listener.
 * That listener picks the action by view id: finish the activity, toggle the collage border, or
 * save the collage and open ShareActivity. The busy flag is shared between the listener and the
 * save callback. The done button sets it, and it stays set until the save reports back, so clicks
 * in between are ignored. Each button except done also logs an analytics event.
 */
package com.torlanor.photoeditor.editor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.camera360.selfieplus.R;
import com.torlanor.photoeditor.adapter.CaptureModeBase;
import com.melnetor.analytics.AnalyticsHub;
import com.cydelor.share.ui.activity.ShareActivity;

import java.util.HashMap;

public class CollageToolbar extends CaptureModeBase {
	private ImageView paddingButton;
	private ImageView shareButton;
	private ImageView backButton;

	/**
	 * Set once by the constructor; when false, initToolbar makes the top bar's share button GONE.
	 */
	private boolean showShareButton = false;

	public CollageToolbar(CollageActivity activity, boolean showShare) {
		super(activity);
		this.activity = activity;
		showShareButton = showShare;

		initToolbar();
	}

	/**
	 * Fills topButtonLayout and bottomRightLayout and sets up takePicButton, all inherited fields,
	 * so it runs after super(activity). It calls toggleBorder once and then sets the border icon
	 * from borderVisible, the same steps a border click takes.
	 */
	private void initToolbar() {
		// 上排按键
		View.inflate(activity, R.layout.view_mode_normal_top, topButtonLayout);

		View.inflate(activity, R.layout.view_mode_collage_right_btn, bottomRightLayout);
		takePicButton.setImageResource(R.drawable.pre_editor_done_selector);
		takePicButton.setOnClickListener(clickListener);

		paddingButton = (ImageView) bottomRightLayout.findViewById(R.id.paddingButton);
		((CollageActivity) activity).toggleBorder();
		paddingButton.setImageResource(((CollageActivity) activity).borderVisible ? R.drawable.padding_pressed
				: R.drawable.padding_selector);
		paddingButton.setOnClickListener(clickListener);

		shareButton = (ImageView) topButtonLayout.findViewById(R.id.share_image);
		shareButton.setOnClickListener(clickListener);
		backButton = (ImageView) topButtonLayout.findViewById(R.id.back_image);
		backButton.setOnClickListener(clickListener);
		if (!showShareButton) {
			shareButton.setVisibility(View.GONE);
		}

		// Moves the bottom bar to the top of its parent's drawing order once all the inflation
		// above is done.
		rootView.findViewById(R.id.bottom_camera_rl).bringToFront();
	}

	@Override
	public View getView() {
		return rootView;
	}

	/**
	 * Set only by the done button and cleared in the save callback, so other clicks are dropped
	 * while that save runs; the share button's save does not set it.
	 */
	private boolean busy = false;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			if (!busy) {
				int buttonId = button.getId();
				String eventName = null;
				HashMap<String, String> events = new HashMap<String, String>();
				// Buttons are told apart by view id; the done button starts a save but logs no
				// event.
				switch (buttonId) {
				case R.id.back_image:
					activity.finish();
					eventName = "collage_click_back";
					break;
				case R.id.share_image:
					openShare();
					eventName = "collage_click_share";
					break;
				case R.id.paddingButton:
					((CollageActivity) activity).toggleBorder();
					paddingButton.setImageResource(((CollageActivity) activity).borderVisible ? R.drawable.padding_pressed
							: R.drawable.padding_selector);
					eventName = "collage_click_border";
					break;
				case R.id.takePic:
					busy = true;
					openShare();
					break;
				}

				if (eventName != null) {
					AnalyticsHub.logEvent(appConfig.context, eventName);
				}
			}

		}
	};

	/**
	 * Asks CollageActivity to save the collage, then starts ShareActivity for a result with the
	 * saved Uri and path; busy is cleared only inside this callback.
	 */
	private void openShare() {
		((CollageActivity) activity).saveCollage(new CollageActivity.SaveCallback() {
			@Override
			public void onSaved(String path, Uri uri) {
				Intent intent = new Intent(activity, ShareActivity.class);
				intent.setDataAndType(uri, "image");
				intent.putExtra("shareImagePath", path);
				activity.startActivityForResult(intent, 233);
				busy = false;
			}
		});
	}

}
