/*
 * Provides the blemish-removal panel. A magnifier over the display lets the user pick a circular
 * spot, and a seek bar picks one of five brush sizes. Each finished pick is sent to the base class
 * handler as a Runnable. That Runnable maps the circle from view to bitmap coordinates, adds the
 * spot to featureInfo and reruns MakeupEngine.ManageImgae on the session bitmap. Undo drops the
 * last spot and renders again. Picks and undos both hold the same lock, so their bodies never run
 * at the same time.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.makeup.widget.MagnifierView;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewDeblemish extends EditorViewBase implements SeekBar.OnSeekBarChangeListener,
        MagnifierView.MagnifierSelectListener {

    private SeekBar seekBar;
    private Bitmap bitmap = null;
    private FeatureInfo featureInfo = null;
    /**
     * Scratch rectangle reused by every pick as left, top, right, bottom. It first holds view
     * coordinates, then mapPoints overwrites it in place with bitmap coordinates, treating the
     * four floats as two x,y points.
     */
    private float[] pointBounds	= new float[4];
    /**
     * Held by both the pick Runnable and the undo listener while they change featureInfo and
     * render into the bitmap.
     */
    private Object lock = new Object();
    private MagnifierView magnifier;
    private ImageView undoButton;

    /**
     * The second check is separate from the first, so a press that finds no spot left also
     * disables the button.
     */
    View.OnClickListener undoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            synchronized(lock) {
                if (featureInfo.GetDeblemishNum() != 0) {
                    featureInfo.RemoveLastblemishArea();
                    // Renders featureInfo's remaining spots into the bitmap. invalidate is enough
                    // here because onClick runs on the UI thread.
                    MakeupEngine.ManageImgae(bitmap, featureInfo);
                    displayView.invalidate();
                }
                if (featureInfo.GetDeblemishNum() == 0) {
                    undoButton.setEnabled(false);
                }
            }
        }
    };

    public EditorViewDeblemish(Context context) {
        super(context);
        initView(context);
    }

    public EditorViewDeblemish(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Order matters: prepareDeblemish creates the magnifier, so it must run before the magnifier
     * is added to the layout and given this view as its listener.
     */
    void initView(Context context) {
        // 设置标题
        setTitle(R.string.edt_lbl_deblemish);

        inflate(getContext(), R.layout.editor_panel_deblemish_bottom, bottomPanel);

        undoButton = (ImageView) findViewById(R.id.editor_deblemish_undobn);
        undoButton.setEnabled(false);
        undoButton.setOnClickListener(undoClickListener);

        prepareDeblemish(context);

        RelativeLayout.LayoutParams magnifierParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        magnifierParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        magnifierParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

        RelativeLayout displayLayout = (RelativeLayout) findViewById(R.id.editor_display_layout);

        // Added last with MATCH_PARENT, so the magnifier covers the whole display layout above the
        // children added before it.
        displayLayout.addView(magnifier,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        magnifier.setSelectPointEndListener(this);

        seekBar = (SeekBar)findViewById(R.id.editor_deblemish_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // The listener is already attached, so this runs onProgressChanged: 50 * 4 / 100 + 0.5 =
        // 2.5, truncated to level 2, the field's starting value.
        seekBar.setProgress(50);

        bindActions();

        // show help panel at first launch
        if(app.recordFirstLaunch("deblemish_help")) {
            CommonHelpView helpView = new CommonHelpView(app.context);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            overlayPanel.addView(helpView, params);
            overlayPanel.setVisibility(View.VISIBLE);
            overlayPanel.setOnTouchListener(new View.OnTouchListener() { // intercept and consume all events
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The first touch of any kind removes the help view and hides the overlay.
                    overlayPanel.removeAllViews();
                    overlayPanel.setVisibility(View.GONE);
                    return true;
                }
            });
        }


    }

    @Override
    protected void onConfirm() {
        super.onConfirm();

        HashMap<String, String> params = new HashMap<String, String>();
        // The logged progress is 50 or a value snapped by onStopTrackingTouch, so it is always a
        // multiple of 25.
        params.put("strength", String.valueOf(seekBar.getProgress()));
        AnalyticsHub.logEventWithParams(app.context, "btnDotsFixSave", params);
    }

    @Override
    public boolean handleBack() {
        AnalyticsHub.logEvent(app.context, "btnDotsFixCancel");

        return super.handleBack();
    }

    /**
     * Loads the makeup library, builds the magnifier, and feeds the first detected face of the
     * edit bitmap to the engine; this assumes at least one face exists, or faces[0] throws.
     */
    void prepareDeblemish(Context context){
        MakeupEngine.Init_Lib();

        magnifier = new MagnifierView(context);
        magnifier.setDisplayView(displayView);
        magnifier.setCircleResource(BitmapFactory.decodeResource(getResources(), R.drawable.ring_3));

        displayView.setDrawingCacheEnabled(true);
        engine.setMagnifierView(magnifier);
        featureInfo = new FeatureInfo(1);
        bitmap = engine.getSession().getBitmap();
        DetectionResult[] faces = EditorFaceEngine.getInstance().getSession().getFaces();
        MakeupEngine.ReloadFaceInfo(bitmap,faces[0]);
    }

    @Override
    public void onSelectPointStart(float x, float y, int size) {

    }

    /**
     * Brush step from 0 to 4, derived from the seek bar. It also offsets the ring drawable that
     * the magnifier shows.
     */
    private int strengthLevel = 2;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Rounds progress onto five steps. For example, 37 gives 1.48 + 0.5 = 1.98, truncated to
        // 1; 38 gives 2.02, so 2; 100 gives 4.
        strengthLevel = (int) (progress * 4 / 100.0f + 0.5f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the thumb onto the chosen step, so level 1 becomes progress 25. The
        // onProgressChanged that follows yields the same level again, since 25 * 4 / 100 + 0.5 =
        // 1.5 is truncated to 1.
        seekBar.setProgress(strengthLevel * 25);
        // Uses the drawable whose resource id is strengthLevel steps past ring_1.
        magnifier.setCircleResource(BitmapFactory.decodeResource(getResources(), R.drawable.ring_1 + strengthLevel));
    }

    @Override
    public boolean hasChanges() {
        // True while at least one spot remains, so undoing every spot counts as no change.
        return this.featureInfo.GetDeblemishNum() != 0;
    }

    @Override
    public void onSelectPointEnd(final float startx, final float starty, final int size) {
        // The mapping and rendering are queued as message 4101 instead of running here. The undo
        // button is enabled before the spot is checked; if undo is pressed when no spot was
        // accepted, the press only disables the button again.
        Message.obtain(handler, 4101, new Runnable() {
            @Override
            public void run() {
                synchronized (lock)
                {
                    float x = startx;
                    float y = starty;

                    // size is the circle radius in view pixels, so the square spans 2 * size on
                    // each axis around the touch point.
                    pointBounds[0] = x - size;
                    pointBounds[1] = y - size;
                    pointBounds[2] = x + size;
                    pointBounds[3] = y + size;
                    // map the selected circle from view coordinates to bitmap coordinates
                    Matrix m = new Matrix(engine.getDisplayMatrix());
                    m.postConcat(displayView.getScaleMatrix());
                    Matrix invert = new Matrix();
                    m.invert(invert);
                    invert.mapPoints(pointBounds);
                    // Centre and radius are recomputed in bitmap pixels. For example, if the
                    // display shows the bitmap at scale 2, a view radius of 40 maps to a bitmap
                    // radius of 20. Math.abs keeps the radius positive if the mapping flips the
                    // axis.
                    x = (pointBounds[0] + pointBounds[2]) / 2;
                    y = (pointBounds[1] + pointBounds[3]) / 2;
                    int radius = (int) Math.abs((pointBounds[2] - pointBounds[0]) / 2);
                    // The radius is set as featureInfo's intensity before setArea is called with
                    // the centre.
                    featureInfo.setIntensity(radius);
                    // A spot whose square crosses any bitmap edge is reported as message 4100,
                    // carrying a string resource id, and is not rendered. The last valid pixel is
                    // width - 1, so a square that ends exactly there still passes.
                    if(pointBounds[0] < 0 ||
                            pointBounds[1] < 0 ||
                            pointBounds[2] > (bitmap.getWidth() -1) ||
                            pointBounds[3] > (bitmap.getHeight() -1))
                    {
                        Message.obtain(handler, 4100, R.string.deblemish_info1, 0).sendToTarget();
                    }
                    else if(!featureInfo.setArea((int)x,(int)y))
                    {
                        Message.obtain(handler, 4100, R.string.deblemish_info2, 0).sendToTarget();
                    }
                    else
                    {
                        MakeupEngine.ManageImgae(bitmap, featureInfo);
                        // postInvalidate can be called from any thread, so it works whichever
                        // thread the handler runs this Runnable on.
                        displayView.postInvalidate();
                    }

                }
            }
        }).sendToTarget();
        undoButton.setEnabled(true);

    }

}
