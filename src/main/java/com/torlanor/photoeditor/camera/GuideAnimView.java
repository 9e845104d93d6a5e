/*
 * Draws a white cover over the whole view and, after startAnim, splits it into two bands that pull
 * back from the vertical centre toward the top and bottom edges. Each onDraw advances one step and
 * calls invalidate until ANIM_STEP steps have been drawn, then notifies the listener instead, so
 * opening takes 40 draws.
 */
package com.torlanor.photoeditor.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Full-size white cover that, once startAnim is called, opens from the centre line outwards over
 * ANIM_STEP frames.
 */
public class GuideAnimView extends View{


    private static final int ANIM_STEP = 40;
    private int width, height;
    private int animStep;
    private Paint paint;
    private boolean animating = false;
    private AnimListener animListener;

    public GuideAnimView(Context context) {
        super(context);
        initPaint();
    }

    public GuideAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setColor(Color.WHITE);//要画的颜色；
        paint.setAntiAlias(true);//抗锯齿；
        paint.setStyle(Paint.Style.FILL);//设置画笔为实心
    }

    public void setAnimListener(AnimListener animListener){
        this.animListener = animListener;
    }

    /** Opens the cover from the first step; the listener fires once it is open. */
    public void startAnim(){
        animStep = 0;
        animating = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Stored for onDraw. Before the first size change, width, height and centerY are 0 and
        // nothing visible is drawn.
        centerY = height/2;
    }

    private int centerY;

    @Override
    protected void onDraw(Canvas canvas) {
        if(animating){
            animStep ++;
            // Each band shrinks by centerY/ANIM_STEP pixels per step, using integer division. A
            // height of 800 gives 10 px per step and closes both bands at step 40, while a height
            // of 810 also gives 405/40 = 10 and leaves 5 px bands.
            canvas.drawRect(0, 0, width, centerY - (centerY/ANIM_STEP) * animStep, paint);
            canvas.drawRect(0, centerY + (centerY / ANIM_STEP) * animStep, width, height, paint);
            if(animStep < ANIM_STEP){
                invalidate();
            } else if (animListener != null){
                animListener.onAnimationEnd();
            }
        } else{
            canvas.drawRect(0, 0, width, height, paint);
        }
        super.onDraw(canvas);
    }

    public interface AnimListener{
        void onAnimationEnd();
    }



}
