/*
 * Builds an editor panel that applies MakeupEngine feature FeatureInfo(4) to the session bitmap
 * under a 0–100 slider. It also makes the face points on the display view editable. Slider moves
 * record the intensity, and a finished drag reprocesses and redraws the bitmap. When the user
 * moves a face point after an effect was applied, the panel calls cancelEdit on the engine,
 * re-reads the session bitmap and resets the slider to 0. It then reloads face info from the
 * edited face, so the next drag starts from fresh landmarks. Confirm and back log analytics
 * events.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewFaceTrim extends EditorViewBase implements OnSeekBarChangeListener, FacePointDisplayView.OnFacePointChangeListener {
    private SeekBar seekBar = null;
    private Bitmap bitmap = null;
    private FeatureInfo featureInfo = null;
    private CommonHelpView helpView = null;
    private ImageView guideView = null;
    private SharedPreferences prefs = null;

    public EditorViewFaceTrim(Context context) {
        super(context);
        this.initViews();
    }

    public EditorViewFaceTrim(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    private void initViews() {
        this.setTitle(R.string.edt_lbl_facetrim);

        // Inflated before the findViewById below, because the seek bar lives in this bottom
        // layout.
        inflate(this.getContext(), R.layout.editor_panel_trim_bottom, this.bottomPanel);
        MakeupEngine.Init_Lib();
        featureInfo = new FeatureInfo(4);
        bitmap = engine.getSession().getBitmap();
        //取出seekbar
        this.seekBar = (SeekBar) this.findViewById(R.id.editor_trim_seek);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setMax(100);
        this.seekBar.setMinimumHeight(10);
        // The listener is already attached, so going from 0 to 50 fires onProgressChanged and sets
        // the intensity to 50 before the first ManageImgae.
        this.seekBar.setProgress(50);

        this.bindActions();
        
        DetectionResult[] faces = EditorFaceEngine.getInstance().getSession().getFaces();
        // The first detected face seeds the landmarks; later point edits replace them through
        // onFacePointChanged.
        MakeupEngine.ReloadFaceInfo(bitmap, faces[0]);
        MakeupEngine.ManageImgae(bitmap, featureInfo);
        
        // Makes the face points editable on the display view and routes their changes back to this
        // panel.
        this.displayView.setAllEnabled(true);
        this.displayView.setOnFacePointChangeListener(this);

    }  

    private void hideGuide() {
        if (guideView != null) {
            if (guideView.getVisibility() == View.VISIBLE) {
                guideView.clearAnimation();
                guideView.setVisibility(View.GONE);
                Editor editor = prefs.edit();
                editor.putBoolean("vertGuide", false);
                editor.commit();
            }
        }
    }

    @Override
    public boolean hasChanges() {
        // True while the intensity is above zero; onFacePointChanged sets it back to 0 through the
        // slider.
        return this.featureInfo.GetIntensity() > 0;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The intensity is stored for every progress change, including the reset to 0 in
        // onFacePointChanged.
        this.featureInfo.setIntensity(progress);
        this.barText.setVisibility(VISIBLE);
        this.barText.setText(progress + "%");
        this.barText.clearAnimation();
        this.hideGuide();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    	// The face points are hidden as soon as a drag starts, so they do not cover the image
    	// being adjusted.
    	displayView.setPointsVisible(false);
        if (guideView != null) {
            guideView.clearAnimation();
            guideView.setVisibility(View.GONE);
            Editor editor = prefs.edit();
            editor.putBoolean("vertGuide", false);
            editor.commit();
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The effect is applied once per drag with the intensity recorded during the drag, and
        // message 28673 follows 500 ms later.
        MakeupEngine.ManageImgae(this.bitmap, this.featureInfo);
        this.displayView.invalidate();
        this.handler.sendEmptyMessageDelayed(28673, 500);

    }

    @Override
    protected void onConfirm() {
    	HashMap<String, String> paramsMap = new HashMap<String, String>();
    	paramsMap.put("strength", String.valueOf(seekBar.getProgress()));
    	// Logs the slider value at confirm time as the strength.
    	AnalyticsHub.logEventWithParams(app.context, "btnSlimSave", paramsMap);
       
    }
    
    @Override
    public boolean handleBack() {
    	AnalyticsHub.logEvent(app.context, "btnSlimCancel");
    	return super.handleBack();
    }

	@Override
	public void onFacePointChanged(DetectionResult face) {
		// The reset only runs if an effect is active. At progress 0, only the face info below is
		// reloaded.
		if(seekBar.getProgress() != 0) {
			engine.cancelEdit();
			// Re-read after cancelEdit, so the reload below and later ManageImgae calls use the
			// session's current bitmap instead of the old reference.
			bitmap = engine.getSession().getBitmap();
			// Going from a nonzero value to 0 fires onProgressChanged, which sets the intensity to
			// 0 so hasChanges turns false.
			seekBar.setProgress(0);
			handler.sendEmptyMessage(28673);
		}
		
		// Runs in both branches, so the engine always holds landmarks from the edited face.
		MakeupEngine.ReloadFaceInfo(bitmap, face);
	}


}
