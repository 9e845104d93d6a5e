/*
 * Provides the eye-enlarging panel. The seek bar value, from 0 to 100, is written to featureInfo
 * as intensity, and MakeupEngine.ManageImgae renders it into the session bitmap when the thumb is
 * released. initViews loads the landmarks of the first detected face before a first render at
 * strength 50. If the user drags a face point while an effect is applied, the edit is cancelled,
 * the bitmap is fetched again and the landmarks are reloaded for the moved face.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewEnlargeEyes extends EditorViewBase implements SeekBar.OnSeekBarChangeListener,
        FacePointDisplayView.OnFacePointChangeListener {
    private SeekBar strengthSeekBar = null;
    private Bitmap bitmap = null;
    private FeatureInfo featureInfo = null;
    private CommonHelpView helpView = null;
    private ImageView guideView = null;
    private SharedPreferences prefs = null;

    public EditorViewEnlargeEyes(Context context) {
        super(context);
        initViews();
    }

    public EditorViewEnlargeEyes(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.edt_lbl_enlargeeyes);
        
        inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);

        MakeupEngine.Init_Lib();
        // Holds the state shared with the seek bar callbacks, which write its intensity.
        featureInfo = new FeatureInfo(5);

        bitmap = engine.getSession().getBitmap();

        strengthSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        strengthSeekBar.setOnSeekBarChangeListener(this);
        strengthSeekBar.setMax(100);
        strengthSeekBar.setMinimumHeight(10);
        // The listener is attached first, so this runs onProgressChanged and sets intensity to 50
        // before the render below.
        strengthSeekBar.setProgress(50);

        bindActions();

        DetectionResult[] faces = EditorFaceEngine.getInstance().getSession().getFaces();

        // Indexing faces[0] needs at least one detected face. The landmarks are loaded before the
        // first render uses them.
        MakeupEngine.ReloadFaceInfo(bitmap,faces[0]);
        MakeupEngine.ManageImgae(bitmap, featureInfo);
        displayView.setEyesAndMouthEnabled(true, false);
        displayView.setOnFacePointChangeListener(this);
    }

    /**
     * Acts only while the guide is visible, and saves vertGuide as false after hiding it.
     */
    private void hideVerticalGuide() {
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            guideView.clearAnimation();
            guideView.setVisibility(View.GONE);
            SharedPreferences.Editor spEditor = prefs.edit();
            spEditor.putBoolean("vertGuide", false);
            spEditor.commit();
        }
    }

    @Override
    public boolean hasChanges() {
        // Any nonzero strength counts as a change, including the starting 50, which is already
        // rendered.
        return featureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // While dragging, only featureInfo and the percent label change; the bitmap is rendered
        // once, in onStopTrackingTouch.
        featureInfo.setIntensity(progress);

        barText.setVisibility(View.VISIBLE);
        barText.setText(progress + "%");
        barText.clearAnimation();

        hideVerticalGuide();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        displayView.setPointsVisible(false);
        if (guideView != null) {
            guideView.clearAnimation();
            guideView.setVisibility(View.GONE);
            SharedPreferences.Editor spEditor = prefs.edit();
            spEditor.putBoolean("vertGuide", false);
            spEditor.commit();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MakeupEngine.ManageImgae(bitmap, featureInfo);
        displayView.invalidate();
        // Message 28673 is queued half a second after each render and after each reset in
        // onFacePointChanged.
        handler.sendEmptyMessageDelayed(28673, 500L);
    }

    @Override
    protected void onConfirm() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The logged strength is the raw progress, 0 to 100.
        params.put("strength", String.valueOf(strengthSeekBar.getProgress()));
        AnalyticsHub.logEventWithParams(app.context, "btnBigEyeSave", params);
    }

    @Override
    public boolean handleBack() {
        AnalyticsHub.logEvent(app.context, "btnBigEyeCancel");

        return super.handleBack();
    }

    @Override
    public void onFacePointChanged(DetectionResult face) {
        // reset bitmap to original status when a face point is dragged
        if (strengthSeekBar.getProgress() != 0) {
            // cancelEdit reverts the session. The bitmap is then fetched again so that later
            // renders draw into the session's current bitmap.
            engine.cancelEdit();
            bitmap = engine.getSession().getBitmap();

            // Setting 0 runs onProgressChanged, so intensity becomes 0 and hasChanges turns false.
            strengthSeekBar.setProgress(0);

            handler.sendEmptyMessageDelayed(28673, 500L);
        }
        // Runs on every drag, reset or not, so the next render uses the moved points.
        MakeupEngine.ReloadFaceInfo(bitmap, face);
    }
}
