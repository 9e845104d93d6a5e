/*
 * Hosts video recording over a VideoView. onCreate prepares the view with the frame_count extra as
 * its limit and adds a VideoRecordPanel and a touch layer. toggleRecording then steps through
 * idle, recording and paused, driving the AudioRecorder's raw audio file and the panel's timer
 * together. onSwitch cycles the panel's filters and onSlide adjusts brightness. The share screen's
 * result either opens the index screen or returns the recorded video to the caller. finish stops
 * any recording and deletes the recorder's cached audio when a recorder exists.
 */
package com.torlanor.photoeditor.editor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import camerapro.jdk.ads.SdkAds;

import com.torlanor.photoeditor.BaseActivity;
import com.torlanor.photoeditor.camera.TouchControlView;
import com.torlanor.photoeditor.camera.VideoRecordPanel;
import com.torlanor.photoeditor.index.IndexActivity;
import com.melnetor.ads.GiftBoxAds;
import com.melnetor.filter.Filter;
import com.melnetor.util.LogUtil;
import com.camera360.selfieplus.R;
import com.cydelor.audio.AudioRecorder;
import com.cydelor.audio.DataCache;
import com.cydelor.video.VideoView;

import java.io.File;

public class VideoActivity extends BaseActivity implements TouchControlView.TouchControlListener {
	public VideoView videoView = null;
	private VideoRecordPanel recordPanel = null;
    
	/**
	 * Constant ints so they can serve as switch labels in toggleRecording; recordState starts
	 * idle, and stopRecording is the only method here that sets it back to idle.
	 */
	private final int stateIdle = 0;
	public final int stateRecording = 1;
	private final int statePaused = 2;
	public int recordState = stateIdle;

    private GiftBoxAds giftBoxController;
    private AudioRecorder audioRecorder = null;
	private File cacheDir = null;

	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		SdkAds ad = new SdkAds();
		ad.init(getApplicationContext());
		setContentView(R.layout.video_activity);
		
		videoView = (VideoView) findViewById(R.id.video_view);

		videoView.setAddWater(appConfig.isWatermarkEnabled());
		int maxDuration = getIntent().getIntExtra("frame_count", 0);
		LogUtil.start("devtrace.setDataSource()");
        // finish() only asks for the activity to close, so the rest of onCreate still runs.
        // onDestroy and onBackPressed use giftBoxController without a null check, so setupGiftBox
        // must still be reached on this path.
        if(!videoView.prepare(getCacheDir(), maxDuration)){
        	this.finish();
        }
        LogUtil.end("devtrace.setDataSource()");
        
        
        recordPanel = new VideoRecordPanel(this, videoView);
        RelativeLayout  panelLayout = (RelativeLayout) findViewById(R.id.rl_panel); 
        LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        panelLayout.addView(recordPanel.getView(), panelParams);
        
		TouchControlView controlView = (TouchControlView) findViewById(R.id.touch_controller);
		controlView.setZoomEnabled(true);
		controlView.setSlideEnabled(true);
		controlView.setTouchControlListener(this);
		
		Intent intent = getIntent();
		boolean callVideoInterface = intent.getBooleanExtra("call_video_interface", false);
        if (callVideoInterface) {
        	// Hide sharing when launched through the video capture interface
        	recordPanel.shareButton.setVisibility(View.GONE);
        }

        setupGiftBox();
 	} 

	/**
	 * Each call advances one step: idle starts, recording pauses and paused resumes; stopping is
	 * done only by stopRecording.
	 */
	public void toggleRecording() {
		switch (recordState) {
		case stateIdle:
			startRecording();
			break;
		case stateRecording:
			pauseRecording();
			break;
		case statePaused:
			resumeRecording();
			break;
		}
	}
	

	private void startRecording() {
		// Read on every start, before the state check, from the max_record_time extra (0 when
		// absent), which differs from the frame_count extra given to prepare.
		recordPanel.maxDuration = getIntent().getIntExtra("max_record_time", 0);
		if (recordState != stateRecording) {
			recordState = stateRecording;
			// init data
			if (audioRecorder == null) {
				audioRecorder = new AudioRecorder("/sdcard/record_audio.pcm");
			}
			if (cacheDir == null) {
				cacheDir = getCacheDir();
			}

			// clear data
			clearRecordingCache();

			audioRecorder.startRecording();
			
			recordPanel.startTime = System.currentTimeMillis();
			recordPanel.startRecordTimer();
		}
	}
	
	public void stopRecording() {
		// Guarded by the state, so a second call, such as the one from finish after onBackPressed
		// has stopped recording, does nothing.
		if (recordState != stateIdle) {
			recordState = stateIdle;
			LogUtil.start("devtrace.stop()");
			audioRecorder.stopRecording();
			
			recordPanel.pausedTime = 0;
			recordPanel.stopRecordTimer();
			LogUtil.end("devtrace.stop()");
		}
	}
	
	private void pauseRecording() {
		if (recordState == stateRecording) {
			recordState = statePaused;
			audioRecorder.pauseRecording();
			
			recordPanel.pausedTime = 0;
			recordPanel.stopRecordTimer();
			videoView.updateSurfaceLayout();
		}
	}
	
	private void resumeRecording() {
		if (recordState == statePaused) {
			// startTime is reset here as on start, so the timer counts from the resume. The view
			// is then muted and loads the same PCM file the recorder writes.
			recordPanel.startTime = System.currentTimeMillis();
			recordState = stateRecording;
			audioRecorder.resumeRecording();
			
			recordPanel.startRecordTimer();
			videoView.setMuted(true);
			videoView.loadAudio(16, "/sdcard/record_audio.pcm");
		}
	}
	
	/**
	 * Skips the delete when no recorder exists yet; writeResult is zeroed after being passed to
	 * audioDelete, and the panel timer is reset either way.
	 */
	public  void clearRecordingCache() {

		if ( audioRecorder != null ) {
			DataCache.getInstance().audioDelete(audioRecorder.writeResult, audioRecorder.outputName);
			audioRecorder.writeResult = 0;
		}
		recordPanel.resetRecordTimer();
    }

	@Override
	public void onBackPressed() {
        if ( !giftBoxController.hide() ) {
            // A back press used by the gift box does nothing more. Otherwise an active recording
            // is stopped before default handling; a paused one is stopped later by finish.
            if (recordState == stateRecording) {
                stopRecording();
            }
            super.onBackPressed();
        }
	}
	
	@Override
	public void finish() {
		// Watermark bitmaps are released first, and the cached audio is then deleted as in
		// clearRecordingCache, but without touching the panel timer.
		videoView.releaseWaterBitmaps();
		stopRecording();
		if ( audioRecorder != null ) {
			DataCache.getInstance().audioDelete(audioRecorder.writeResult, audioRecorder.outputName);
			audioRecorder.writeResult = 0;
		}
		super.finish();
	}

	@Override
	protected void onResume() {
		videoView.resume();
		// Reloads the audio type and path the view holds, so audio loaded during recording comes
		// back after a pause.
		videoView.loadAudio(videoView.audioType , videoView.audioPath);
		super.onResume();
	}

	@Override
	protected void onPause() {
		videoView.updateSurfaceLayout();
		videoView.resetPosition();
		videoView.pause();
		recordPanel.syncRecordState();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
        giftBoxController.destroy();
		super.onDestroy();
	}

	@Override
	public void onSingleTap() {

	}

	@Override
	public void onTouchDown() {
		if (recordPanel.isPanelVisible()) {
			recordPanel.hidePanels();
		}
	}

	@Override
	public void onSwitch(int direction) {
		
	    Filter filter = videoView.getFilter();
	    int index = recordPanel.indexOfFilter(filter);
	    int size = recordPanel.filterList.size();
	    // Wraps around the panel's filter list: with 8 filters, index 7 and direction 1 gives
	    // (7+1+8)%8 = 0, and index 0 with -1 gives 7. An empty list makes % throw
	    // ArithmeticException.
	    index = (index + direction + size) % size;
	    
	    recordPanel.selectFilter(index, true);		
	}

	@Override
	public void onSlide(float slideX, boolean startSliding) {
	    float brightness = videoView.getBrightness() + slideX;
	    // Clamped to 0–1: brightness 0.2 with slideX -0.5 gives -0.3, stored as 0.0.
	    if (brightness > 1.0f) {
	    	brightness = 1.0f;
	    } else if ( brightness < 0.0f) {
	    	brightness = 0.0f;
	    }
	    
	    videoView.setBrightness(brightness);
	    recordPanel.showBrightness(brightness, startSliding);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result reaches the switch and super; type 1 opens the index screen, and
		// values other than 1 and 2 are ignored.
		if (data != null) {
			int returnType = data.getIntExtra("shareActivityReturnType", 0);
			Log.v("returnType", returnType + "");
			switch (returnType) {
			case 1:
				startActivity(new Intent(this, IndexActivity.class));
				break;
			case 2:
				// Type 2 reports RESULT_OK and the saved video to the caller before closing.
				setResult(RESULT_OK, new Intent().setData(recordPanel.videoUri));
				finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    private void setupGiftBox() {
        giftBoxController = new GiftBoxAds(this, (ViewGroup)findViewById(R.id.rl_giftbox));
        // Reads the trigger from recordPanel's view, so the panel must be created before this
        // runs.
        giftBoxController.bindTrigger((ImageView)recordPanel.rootView.findViewById(R.id.iv_giftbox), "preview");
    }
}
