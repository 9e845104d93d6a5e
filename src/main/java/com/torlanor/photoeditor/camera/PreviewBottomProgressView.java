/*
 * Draws a horizontal progress bar: a grey background, a fill in proportion to progress over
 * maxProgress, an optional white marker at dividerPosition, and a thumb bitmap at the fill's end.
 * CamcorderActivity sets the maximum to its recording cap in ms and feeds recordedTime through
 * setProgress, which clamps the value and redraws. recycleBitmap frees the thumb when the screen
 * finishes, after which onDraw leaves it out.
 */
package com.torlanor.photoeditor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melnetor.util.DensityUtil;
import com.camera360.selfieplus.R;

public class PreviewBottomProgressView extends View {


    private int backgroundColor;
    private int progressColor;
    private int dividerColor;
    private int maxProgress = 10*1000;
    private int progress;
    /**
     * Fixed at 3000, the same as CamcorderActivity's minDuration, and not moved by setMax.
     */
    private int dividerPosition = 3*1000;

    private Paint backgroundPaint;
    private Paint progressPaint, dividerPaint;
    private boolean showDivider = false;

    private Bitmap thumbBitmap;
    public PreviewBottomProgressView(Context context) {
        super(context);
        initPaints();
    }

    public PreviewBottomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void initPaints() {
        thumbBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.video_progress_bar_circle);
        progress = 0;
        backgroundColor = Color.parseColor("#7b7b7b");
        progressColor = Color.parseColor("#f86679");
        dividerColor = Color.parseColor("#ffffff");
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);//要画的颜色；
        backgroundPaint.setStyle(Paint.Style.FILL);//设置画笔为实心
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);//要画的颜色；
        backgroundPaint.setStyle(Paint.Style.FILL);//设置画笔为实心
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);//要画的颜色；
        dividerPaint.setStyle(Paint.Style.FILL);//设置画笔为实心
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        // The fill width is computed in float. A 1000 px bar with max 10000 and progress 2500
        // fills 250 px, and the marker sits at 300 px, 5 px wide.
        canvas.drawRect(0, 0, getWidth()*(progress*1.0f/maxProgress), getHeight(), progressPaint);
        Log.d("PreviewProgressView", "onDraw progress:" + progress);
        // The marker is drawn only while showDivider is false, so setDivider(true) hides it.
        if ( !showDivider ) {
            canvas.drawRect(getWidth() * (dividerPosition * 1.0f / maxProgress), 0, getWidth() * (dividerPosition * 1.0f / maxProgress) + 5, getHeight(), dividerPaint);
        }
        if ( thumbBitmap != null ) {
            // At 0 the thumb starts at the left edge, and at the maximum it is right-aligned so it
            // stays inside. In between, its left edge sits 2 dp before the fill's end.
            if ( progress == 0 ) {
                canvas.drawBitmap(thumbBitmap, 0, 0, null);
            } else if ( progress == maxProgress ) {
                canvas.drawBitmap(thumbBitmap, getWidth()*(progress*1.0f/maxProgress)-thumbBitmap.getWidth(), 0, null);
            } else {
                canvas.drawBitmap(thumbBitmap, getWidth()*(progress*1.0f/maxProgress)-DensityUtil.dpToPx(getContext(), 2f), 0, null);
            }
        }
        super.onDraw(canvas);
    }

    public void setDivider(boolean showDivider){
        this.showDivider = showDivider;
        invalidate();
    }

    public void setProgress(int progress){
        this.progress = progress;
        if ( this.progress <0 ) {
            this.progress = 0;
        } else if ( this.progress > this.maxProgress ) {
            this.progress = this.maxProgress;
        }
        invalidate();
    }

    public void recycleBitmap() {
        if (thumbBitmap != null){
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
    }

    public void setMax(int max){
        // Does not clamp the current progress or redraw; the next setProgress does both.
        this.maxProgress = max;
    }

}
