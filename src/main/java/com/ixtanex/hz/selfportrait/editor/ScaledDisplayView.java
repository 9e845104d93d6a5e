/*
 * Adds panning, pinch zoom and double-tap zoom to the display by concatenating scaleMatrix onto
 * the canvas before the parent draws. Touches go to the parent first; if the parent does not use
 * them, one finger pans and detects taps, and two fingers pan and scale, capped at 3x. When a
 * finger lifts, settleMatrix pulls the content back inside the bounds or resets it to baseMatrix.
 * Every such jump goes through ScaleController, and touches are ignored while it animates.
 * setCropOffset builds baseMatrix so the edited bitmap fits the offset crop area.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;
import com.melnetor.util.DensityUtil;

public class ScaledDisplayView extends DisplayView implements
        ScaleController.ScaleListener {
    
    /**
     * 点击两次时认为x，y坐标之间的距离阀值，单位dp。
     */
    private static int TAP_THRESHOLD = 50;
    /**
     * TAP_THRESHOLD starts in dp, and the first constructor in the process converts it to pixels
     * once.
     */
    private static boolean convertDensity = true;
    
    protected float downY;
    protected float downX;
    protected float lastY;
    protected float lastX;
    protected float lastX2;
    protected float lastY2;

    /**
     * 缩放控制矩阵
     */
    protected Matrix scaleMatrix = null;
    
    /**
     * 基准矩阵
     */
    private Matrix baseMatrix = new Matrix();

    /**
     * 剪切区域上方和左方的偏移量
     */
    private int offsetX = 0;
    /**
     * offsetX and offsetY extend the right and bottom bounds used by settleMatrix and the center
     * of the double-tap zoom. baseMatrix is the identity until setCropOffset replaces it.
     */
    private int offsetY = 0;
    
    private boolean isTouchDown = false;
    
    /**
     * 保存双击时第一次单击的时间
     */
    private long lastDownTime = 0;

    /**
     * 缩放控制对象
     */
    protected ScaleController scaleControl = null;

    /**
     * 单击后延时执行的命令对象
     */
    private Runnable tapRunnable = new Runnable() {

        @Override
        public void run() {
            // Posted 300 ms after a qualifying up; a second down within that time removes it, so a
            // double tap never also fires a single tap.
            ScaledDisplayView.this.onSingleTap();
        }
    };
    
    public ScaledDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
        scaleMatrix = new Matrix();
        scaleControl = new ScaleController();
        
        if (convertDensity) {
            TAP_THRESHOLD = DensityUtil.dpToPx(getContext(), TAP_THRESHOLD);
            convertDensity = false;
        }
	}

    @Override
    protected void onDraw(Canvas canvas) {
        /*
         * 叠加scaleMatrix
         */
        canvas.concat(scaleMatrix);
        // The parent draws after scaleMatrix is applied, so everything it draws is panned and
        // zoomed.
        super.onDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        boolean handled = false;

        /*
         * 第一层处理：缩放动画执行期间不处理触摸事件
         */
        if (!scaleControl.isAnimating()) {
            /*
             * 第二层处理：父类控制
             */
            if (super.onTouchEvent(event)) {
                handled = true;
            } else {
                /*
                 * 第三层处理：当前控制
                 */
                switch (event.getPointerCount()) {
                // Events with three or more pointers fall to the default case and are not handled.
                case 1:
                    /* 
                     * 单指平移图片，双击缩放或复原
                     */
                    if (event.getAction() ==MotionEvent.ACTION_DOWN) {
                        // isTouchDown is cleared when a second finger lands or a double tap is
                        // detected. The remaining single-finger events of that gesture are then
                        // dropped until the next down.
                        isTouchDown = true;
                    } else if (!isTouchDown) {
                        // Drops the move or up of a gesture that lost its single-finger state.
                        break;
                    }                   
                    handled = onSingleTouch(event);
                    break;
                case 2:
                    if (isTouchDown) {
                        isTouchDown=false;                        
                    }
                    handled = onMultiTouch(event);
                    break;
                default:
                    break;
                }
                if (handled) invalidate();
            }
        }

        return handled;
    }

    /**
     * 单指滑动时的处理： <br>
     * 调整图片位置，双击缩放或复原，单击后延时回调 onSingleTap()。
     * 
     * @param event
     * @return
     */
    protected boolean onSingleTouch(MotionEvent event) 
    {
        boolean handled = true;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            
            /* 
             * 前一次按下到本次按下的间隔时间（downTime），小于双击时间阀值，<br>
             * 并且，前一次和此次点的间距不大于TAP_THRESHOLD，<br>
             * 则认为是双击。
             */
            if (event.getDownTime() - lastDownTime < 300L
                    && Math.abs(lastX - event.getX(0)) < TAP_THRESHOLD
                    && Math.abs(lastY - event.getY(0)) < TAP_THRESHOLD) {
                // A double tap is a down within 300 ms of the previous recorded down and within
                // TAP_THRESHOLD of lastX and lastY, which hold the last move of the previous
                // touch. For example, downs at 1000 ms and 1250 ms, 20 px apart, match.
                handler.removeCallbacks(tapRunnable);
                onDoubleTap();
                // The rest of this touch belongs to the double tap: its up is no single tap.
                isTouchDown = false;
                break;
            } else {
                /* 按下动作启动时记录起始按下的时间*/
                lastDownTime = event.getDownTime();
            }
            /* 按下去，就需要记录当前按下的点，以备后续处理。*/
            downX = lastX = event.getX(0);
            // The down point feeds the tap test on up, and the last point feeds the pan deltas in
            // move.
            downY = lastY = event.getY(0);
            break;
            
        case MotionEvent.ACTION_UP:
            /*
             * 按下抬起间隔时间小于300毫秒，并且y，x 距离不大于TAP_THRESHOLD，<br>
             * 认为是单击。
             * 如果下一次按下在300毫秒内到来，就会在上面的 DOWN 处被清除，则不会触发这个地方的单击。
             */
            settleMatrix();
            // Every release first settles the pan. It counts as a tap only if it comes within 300
            // ms of the down and stays within TAP_THRESHOLD of the down point on both axes.
            if (event.getEventTime() - event.getDownTime() < 300L
                    && ((Math.abs(downX - event.getX(0)) < TAP_THRESHOLD))
                    && ((Math.abs(downY - event.getY(0)) < TAP_THRESHOLD))) {
                // The tap is delayed so that a following down can still turn it into a double tap.
                handler.postDelayed(tapRunnable, 300L);
            }
            break;
            
        case MotionEvent.ACTION_MOVE:
        {
            /* 调整图片位置 */
            float x0 = event.getX(0);
            // Each move adds only the change since the previous event, so the translation builds
            // up in scaleMatrix.
            float y0 = event.getY(0);
            float dX = x0 - lastX;
            float dY = y0 - lastY;
            // postTranslate works in screen pixels whatever the current zoom, so the content
            // follows the finger.
            scaleMatrix.postTranslate(dX, dY);
            lastX = x0;
            lastY = y0;
            break;
        }
        
        default:
            handled = false;
        }

        return handled;
    }

    /**
     * 双指滑动处理：调整缩放
     * 
     * @param event
     * @return
     */
    private boolean onMultiTouch(MotionEvent event) 
    {
        boolean consumed = true;

        // ACTION_MASK strips the pointer index, so a second finger going down or up matches its
        // case whichever finger it is.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

        /* 当前有一只手指按下再后又有一只手指按下 */
        case MotionEvent.ACTION_POINTER_DOWN:
            // Resetting both reference points when the second finger lands means the first move
            // gives no pan jump and a ratio of 1.
            lastX = event.getX(0);
            lastY = event.getY(0);
            lastX2 = event.getX(1);
            lastY2 = event.getY(1);
            break;
        
        /* 如果有一只手指移动位置*/
        case MotionEvent.ACTION_MOVE:
        {
            float x0 = event.getX(0);
            float y0 = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);

            /* 移动坐标 */
            float dX = ((x0 - lastX) + (x1 - lastX2)) / 2.0f;
            // Pans by the average movement of the two fingers.
            float dY = ((y0 - lastY) + (y1 - lastY2)) / 2.0f;
            scaleMatrix.postTranslate(dX, dY);
            
            /* 缩放 */
            float centerX = (x0 + x1) / 2.0f;
            float centerY = (y0 + y1) / 2.0f;
            // Ratio of the new finger distance to the previous one; fingers going from 100 px to
            // 120 px apart give 1.2.
            float r = pointDistanceRatio(x0, y0, x1, y1);
            scaleMatrix.postScale(r, r, centerX, centerY);
            
            /* 限制最大放大倍数 3倍 */
            float scaleX = getScale(scaleMatrix);
            // Caps the zoom around the same center. For example, a scale of 3.6 gives r = 3 / 3.6
            // ≈ 0.833, which brings it back to 3.0.
            if (scaleX > 3.0f) {
                r = 3.0f / scaleX;
                scaleMatrix.postScale(r, r, centerX, centerY);
            }
            lastX = x0;
            lastY = y0;
            lastX2 = x1;
            lastY2 = y1;
            break;            
        }

        // The last positions are not reset here, and isTouchDown is already false, so the finger
        // left on the screen pans nothing until a new down.
        case MotionEvent.ACTION_POINTER_UP:
            settleMatrix();
            break;

        default:
            break;
        }

        return consumed;
    }

    /**
     * 双击时的处理：已缩放则恢复基准矩阵，否则放大3倍。子类可以覆盖此方法，先处理完，再调用父类的方法。
     * 
     * @return
     */
    protected boolean onDoubleTap() 
    {
        // Exact matrix equality, so any pan away from the base counts as zoomed and a double tap
        // resets it.
        if (!scaleMatrix.equals(baseMatrix)) {
            applyMatrix(baseMatrix);               
        } else {
            Matrix zoomed = new Matrix(scaleMatrix);
            // Zooms 3x about the center of the view extended by the crop offsets.
            zoomed.postScale(3.0f, 3.0f, (getWidth() + offsetX) / 2.0f, (getHeight() + offsetY)
                    / 2.0f);
            applyMatrix(zoomed);
        }
        
        return true;
    }

    /**
     *  单击后延时回调，需要子类重写，子类可以用此方法加入自己需要的功能
     */
    protected boolean onSingleTap() {
        return false;
    }

    /**
     * 如果有越界，就将滑动修正到边界以内
     */
    private void settleMatrix() {

        /* 右 */
        int right = getWidth() + this.offsetX;
        /* 底 */
        int bottom = getHeight() + this.offsetY;

        // Maps the bounds corners through scaleMatrix followed by the inverse of baseMatrix. When
        // scaleMatrix equals baseMatrix the corners come back unchanged.
        float[] edges = new float[] { 0.0f, 0.0f, right, bottom };
        Matrix currentMatrix = new Matrix(scaleMatrix);
        Matrix baseMatrixInv = new Matrix();
        baseMatrix.invert(baseMatrixInv);
        currentMatrix.postConcat(baseMatrixInv);
        currentMatrix.mapPoints(edges);
        System.out.println("l=" + edges[0] + " t=" + edges[1] + " r=" + edges[2] + " b=" + edges[3]);        
        // If the mapped width is smaller than the bounds width, the view resets to baseMatrix. For
        // example, with an identity base and a scale of 0.8, the width is 0.8 × right, so it
        // resets.
        if (right > edges[2] - edges[0]) {
            applyMatrix(baseMatrix);
        } else {
            float tx = 0.0f;
            float ty = 0.0f;

            // Otherwise each axis shifts just enough to close a gap. A left edge at 30 gives tx =
            // -30, and a right edge 40 short of right gives tx = 40.
            if (edges[0] > 0) {
                tx = -edges[0];
            } else if (edges[2] < right) {
                tx = right - edges[2];
            }

            if (edges[1] > 0) {
                ty = -edges[1];
            } else if (edges[3] < bottom) {
                ty = bottom - edges[3];
            }

            // Starts an animation only when some shift is needed.
            if (Math.abs(tx) > 0.0f || Math.abs(ty) > 0.0f) {
                Matrix tempMatrix = new Matrix(scaleMatrix);
                tempMatrix.postTranslate(tx, ty);
                applyMatrix(tempMatrix);
            }
        }
    }

    /**
     * 移动两个点，形成的线段长度比例
     */
    private float pointDistanceRatio(float x0, float y0, float x1, float y1) {
        // Uses the previous finger positions, so it must run before lastX, lastY, lastX2 and
        // lastY2 are updated.
        double d = Math.sqrt(((lastX - lastX2) * (lastX - lastX2))
                + ((lastY - lastY2) * (lastY - lastY2)));
        double d1 = Math.sqrt(((x0 - x1) * (x0 - x1)) + ((y0 - y1) * (y0 - y1)));
        return (float) (d1 / d);
    }

    /**
     * 动画进行中直接返回true；已缩放时恢复基准矩阵，否则交给父类处理
     */
    @Override
    public boolean onBackPressed()
    {
        // Stays true while an animation runs, so back is consumed without any action.
        boolean quit = true;

        if (!scaleControl.isAnimating()) {
            if (!scaleMatrix.equals(baseMatrix)) {
                applyMatrix(baseMatrix);
            } else {
                quit = super.onBackPressed();
            }
        }
        
        return quit;
    }
    
    /**
     * 获取缩放级别
     * 
     * @return
     */
    public float getScale(Matrix matrix)
    {
        float[] values = new float[9];
        matrix.getValues(values);
        
        // Only the MSCALE_X entry is read; this equals the zoom only while the matrix holds no
        // rotation or skew.
        return values[Matrix.MSCALE_X];
    }
    
    /**
     * 设置剪切区开始偏移点
     * @param offsetX
     * @param offsetY
     */
    public void setCropOffset(int offsetX, int offsetY)
    {
        // Needs the view laid out and an edit session present. The bitmap is fitted and centered
        // into the view rectangle, shifted by the offset and clipped to the view; for example, a
        // 1080x1920 view with offset (0, 200) gives (0, 200) to (1080, 1920).
        Matrix matrix = new Matrix();
        
        /* 剪切区域大小 */
        RectF dRect = new RectF(0, 0, getWidth(), getHeight());
        /* 偏移后图片区域 */
        RectF sRect = new RectF(dRect);
        
        // A negative offset moves the area up or left, and the intersection then trims it to the
        // view.
        sRect.offset(offsetX, offsetY);
        
        /* 两个区域交叉部分（允许部分透明时，可不要相交） */
        sRect.intersect(dRect);
        
        /* 显示图片的大小 */
        EditBitmap bitmap = editEngine.getSession();
        /* 
         * 原始坐标系统到剪切坐标系统映射关系
         * 按最佳比例显示在屏幕中间
         */
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                sRect, Matrix.ScaleToFit.CENTER);
        
        // The inverse of the display matrix is applied first, so the result maps display
        // coordinates into crop coordinates.
        Matrix imageMatrix = new Matrix();
        /* 取图像矩阵的逆矩阵 */
        editEngine.getDisplayMatrix().invert(imageMatrix);
        
        /*
         *  由原始坐标转换到剪切坐标，需要先作为显示坐标到原始坐标变换
         */
        matrix.preConcat(imageMatrix);
        
        /*
         * 应用矩阵
         */
        applyMatrix(matrix);
        // The new base becomes the target for later resets and the reference for settleMatrix.
        baseMatrix = matrix;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
     }
    
    /**
     * reset the matrix back to normal state
     */
    public void resetMatrix() {
        // Animates to the identity but leaves baseMatrix unchanged, so a later settle or back
        // press can return to the base.
        applyMatrix(new Matrix());
    }
    
    /**
     * 应用图片矩阵。矩阵作为动画属性传入动画执行器中，通过回调函数
     * 接收到，并作用于控制的图像View
     * @param matrix
     */
    private void applyMatrix(Matrix matrix)
    {
        // Every matrix change goes through the controller with scaleMatrix as the current state,
        // which is why touches are ignored while isAnimating is true.
        scaleControl.animate(scaleMatrix, matrix, this);
    }
    
    /**
     * 返回缩放控制器的矩阵
     * @return
     */
    public Matrix getScaleMatrix()
    {
        return scaleMatrix;
    }

    @Override
    public void onMatrixChanged(Matrix currentMatrix) 
    {
        // postInvalidate allows this callback to arrive on any thread.
        postInvalidate();       
    }
}
