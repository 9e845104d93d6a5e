/*
 * Provides the eye-circle panel. Seek bar progress, 0 to 100, becomes featureInfo's intensity, and
 * each release of the thumb renders it into the session bitmap through MakeupEngine.ManageImgae.
 * Setup loads the first detected face's landmarks and renders once at 50. Dragging a face point
 * cancels any applied edit, refetches the bitmap, resets the bar to 0 and reloads the landmarks.
 * Unlike some sibling panels, the reset here queues no delayed handler message.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewEyeCircle extends EditorViewBase implements SeekBar.OnSeekBarChangeListener,
        FacePointDisplayView.OnFacePointChangeListener {
    private SeekBar strengthSeekBar = null;
    private Bitmap bitmap = null;
    private FeatureInfo featureInfo = null;
    private CommonHelpView helpView = null;
    private ImageView guideView = null;
    private SharedPreferences prefs = null;

    public EditorViewEyeCircle(Context context) {
        super(context);
        initViews();
    }

    public EditorViewEyeCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);

        MakeupEngine.Init_Lib();
        // featureInfo carries the intensity written by onProgressChanged and read by each render.
        featureInfo = new FeatureInfo(8);

        bitmap = engine.getSession().getBitmap();

        strengthSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        strengthSeekBar.setOnSeekBarChangeListener(this);
        strengthSeekBar.setMax(100);
        strengthSeekBar.setMinimumHeight(10);
        // Because the listener is attached by now, this sets intensity 50 before the first render.
        strengthSeekBar.setProgress(50);

        bindActions();

        DetectionResult[] faces = EditorFaceEngine.getInstance().getSession().getFaces();

        // Requires at least one detected face. The landmarks come before the render that uses
        // them.
        MakeupEngine.ReloadFaceInfo(bitmap, faces[0]);
        MakeupEngine.ManageImgae(bitmap, featureInfo);

        displayView.setEyesAndMouthEnabled(true, false);
        displayView.setOnFacePointChangeListener(this);

    }

    /**
     * Acts only while the guide is visible, and commits vertGuide as false.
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
        // True for any strength above 0, including the starting 50 that is already applied.
        return featureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Updates only the intensity and the percent label; rendering waits for the thumb to be
        // released.
        featureInfo.setIntensity(progress);

        barText.setVisibility(View.VISIBLE);
        barText.setText(progress + "%");
        barText.clearAnimation();

        hideVerticalGuide();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Hides the face points while the thumb moves, and hides any guide without checking its
        // visibility.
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
        // Message 28673 follows each render after a 500 ms delay.
        handler.sendEmptyMessageDelayed(28673, 500L);
    }

    @Override
    protected void onConfirm() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("strength", String.valueOf(strengthSeekBar.getProgress()));
    }

    @Override
    public boolean handleBack() {
        return super.handleBack();
    }

    @Override
    public void onFacePointChanged(DetectionResult face) {
        // reset bitmap to original status when a face point is dragged
        if (strengthSeekBar.getProgress() != 0) {
            // Only when progress is nonzero: cancelEdit reverts the session, and the bitmap is
            // refetched for later renders.
            engine.cancelEdit();
            bitmap = engine.getSession().getBitmap();

            // onProgressChanged then sets intensity to 0, so hasChanges reports no change.
            strengthSeekBar.setProgress(0);
        }

        // Reloads the landmarks after every drag, so the next render uses the moved points.
        MakeupEngine.ReloadFaceInfo(bitmap, face);
    }
}
