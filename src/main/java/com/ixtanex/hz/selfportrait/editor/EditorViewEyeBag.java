/*
 * Provides the eye-bag panel and follows the same cycle as the other strength panels. Seek bar
 * progress becomes featureInfo's intensity. Releasing the thumb renders it into the session bitmap
 * through MakeupEngine.ManageImgae, and then queues handler message 28673. Before that first
 * render at 50, the landmarks of the first detected face are loaded. Dragging a face point with a
 * nonzero strength cancels the edit, fetches the bitmap again, resets the bar to 0 and reloads the
 * landmarks from the moved face.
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

public class EditorViewEyeBag extends EditorViewBase implements SeekBar.OnSeekBarChangeListener,
        FacePointDisplayView.OnFacePointChangeListener {
    private SeekBar strengthSeekBar = null;
    private Bitmap bitmap = null;
    private FeatureInfo featureInfo = null;
    private CommonHelpView helpView = null;
    private ImageView guideView = null;
    private SharedPreferences prefs = null;

    public EditorViewEyeBag(Context context) {
        super(context);
        initViews();
    }

    public EditorViewEyeBag(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {

        inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);

        MakeupEngine.Init_Lib();
        // featureInfo is shared with the seek bar callbacks and the tracking-stop listener, which
        // all read or write its intensity.
        featureInfo = new FeatureInfo(7);

        bitmap = engine.getSession().getBitmap();

        strengthSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        strengthSeekBar.setOnSeekBarChangeListener(this);
        strengthSeekBar.setMax(100);
        strengthSeekBar.setMinimumHeight(10);
        // The listener is attached before this call, so onProgressChanged sets intensity 50 ahead
        // of the render in this method.
        strengthSeekBar.setProgress(50);

        bindActions();

        DetectionResult[] faces = EditorFaceEngine.getInstance().getSession().getFaces();

        // Needs at least one face in the detection result. Landmarks are loaded before ManageImgae
        // first reads them.
        MakeupEngine.ReloadFaceInfo(bitmap, faces[0]);
        MakeupEngine.ManageImgae(bitmap, featureInfo);
        displayView.setEyesAndMouthEnabled(true, false);
        displayView.setOnFacePointChangeListener(this);
    }

    /**
     * Performs the same render as onStopTrackingTouch, shaped as a VerticalSeekBar tracking-stop
     * callback.
     */
    private VerticalSeekBar.OnTrackingStopListener seekBarTouchListener =
            new VerticalSeekBar.OnTrackingStopListener() {
                @Override
                public void onTrackingStop() {

                    MakeupEngine.ManageImgae(bitmap, featureInfo);
                    displayView.invalidate();
                    handler.sendEmptyMessageDelayed(28673, 500L);
                }
            };

    /**
     * Does nothing unless the guide is showing. Otherwise it hides the guide and commits vertGuide
     * as false.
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
        // The bar starts at 50, so the panel reports changes until the strength is moved to 0.
        return featureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Progress goes straight into intensity, but the bitmap is not re-rendered until the thumb
        // is released.
        featureInfo.setIntensity(progress);

        barText.setVisibility(View.VISIBLE);
        barText.setText(progress + "%");
        barText.clearAnimation();

        hideVerticalGuide();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Face points are hidden during dragging. Any guide is hidden whether or not it is
        // visible.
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
        // Each render is followed half a second later by message 28673.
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
            // The reset runs only when an effect may be applied. The bitmap is fetched again after
            // cancelEdit so that later renders use the session's current one.
            engine.cancelEdit();
            bitmap = engine.getSession().getBitmap();

            // Runs onProgressChanged with 0, which zeroes the intensity and makes hasChanges
            // false.
            strengthSeekBar.setProgress(0);

            handler.sendEmptyMessageDelayed(28673, 500L);
        }
        // Reloaded after every drag so that the next render follows the moved points.
        MakeupEngine.ReloadFaceInfo(bitmap, face);
    }
}
