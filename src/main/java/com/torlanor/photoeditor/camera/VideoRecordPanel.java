/*
 * Adapts the shared capture controller for reviewing a recorded video. It swaps in done, share,
 * back and music controls, toggles blur and vignette on the video view while keeping CameraConfig
 * in step, and switches bottom panels with a slide-in animation. Pressing done or share hands a
 * runnable to AppUsageUtil.runWithAdProgress and installs the returned listener on the video view.
 * The runnable exports the video to the camera folder, registers it with MediaStore and opens
 * ShareActivity. prepareVideoOutput fills videoPath and videoValues, and they must exist before
 * insertIntoMediaStore runs, which clears videoValues afterwards.
 */
package com.torlanor.photoeditor.camera;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Video;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.torlanor.photoeditor.BaseActivity;
import com.torlanor.photoeditor.adapter.CaptureController;
import com.torlanor.photoeditor.editor.VideoActivity;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.filter.FilterView;
import com.melnetor.util.AppUsageUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.ToastUtil;
import com.camera360.selfieplus.R;
import com.cydelor.share.ui.activity.ShareActivity;
import com.cydelor.video.VideoView;

import java.io.File;

public class VideoRecordPanel extends CaptureController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	public ImageView shareButton;
	/**
	 * Set by insertIntoMediaStore; null until a save has happened, and reset to null when the
	 * MediaStore insert, copy or broadcast throws.
	 */
	public Uri videoUri = null;
	/**
	 * The same object as the FilterView given to the constructor, cast to VideoView.
	 */
	VideoView videoView = null;

	private String videoPath = null;
	private ContentValues videoValues = null;
	CameraConfig effectSettings ;
	
	/**
	 * The view passed in must be a VideoView, or the cast in the body throws ClassCastException.
	 */
	public VideoRecordPanel(Activity activity, FilterView view) {
		super(activity, view);
		videoView = (VideoView) view;
		effectSettings = CameraConfig.getInstance(activity.getApplicationContext());
	}
	
	@Override
	protected void initPanels() {
		super.initPanels();
		// The inherited right-side buttons are removed first so the review layout replaces them
		// instead of stacking beside them.
		bottomRightLayout.removeAllViews();
		View.inflate(activity, R.layout.view_mode_vidreview_right_btn, bottomRightLayout);
		filterButton = (ImageView) bottomRightLayout.findViewById(R.id.ctfilter);
		// The filter button keeps the inherited clickListener, while the other buttons are routed
		// to this class's onClick.
		filterButton.setOnClickListener(clickListener);
		musicToggleButton = (ImageView) bottomRightLayout.findViewById(R.id.tb_audio);
		musicToggleButton.setOnClickListener(this);
		blurButton.setOnClickListener(this);
		vignetteButton.setOnClickListener(this);
		// The capture button is reused as the done button, and its clicks come to the takePic case
		// below.
		takePicButton.setImageResource(R.drawable.pre_editor_done_selector);
		takePicButton.setOnClickListener(this);

		View.inflate(activity, R.layout.view_mode_normal_top, topButtonLayout);
		topButtonLayout.findViewById(R.id.back_image).setOnClickListener(this);
		shareButton = (ImageView) topButtonLayout.findViewById(R.id.share_image);
		shareButton.setOnClickListener(this);
	}
	
	@Override
	public void initViews() {
		super.initViews();
	}
	
	@Override
	public void onClick(View v) {
		// Stays null except in the blur and vignette cases, so only those two clicks are logged at
		// the end.
		String event = null;
		switch (v.getId()) {
		case R.id.share_image:
		// Share and done fall through to the same save-then-share action.
		case R.id.takePic:			
			VideoView.SaveProgressListener saveProgressListener = AppUsageUtil.runWithAdProgress(activity, new Runnable() {
				@Override
				public void run() {
					syncRecordState();
					// The share screen opens only when saveVideo reports a successful export.
					if(saveVideo()){
						openShareScreen(videoUri, videoPath);
					}					
				}
			}, ((BaseActivity)activity).messageHandler);	
			videoView.setSaveProgressListener(saveProgressListener);
			break;	
		case R.id.ctblur:
			float blurValue = videoView.getBlur();
			// The branch follows the stored setting rather than the view's current blur, and the
			// setting is flipped afterwards, so both stay in step. For example, a stored false
			// sets blur to 1.0 and shows blur_on, and the setting then becomes true.
			if (!effectSettings.isBlur()) {
				showHint(activity.getResources().getString(R.string.blur_hint_open), 25);
				blurValue = 1.0f;
				videoView.setBlur(blurValue);
				blurButton.setImageResource(R.drawable.blur_on);
			} else {
				videoView.setBlur(0.0f);
				blurButton.setImageResource(R.drawable.blur_off);
				showHint(activity.getResources().getString(R.string.blur_hint_close), 25);
			}
			effectSettings.setBlur(!effectSettings.isBlur());
			event = "camera_click_blur";
			break;
		case R.id.ctvignette:
			float vignetteValue = videoView.getVignette();
			// Same pattern as blur: a stored false turns the vignette on at 1.0 and flips the
			// setting to true, while a stored true sets it to 0.0.
			if (!effectSettings.isVignette()) {
				showHint(activity.getResources().getString(R.string.vignette_hint_open), 25);
				vignetteValue = 1.0f;
				videoView.setVignette(vignetteValue);
				vignetteButton.setImageResource(R.drawable.vignette_pressed);
			} else {
				showHint(activity.getResources().getString(R.string.vignette_hint_close), 25);
				videoView.setVignette(0.0f);
				vignetteButton.setImageResource(R.drawable.shade_corner_selector);
			}
			effectSettings.setVignette(!effectSettings.isVignette());
			event = "camera_click_vignette";
			break;
		case R.id.back_image:
			activity.finish();
			break;
		case R.id.tb_audio:
			// Music button acts as a toggle: panel 4 is the music list, panel 0 the shuffle button
			// shown instead.
			if (musicRecyclerView.getVisibility() == View.VISIBLE) {
                showPanel(0);
            } else {
                showPanel(4);
            }
			break;
		}
		if (event != null) {
			AnalyticsHub.logEvent(appConfig.context,event);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	

	/**
	 * insertStatus reflects the export alone, and a failed MediaStore insert shows up only as null
	 * videoUri and videoPath. When the video view reports paused, it returns false without
	 * exporting.
	 */
	private boolean saveVideo() {
		boolean insertStatus = false;
		videoView.initSurface();
		if (videoView.isPaused()) {
			return insertStatus;
		}
		
		prepareVideoOutput();
		if (videoView.exportVideo(videoPath)) {
			insertIntoMediaStore();
			insertStatus = true;
		} else {
			// After a failed export, the output file is deleted only when it has non-zero length,
			// and any exception from length or delete is swallowed.
			File file = new File(videoPath);
			try {
				if (file.length() != 0) {
					file.delete();
				}
			} catch (Exception e) {
			}
		}		 
		return insertStatus;
	}
	
	private void prepareVideoOutput()
	{
		// The name comes from the current millisecond count: a time of 123456 gives the title
		// VID_123456 and the file VID_123456.mp4 in MediaStoreUtil.cameraDir.
		long time = System.currentTimeMillis();
		String base = "VID_" + time;
		String fileName = base + ".mp4";
		// The directory must exist before exportVideo writes to videoPath.
		MediaStoreUtil.ensureCameraDir();
		videoPath = MediaStoreUtil.cameraDir + "/" + fileName;
		videoValues = new ContentValues(7);
		videoValues.put(Video.Media.TITLE, base);
		videoValues.put(Video.Media.DISPLAY_NAME, fileName);
		videoValues.put(Video.Media.DATE_TAKEN, time);
		videoValues.put(Video.Media.MIME_TYPE, "video/mp4");
		videoValues.put(Video.Media.DATA, videoPath);
		// Stored as width x height from the video view, for example "720x1280".
		videoValues.put(Video.Media.RESOLUTION, videoView.getImageWidth() + "x" + videoView.getImageHeight());
	}

	private void insertIntoMediaStore()
	{
		// Store the video
		Uri videoTable = Uri.parse("content://media/external/video/media");
		// The size is read from the exported file, so this must run only after exportVideo has
		// finished writing it.
		videoValues.put(Video.Media.SIZE, new File(videoPath).length());
		long recDuration = videoView.getDuration();
		videoValues.put(Video.Media.DURATION, recDuration);
		
		try
		{
			// From Android 10 MediaStore refuses DATA: the row is placed in the camera folder and
			// the video's bytes are copied into the file that it opens.
			boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
			// On Android 10 and later, the file path is swapped for a relative path under
			// DCIM/Camera before the row is inserted.
			if (scoped) {
				videoValues.remove(Video.Media.DATA);
				videoValues.put(Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera/");
			}
			videoUri = activity.getContentResolver().insert(videoTable, videoValues);
			if (scoped) {
				// The copy needs the Uri returned by insert, so it has to follow the insert.
				MediaStoreUtil.copyFile(activity.getContentResolver(), videoPath, videoUri);
			}
			// Announces the new video Uri to other apps through the camera new-video broadcast.
			activity.sendBroadcast(new Intent(Camera.ACTION_NEW_VIDEO, videoUri));
		} catch (Exception e) {
			// We failed to insert into the database.
			videoUri = null;
			// Any exception from the insert, copy or broadcast clears both values, so the share
			// screen receives null for them.
			videoPath = null;
		} finally	{
			LogUtil.log("VideoReviewMode", "Current video URI: " + videoUri);
		}
		// Values are single use; prepareVideoOutput rebuilds them for each export.
		videoValues = null;
	}

	/**
	 * The Uri goes in as data with type video/mp4, and the file path as the "shareImagePath"
	 * extra, with request code 233. A missing activity is reported in a toast showing the
	 * exception message.
	 */
	private void openShareScreen(Uri uri, String videoPath) {
		Intent i = new Intent(activity, ShareActivity.class);
		i.setDataAndType(uri, "video/mp4");
		i.putExtra("shareImagePath", videoPath);
		try {
			activity.startActivityForResult(i, 233);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(activity, e.getMessage());
		}
	}
	
	/**
	 * Numbered as in CaptureController: 0 shuffle button, 1 beauty level, 2 filters, 3 extra list,
	 * 4 music list; a panel already visible is left alone so it does not re-animate.
	 */
	@Override
	protected void showPanel(int type) {
        switch (type) {
            case 3:
                // Each case hides every panel before showing its own, so at most one of these
                // panels is visible at a time.
                if (extraRecyclerView.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    extraRecyclerView.setVisibility(View.VISIBLE);
                    animateIn(extraRecyclerView);
                }
                break;
            case 2:
                if (filterPanel.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    filterPanel.setVisibility(View.VISIBLE);
                    animateIn(filterPanel);
                }
                break;
            case 1:
                if (beautyLevelLayout.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    beautyLevelLayout.setVisibility(View.VISIBLE);
                    animateIn(beautyLevelLayout);
                }
                break;
            case 0:
                if (shuffleButton.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    shuffleButton.setVisibility(View.VISIBLE);
                    animateIn(shuffleButton);
                }
                break;
            case 4:
                if (musicRecyclerView.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    musicRecyclerView.setVisibility(View.VISIBLE);

                    // The music icon reflects the mute state of the hosting VideoActivity's video
                    // view, so this panel requires the activity to be a VideoActivity.
                    if (((VideoActivity)activity).videoView.isMuted()) {
                        musicToggleButton.setImageResource(R.drawable.video_music_close_pressed);
                    } else {
                        musicToggleButton.setImageResource(R.drawable.video_music_open_pressed);
                    }

                    animateIn(musicRecyclerView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Slides the view up from one view-height below its place to 0 while fading alpha from 0 to 1
     * over 300 ms. If the view has not been laid out yet, its height is 0 and only the fade is
     * seen.
     */
    private void animateIn(View v) {
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("translationY", v.getHeight(), 0), PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        oa.setDuration(300).start();
    }
}
