/*
 * Draws an animated help overlay on top of the face-point display. While the animation plays, a
 * background thread decodes the frames once, then shows a new frame every 200 ms and asks for a
 * redraw. onDraw paints the current frame at a fixed pixel offset. Showing the points starts the
 * animation. Hiding them, an unhandled back press, or a touch after which the magnifier is showing
 * stops it, and stopping interrupts and joins the thread.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.util.AppUtils;
import com.melnetor.util.DensityUtil;

public class HelpedDisplayView extends FacePointDisplayView implements Runnable {

    /**
     * Six frames are used when both eyes and mouth are enabled at the time of the first load.
     */
    private static final int[] helpFramesPrimary = { 
        R.drawable.face_point_help01,
        R.drawable.face_point_help02,
        R.drawable.face_point_help03,
        R.drawable.face_point_help04,
        R.drawable.face_point_help05,
        R.drawable.face_point_help06 };

    /**
     * The four-frame set is used in every other case.
     */
    private static final int[] helpFramesSecondary = { 
        R.drawable.face_point_help11,
        R.drawable.face_point_help12,
        R.drawable.face_point_help13,
        R.drawable.face_point_help14 };

    private int currentFrame = 0;
        
    private Thread animationThread = null;
    private boolean isPlaying = false;
        
    /**
     * Written by the animation thread and read by onDraw on the UI thread, so it is volatile.
     */
    private volatile Bitmap[] frames = null;
    
    /**
     * Static values given in dp. The first constructor in the process converts them to pixels, for
     * example 70 dp at density 2 becomes 140 px, and later instances reuse those pixel values.
     */
    private static int helpOffsetY = 70;
    private static int helpOffsetX = 10;
    private static boolean convertDensity = true;
    
    public HelpedDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (convertDensity) {
            helpOffsetY = DensityUtil.dpToPx(context, helpOffsetY);
            helpOffsetX = DensityUtil.dpToPx(context, helpOffsetX);
            convertDensity = false;
        }
    }
    
    /**
     * 是否播放动画
     * 
     * @param play
     */
    public void setAnimating(boolean play) {
        if (isPlaying != play) {
            // The assignment sets isPlaying before the branch. Starting always restarts from frame
            // 0 on a new thread.
            if ((isPlaying = play) == true) {
                currentFrame = 0;
                animationThread = new Thread(this);
                animationThread.start();
            } else if (animationThread != null) {
                // The interrupt wakes the sleep in run, which then breaks out of its loop.
                animationThread.interrupt();
                AppUtils.joinQuietly(animationThread);
                animationThread = null;
            }
        }
    }
    
    /**
     * 根据当前状态确定动画内容
     */
    private void loadFrames() {
        int[] frameIds;
        
        if (eyesEnabled && mouthEnabled) {
            frameIds = helpFramesPrimary;
        } else {
            frameIds = helpFramesSecondary;
        }

        // Frames are decoded only once; a later change of mode keeps the set first loaded, so the
        // frame count stays fixed for the modulo below. The array is published only once every
        // frame is decoded, so onDraw never sees an empty entry.
        if (frames == null) {
            // Frames are decoded into a local array first, so a reader of frames never sees a
            // partly filled array.
            Bitmap[] decoded = new Bitmap[frameIds.length];
            for(int i=0; i<frameIds.length; ++i) {
                decoded[i] = BitmapFactory.decodeResource(getResources(), frameIds[i]);    
            }
            frames = decoded;
        }
    }
    
    @Override
    public void setPointsVisible(boolean visible) {
        super.setPointsVisible(visible);
        setAnimating(visible);
    }

    @Override
    protected boolean onSingleTouch(MotionEvent e) {
        boolean handled = super.onSingleTouch(e);
        /*
         * 如果处于放大镜效果中，就取消动画效果。
         */
        if (magnifier != null && magnifier.isShowing())
            setAnimating(false);
        // The touch is first handled by the parent. If the parent's magnifier is then showing, the
        // overlay stops, and the parent's result is returned unchanged.
        return handled;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // frames stays null until the thread's first load completes, so the first redraw may show
        // nothing.
        if (isPlaying && frames != null)
            canvas.drawBitmap(frames[currentFrame], helpOffsetX, helpOffsetY, null);
    }

    @Override
    public void run() {
        while(isPlaying) {
            // Called on every pass, but it decodes only while frames is still null.
            loadFrames();
            postInvalidate();
            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {
                // An interrupt leaves the loop without advancing the frame.
                break;
            }
            // Wraps the index; with six frames, index 5 goes back to 0.
            currentFrame = (currentFrame + 1) % frames.length;
        }
    }
    
    @Override
    public boolean onBackPressed()
    {
        if (super.onBackPressed()) {
            return true;
        } else {
            // When the parent does not consume back, hiding the points also stops the animation
            // through setPointsVisible.
            setPointsVisible(false);
        }
        
        return false;
    }
}
