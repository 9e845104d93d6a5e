/*
 * Finger drawing view that paints textured strokes over the source image. Each touch gesture
 * builds a Path smoothed with quadratic segments. On release, the path is drawn into the mBitmap
 * cache through mCanvas with a repeating shader of the brush bitmap mThumb, and it is stored as a
 * PathEntry. setThumb changes the brush, rebuilds the cache from mThumbSrc through mMatrix, and
 * redraws every saved path with the new texture. The view size, path list, brush and source must
 * all be set before strokes are drawn.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.util.BitmapUtil;

import java.util.List;

/**
 * 素描编辑图像View
 */
public class SketchView extends View {
	
    private Path mPath;
    private float mX, mY;
    private Paint mPaint,mBitPaint;
    
    private int mWidth,mHeight;
    /**
     * The entry for the stroke in progress; it is created on down and added to mPathList on up.
     */
    private SketchPaths.PathEntry mEntry;
    
    private List<SketchPaths.PathEntry> mPathList;
    private Bitmap mThumbSrc;
    private Bitmap mBitmap;//final bitmap;
    
    private OnSketchTouchListener mListener;
    private Bitmap mThumb;
    /**
     * Gets its target bitmap in rebuildCache; strokes committed before that have no cache to land
     * in.
     */
    private Canvas mCanvas;
    
    /* BitMap原始图像 */
    private Bitmap mThumbSrcBg;
    
    /* 位图矩阵 */
    private Matrix mMatrix;

    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        mCanvas = new Canvas();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cache is made at the view's size.
        mWidth = w;
        // rebuildCache creates the cache at this size, so it must be called only after layout; a
        // zero width or height makes Bitmap.createBitmap throw.
        mHeight = h;
    }
    
    public Bitmap getmBitmap() {
        return mBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
    	// Draws the committed cache once it is built, then the in-progress stroke with the brush
    	// texture.
    	if (mBitmap != null)
    		canvas.drawBitmap(mBitmap, 0,0, mBitPaint);
    	// mPath is non-null only between down and up, so the live stroke is drawn over the cache.
    	// The shader is rebuilt from mThumb on every frame, so mThumb must already be set.
    	if (mPath!=null) {
            BitmapShader bitmapShader = new BitmapShader(mThumb, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mPaint.setShader(bitmapShader);
    		canvas.drawPath(mPath, mPaint); 
    	}
    }
    
    private void initPaint() {
        mPaint = new Paint();		
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);		
    }
    
    private void touchStart(float x, float y) {
        // mX and mY hold the last accepted point, which the next segment uses as its control
        // point.
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    
    private void touchMove(float x, float y) {
        // Moves under 4 px on both axes are skipped, so small jitter adds no segments.
        float dx = Math.abs(x - mX);
        float dy = Math.abs(mY - y);
        if (dx >= 4 || dy >= 4) {
            // Curves through the previous point and ends at the midpoint; from (0,0) to (10,0),
            // the segment ends at (5,0).
            mPath.quadTo(mX,mY, (x + mX)/2, (y + mY)/2);
            
            mX = x;
            mY = y;
        }
    };
    
    private void touchUp() {
    	// Closes the gap from the last midpoint to the last accepted point.
    	mPath.lineTo(mX, mY);
        
        /* 切换纹理填充画面 */
        BitmapShader bitmapShader = new BitmapShader(mThumb, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // The stroke is committed to the cache. Its entry keeps this same Paint object, and
        // mPathList must already be non-null for the add.
        mPaint.setShader(bitmapShader);
        /* 画到缓存位图上 */
        mCanvas.drawPath(mPath, mPaint);
        /* 记录当前路径 */
        mPathList.add(mEntry);
        
        // Clearing the path ends the stroke, so onDraw then shows only the cache.
        mPath = null;
    }
    public void setPaintWidth(float width){
    	// initPaint creates a new Paint, so strokes already saved keep their old width. Only the
    	// color is copied, and the shader is set again at the next draw.
    	int color=mPaint.getColor();
    	initPaint();
    	mPaint.setStrokeWidth(width);
    	mPaint.setColor(color);
    }
    public float getPaintWidth(){
    	return mPaint.getStrokeWidth();
    }
    public List<SketchPaths.PathEntry> getPathList() {
		return mPathList;
	}
    
    public void setPathList(List<SketchPaths.PathEntry> pathList){
    	this.mPathList=pathList;
    }
    
    /**
     * 重建缓存图像,<br>
     * 新建位图并在上面绘制原始图像。
     */
    public void rebuildCache() {
    	
    	mBitmap=Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    	// The fresh cache holds only the source image; saved strokes return only when setThumb
    	// redraws them.
    	mCanvas.setBitmap(mBitmap);
    	
        /* 在背景上绘制原图像 */
        mCanvas.drawBitmap(mThumbSrc, mMatrix, null);
        
        // Without this redraw, the screen would keep showing the old cache.
        invalidate();
    
    }
    
    /**
     * 添加素描图的触屏事件响应，在有响应后，通过此接口反馈
     */
    public interface OnSketchTouchListener {
        void onTouchPoint(float x, float y);
    }
        
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        float x = event.getX();
        float y = event.getY();
        
        /* 通知上层，有点选中此素描控件 */
        if (mListener != null) {
            // The listener gets the point of every event, including moves and ups.
            mListener.onTouchPoint(x, y);
        }
        
        switch (event.getAction()) {
        // The action is not masked, so pointer down and up events from extra fingers fall to the
        // default case and are ignored.
        case MotionEvent.ACTION_DOWN:
            // Each down starts a new path and entry that share the current mPaint.
            mPath = new Path();
            mEntry = new SketchPaths.PathEntry();
            mEntry.path = mPath;
            mEntry.paint = mPaint;
            touchStart(x, y);
            invalidate();
            break;
            
        case MotionEvent.ACTION_MOVE:
            touchMove(x, y);
            invalidate();
            break;
            
        case MotionEvent.ACTION_UP:
            touchUp();
            invalidate();
            break;
            
        default:
            break;
        }
        
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
    
    /**
     * 设置监听器
     * @param l
     */
    public void setOnTouchListener(OnSketchTouchListener l) {
        mListener = l;
    }
    
    /**
     * 设置新的笔刷。
     */
    public void setThumb(Bitmap thumb, Bitmap mask) {
        // Without an explicit brush, one is built from mThumbSrcBg, with the mask applied when one
        // is given.
        if (thumb == null) {
            if (mask == null) {
                mThumb = BitmapUtil.createThumb(mThumbSrcBg, null);
            } else {
                mThumb = BitmapUtil.createThumb(mThumbSrcBg, mask);                
            }
        } else {
            mThumb = thumb;
        }
        
        /* 需要重新制作缓存 */
        rebuildCache();

        /* 重新绘制面板上的路径，先绘纹理，再画画 */
        if (mPathList != null && mPathList.size() > 0) {
            // Each saved paint gets a new shader of the new brush, so old strokes take on the new
            // texture while keeping their own width.
            for (SketchPaths.PathEntry entry : mPathList) {
                BitmapShader bitmapShader = new BitmapShader(mThumb, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                entry.paint.setShader(bitmapShader);
                mCanvas.drawPath(entry.path, entry.paint);
            }
            invalidate();
        }
    }
}
