/*
 * Runs an eye-retouching panel with four features that share one slider. Setup loads face points
 * for the first detected face and renders the initial feature onto the session bitmap. A button
 * tap picks which FeatureInfo the slider controls, and slider moves only store an intensity. The
 * image is re-rendered through MakeupEngine.ManageImgae when a drag ends or a button is tapped,
 * and edited face points go back to the engine through ReloadFaceInfo.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

/**
 * Registers itself as click, slider and face-point listener, so all input for the panel arrives
 * through the methods below.
 */
public class EditorViewEyes extends EditorViewBase implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		FacePointDisplayView.OnFacePointChangeListener {
	private RelativeLayout bigButton;
	private RelativeLayout eyeButton;
	private RelativeLayout blackButton;
	private RelativeLayout shineButton;
	
	
	private Bitmap sourceBitmap = null;
	
	/**
	 * Holds one of the four feature objects below; the slider writes into whichever one it holds.
	 */
	private FeatureInfo currentFeature = null;
	private FeatureInfo enlargeEyesInfo = null;
	private FeatureInfo eyeBagInfo = null;
	private FeatureInfo eyeDarkInfo = null;
	private FeatureInfo eyeShineInfo = null;
	
	private CommonHelpView helpView = null;
	private ImageView guideImage = null;
	private SharedPreferences prefs = null;

	public EditorViewEyes(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public EditorViewEyes(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews(){
		inflate(getContext(), R.layout.editor_panel_eye_bottom,
				bottomPanel);

		MakeupEngine.Init_Lib();
		
		overlayPanel.setGravity(Gravity.BOTTOM);
		
		RelativeLayout.LayoutParams curLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		curLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		FrameLayout curFrameLayout = new FrameLayout(app.context);
		curFrameLayout.setId(curFrameLayout.hashCode());
		overlayPanel.addView(curFrameLayout, curLayoutParams);
		
		enlargeEyesInfo = new FeatureInfo(5);
		eyeBagInfo = new FeatureInfo(7);
		eyeDarkInfo = new FeatureInfo(8);
		eyeShineInfo = new FeatureInfo(9);
		
		// Every render in this class draws onto this one bitmap taken from the session.
		sourceBitmap = engine.getSession().getBitmap();
		
		// All four features start at 50, matching the slider's starting position, so hasChanges
		// reports true until each one is brought to 0.
		enlargeEyesInfo.intensity = 50;
		eyeDarkInfo.intensity = 50;
		eyeBagInfo.intensity = 50;
		eyeShineInfo.intensity = 50;
		
		currentFeature = enlargeEyesInfo;
		currentFeature.setIntensity(50);
		// The base's slider drives the feature chosen last.
		filterSeek.setMax(100);
		filterSeek.setProgress(50);
		filterSeek.setOnSeekBarChangeListener(this);
		filterSeek.setVisibility(VISIBLE);
		
		
		bigButton = (RelativeLayout) findViewById(R.id.big_button);
		bigButton.setOnClickListener(this);
		
		eyeButton = (RelativeLayout) findViewById(R.id.eye_button);
		eyeButton.setOnClickListener(this);
		
		blackButton = (RelativeLayout) findViewById(R.id.black_button);
		blackButton.setOnClickListener(this);
		
		shineButton = (RelativeLayout) findViewById(R.id.shine_button);
		shineButton.setOnClickListener(this);
		
		// Only the first detected face is passed to the engine here.
		DetectionResult[] faces = EditorFaceEngine.getInstance().getSession()
				.getFaces();
		
		// Face data from that face is loaded before the first ManageImgae call renders the
		// enlarge-eyes feature at intensity 50.
		MakeupEngine.ReloadFaceInfo(sourceBitmap, faces[0]);
		MakeupEngine.ManageImgae(sourceBitmap, currentFeature);
		
		// Enables point editing for the eyes but not the mouth; a moved point arrives in
		// onFacePointChanged.
		displayView.setEyesAndMouthEnabled(true, false);
		displayView.setOnFacePointChangeListener(this);
	}
	
	@SuppressLint("CommitPrefEdits")
	private void hideGuide(){
		// Acts only while the guide is visible, so repeated slider changes write the preference
		// once per showing.
		if (guideImage != null && guideImage.getVisibility() == View.VISIBLE) {
			guideImage.clearAnimation();
			guideImage.setVisibility(View.GONE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	@Override
	public boolean hasChanges() {
		return ((enlargeEyesInfo.GetIntensity() > 0) || (eyeBagInfo.GetIntensity() > 0) 
				|| (eyeDarkInfo.GetIntensity() > 0) || (eyeShineInfo.GetIntensity() > 0) );
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only stores the value and renders nothing, so a drag from 50 to 80 renders once, at 80,
		// when the drag ends.
		currentFeature.setIntensity(progress);
		hideGuide();
	}

	@SuppressLint("CommitPrefEdits")
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Hides the face points while dragging; unlike hideGuide, the guide is dismissed here
		// whenever it exists, visible or not.
		displayView.setPointsVisible(false);
		if (guideImage != null) {
			guideImage.clearAnimation();
			guideImage.setVisibility(View.GONE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Renders the current feature at the intensity the drag left it at, then redraws the
		// display.
		MakeupEngine.ManageImgae(sourceBitmap,currentFeature);
		displayView.invalidate();
	}

	@Override
	protected void onConfirm() {
		HashMap<String, String> statMap = new HashMap<String, String>();
		// Each intensity is stored as its decimal string, so 50 becomes "50".
		statMap.put("UseEnlargeEyes", String.valueOf(enlargeEyesInfo.GetIntensity()));
		statMap.put("UseEyeBag", String.valueOf(eyeBagInfo.GetIntensity()));
		statMap.put("UseEyeDark", String.valueOf(eyeDarkInfo.GetIntensity()));
		statMap.put("UseEyeShine", String.valueOf(eyeShineInfo.GetIntensity()));
	}

	public boolean handleBack() {
		return super.handleBack();
	}
	
	public void onClick(View view){
		int id = view.getId();
		if (id == R.id.big_button) {
			// The slider keeps its position; its next change is written to the newly chosen
			// feature, while the render below uses that feature's stored intensity.
			currentFeature = enlargeEyesInfo;
		} else if (id == R.id.eye_button) {
			currentFeature = eyeBagInfo;
		} else if (id == R.id.black_button) {
			currentFeature = eyeDarkInfo;
		} else if (id == R.id.shine_button) {
			currentFeature = eyeShineInfo;
		}
		// An id that matches no button leaves currentFeature unchanged and just re-renders it.
		MakeupEngine.ManageImgae(sourceBitmap, currentFeature);
		displayView.invalidate();
	}

	@Override
	public void onFacePointChanged(DetectionResult face) {
		// Only refreshes the engine's face data; the moved points show in the image at the next
		// ManageImgae call.
		MakeupEngine.ReloadFaceInfo(sourceBitmap, face);
	}
}
