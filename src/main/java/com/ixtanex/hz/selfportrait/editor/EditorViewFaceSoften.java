/*
 * Builds an editor panel that applies one MakeupEngine feature, created as FeatureInfo(3), to the
 * session bitmap under a 0–100 slider. Construction loads the native library, reads the session
 * bitmap, gives the first detected face to ReloadFaceInfo and renders once at the starting
 * intensity. Moving the slider only records the intensity and updates the percent label.
 * ManageImgae reprocesses the bitmap, and the view redraws, only when a drag ends. Confirm and
 * back each log an analytics event, and confirm sends the slider value as "strength".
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

public class EditorViewFaceSoften extends EditorViewBase implements OnSeekBarChangeListener {
    private SeekBar seekBar = null;
    private Bitmap bitmap = null;
    private FeatureInfo featureInfo = null;
    private CommonHelpView helpView = null;
    private ImageView guideView = null;
    private SharedPreferences prefs = null;

    public EditorViewFaceSoften(Context context) {
        super(context);
        this.initViews();
    }

    public EditorViewFaceSoften(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    private void initViews() {
        this.setTitle(R.string.edt_lbl_soften);

        // The bottom panel must be inflated before the findViewById below, because the seek bar is
        // in that layout.
        inflate(this.getContext(), R.layout.editor_panel_trim_bottom, this.bottomPanel);
        MakeupEngine.Init_Lib();
        featureInfo = new FeatureInfo(3);
        bitmap = engine.getSession().getBitmap();
        //取出seekbar
        this.seekBar = (SeekBar) this.findViewById(R.id.editor_trim_seek);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setMax(100);
        this.seekBar.setMinimumHeight(10);
        // The listener is attached above, so moving from the default 0 to 50 fires
        // onProgressChanged and sets the intensity to 50 before the first ManageImgae call below.
        this.seekBar.setProgress(50);

        this.bindActions();
        
        DetectionResult[] faces = EditorFaceEngine.getInstance().getSession().getFaces();
        // Only the first detected face is used, and its face info is loaded before ManageImgae
        // processes the bitmap.
        MakeupEngine.ReloadFaceInfo(bitmap, faces[0]);
        MakeupEngine.ManageImgae(bitmap, featureInfo);
        this.displayView.invalidate();

    }  

    /**
     * Hides the guide and stores "vertGuide" as false only when a guide exists and is currently
     * visible; commit writes synchronously.
     */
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
        // True whenever the intensity is above zero, so the starting value of 50 already counts as
        // a change.
        return this.featureInfo.GetIntensity() > 0;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The intensity is stored on every change, whether from the user or from code, but no
        // image work happens until onStopTrackingTouch.
        this.featureInfo.setIntensity(progress);
        this.barText.setVisibility(VISIBLE);
        this.barText.setText(progress + "%");
        this.barText.clearAnimation();
        hideGuide();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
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
        // Processing runs once per drag rather than once per progress step, and message 28673
        // follows 500 ms later.
        MakeupEngine.ManageImgae(this.bitmap, this.featureInfo);
        this.displayView.invalidate();
        this.handler.sendEmptyMessageDelayed(28673, 500);

    }

    @Override
    protected void onConfirm() {
    	HashMap<String, String> paramsMap = new HashMap<String, String>();
    	// The slider value at confirm time is sent as the strength, for example "50" if the slider
    	// was never touched.
    	paramsMap.put("strength", String.valueOf(seekBar.getProgress()));
    	AnalyticsHub.logEventWithParams(app.context, "btnSmoothSave", paramsMap);
       
    }  
    
    @Override
    public boolean handleBack() {
    	AnalyticsHub.logEvent(app.context, "btnSmoothCancel");
    	// The cancel event is logged before the base class handles back, and the base result is
    	// returned unchanged.
    	return super.handleBack();
    }


}
