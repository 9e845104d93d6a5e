/*
 * Sets up the makeup library on the session's image and its first detected face, then renders a
 * foundation effect into that image in place. Moving the slider only stores the intensity and
 * updates the percent label. When the finger lifts, the image is rendered again and redrawn, and
 * message 28673 is sent after half a second.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;

/**
 * Slider panel that gives the skin a foundation tone with a strength of 0..100.
 */
public class EditorViewFaceColor extends EditorViewBase implements OnSeekBarChangeListener {
    private SeekBar seekBar = null;
    private Bitmap bitmap = null;
    private FeatureInfo featureInfo = null;

    public EditorViewFaceColor(Context context) {
        super(context);
        inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
        MakeupEngine.Init_Lib();
        featureInfo = new FeatureInfo(6);
        bitmap = engine.getSession().getBitmap();

        seekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        seekBar.setProgress(50);

        bindActions();

        DetectionResult[] faces = engine.getSession().getFaces();
        // faces[0] means the session must hold at least one detected face; an empty array throws
        // here.
        MakeupEngine.ReloadFaceInfo(bitmap, faces[0]);
        // setProgress(50) above already ran onProgressChanged, so this first render uses strength
        // 50.
        MakeupEngine.ManageImgae(bitmap, featureInfo);
        displayView.invalidate();
    }

    @Override
    public boolean hasChanges() {
        return featureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        featureInfo.setIntensity(progress);
        barText.setVisibility(VISIBLE);
        barText.setText(progress + "%");
        barText.clearAnimation();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MakeupEngine.ManageImgae(bitmap, featureInfo);
        displayView.invalidate();
        handler.sendEmptyMessageDelayed(28673, 500);
    }
}
