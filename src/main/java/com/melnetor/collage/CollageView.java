/*
 * View that draws tile bitmaps in a rows by cols grid. The cell size is taken from the first tile,
 * and white grid lines and a bottom-right watermark are optional. Drawing happens in content
 * coordinates, cols*cellWidth by rows*cellHeight, mapped into the view by cellMatrix, which fits
 * and centres the content with a 5 dp top and bottom margin and is rebuilt on the first draw after
 * the template or images change. A tap is mapped back through the inverse matrix to a cell index;
 * tapping the selected cell again notifies the click listener. The selected cell gets a retake
 * frame drawn in view coordinates. saveToFile renders the same content at full size without the
 * matrix.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.util.DensityUtil;
import com.melnetor.util.MediaStoreUtil;

/**
 * 拼图渲染和管理视图
 * 关键数据成员：
 *  collage  当前拼图样式配置
 *  tiles 图片
 *  cellMatrix 原始坐标下各区域的空间变换矩阵
 *  showGrid 是否绘制网格
 */
public class CollageView extends View {
    /** 源拼图样式配置 */
    private CollageTemplate collage = null;

    /** 拼图各区域的图片 */
    private Bitmap[] tiles = null;

    /** 坐标变换矩阵，控制内容在View中绘制时的大小和居中等 */
    private Matrix cellMatrix = null;

    /** 是否显示网格 */
    private boolean showGrid = false;
    /** 网格绘制Paint */
    private Paint gridPaint = null;

    /** 选中索引。即正在做操作的索引。 -1 表示未选中或操作完成 */
    private int selectedIndex = -1;
    /** 选中索引图片罩 */
    private Paint maskPaint = null;
    /** 重拍图标 */
    private Bitmap retakeIcon = null;

    /** 水印绘制Paint */
    private Paint watermarkPaint = null;
    /** 水印Bitmap */
    private Bitmap watermark = null;

    /** 文字绘制Paint */
    private Paint textPaint = null;
    private String retakeText = null;

    /** 拼图块的宽与高 */
    private int cellWidth = 0, cellHeight = 0;
    private int rows = 0;
    private int cols = 0;

    private float[] touchPoint = new float[2];
    private float downX = 0, downY = 0;

    public CollageView(Context context) {
        super(context);

        init();
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
    }

    /**
     * 设置拼图样式配置
     * @param collage
     */
    public void setCollage(CollageTemplate collage) {
        this.collage = collage;
        // The content size may change, so the matrix is dropped and rebuilt at the next draw.
        cellMatrix = null;

        this.rows = this.collage.getRowCount();
        this.cols = this.collage.getColCount();

        postInvalidate();
    }

    /**
     * 获取当前拼图配置数据
     */
    public CollageTemplate getCollage() {
        return collage;
    }

    /**
     * 设置拼图各区域中的图片列表
     * @param tiles
     */
    public void setImages(Bitmap[] tiles) {
        this.tiles = tiles;
        cellMatrix = null;

        // Every tile is drawn at the first tile's size, so tiles[0] must be non-null and the array
        // must hold at least rows*cols entries.
        cellWidth = this.tiles[0].getWidth();
        cellHeight = this.tiles[0].getHeight();

        postInvalidate();
    }

    /**
     * 设置是否绘制网格线
     * @param show
     */
    public void setShowGrid(boolean show) {
        showGrid = show;
        postInvalidate();
    }

    /**
     * 网格是否绘制
     */
    public boolean isShowGrid() {
        return showGrid;
    }

    /**
     * 设置水印|画框图标
     * @param watermark
     */
    public void setWarterMark(Bitmap watermark) {
        if(watermark != this.watermark) {
            this.watermark = watermark;
            postInvalidate();
        }
    }

    /**
     * 更新渲染矩阵
     * 将内容按比例缩放并居中到View中（上下各留出边距）
     */
    private void updateMatrix() {
        // Before layout the width is 0 and cellMatrix stays null, so a later draw tries again.
        if (getWidth() == 0) {
            return;
        }

        //View绘制坐标
        int thumbMargin = DensityUtil.dpToPx(getContext(), 5);
        RectF dstRect = new RectF(0, thumbMargin, getWidth(), getHeight() - thumbMargin);
        //内容坐标
        RectF srcRect = getContentRect();

        cellMatrix = new Matrix();
        // CENTER keeps the aspect ratio. Example: 600x400 content into a 300x290 area uses scale
        // min(0.5, 0.725) = 0.5, giving 300x200 with 45 px left above and below inside the area.
        cellMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
    }

    /**
     * 获取拼图内容坐标系描述
     */
    private RectF getContentRect() {
        return new RectF(0, 0, cols * cellWidth, rows * cellHeight);
    }

    /**
     * 绘制拼图
     * @param canvas
     */
    private void drawCells(Canvas canvas) {
        for (int i = 0; i < rows; i ++) {
            for (int j = 0; j < cols; j ++) {
                // Tiles are stored row by row, so the tile at row i, column j is at i*cols+j. A
                // null tile leaves its cell blank.
                Bitmap img = tiles[i * cols + j];
                int top = i * cellHeight;
                int left = j * cellWidth;
                if (img != null) {
                    Rect dstRect = new Rect(left, top, (left + cellWidth), top + cellHeight);
                    // A null source rect stretches the whole bitmap into the cell.
                    canvas.drawBitmap(img, null, dstRect, null);
                }
            }
        }

        if (showGrid) {
            drawGrid(canvas);
        }
    }

    /**
     * 绘制网格线
     * @param canvas
     */
    private void drawGrid(Canvas canvas) {
        int contentW = cols * cellWidth;
        int contentH = rows * cellHeight;

        //根据网格大小，取宽的1/64作为网格线宽度
        int gridLineWidth = cellWidth / 64;

        //偶数处理
        if (gridLineWidth % 2 == 0) {
            // Forces an odd width so the line can straddle a pixel centre: a cellWidth of 640
            // gives 10, raised to 11, and any cellWidth under 64 gives 0, raised to 1.
            gridLineWidth++;
        }

        // The paint is created only once, so its stroke width is the one computed on the first
        // grid draw.
        if (gridPaint == null) {
            gridPaint = new Paint();
            gridPaint.setColor(Color.WHITE);
            gridPaint.setStrokeWidth(gridLineWidth);
        }

        //闭合边框，水平分隔线，望外调整一个gridLineWidth/2的距离
        for (int i = 0; i <= rows; i++) {
            int y = i * cellHeight;
            if (i == 0) {
                // The outer lines are moved inward by half a stroke so they stay inside the
                // content; with width 11 the offset is 5.
                canvas.drawLine(0, gridLineWidth / 2, contentW, gridLineWidth / 2, gridPaint);
            } else if (i == rows) {
                canvas.drawLine(0, y - gridLineWidth / 2, contentW, y - gridLineWidth / 2, gridPaint);
            } else {
                canvas.drawLine(0, y, contentW, y, gridPaint);
            }
        }

        //闭合边框，垂直分隔线，望外调整一个gridLineWidth/2的距离
        for (int i = 0; i <= cols; i++) {
            int x = i * cellWidth;
            if (i == 0) {
                canvas.drawLine(gridLineWidth / 2, 0, gridLineWidth / 2, contentH, gridPaint);
            } else if (i == cols) {
                canvas.drawLine(x - gridLineWidth / 2, 0, x - gridLineWidth / 2, contentH, gridPaint);
            } else {
                canvas.drawLine(x, 0, x, contentH, gridPaint);
            }
        }
    }

    /**
     * 绘制水印
     * @param canvas
     */
    private void drawWatermark(Canvas canvas, Bitmap watermark) {
        int contentW = cols * cellWidth;
        int contentH = rows * cellHeight;

        //计算水印图绘制区域
        //水印高度取 (2*内容宽 + 内容高) / 40，宽度按图片比例计算
        int shorter = (contentW * 2 + contentH) / 40;
        // Example: 600x400 content gives shorter = (1200 + 400) / 40 = 40. A 200x100 watermark
        // then becomes 80x40 with margin 12, placed at left 508 and top 348.
        int wmbWidth = watermark.getWidth() * shorter / watermark.getHeight();
        int wmbHeight = shorter;
        int margin = (wmbWidth + wmbHeight) / 10;
        int left = contentW - wmbWidth - margin;
        int top = contentH - wmbHeight - margin;
        Rect rect = new Rect(left, top, left + wmbWidth, top + wmbHeight);

        if (watermarkPaint == null) {
            watermarkPaint = new Paint();
            watermarkPaint.setAntiAlias(true);
        }
        //消除锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(watermark, null, rect, watermarkPaint);
    }

    /**
     * 保存当前拼图
     * @param filename
     */
    public void saveToFile(String filename, Bitmap watermark) {
        // The bitmap matches the content size, so the collage is saved at full tile resolution,
        // without the view's scaling or the retake overlay.
        Bitmap bitmap = Bitmap.createBitmap(cellWidth * cols, cellHeight * rows, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawCells(canvas);
        if (watermark != null) {
            drawWatermark(canvas, watermark);
        }

        MediaStoreUtil.saveBitmap(filename, bitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until both setCollage and setImages have been called.
        if (collage == null || tiles == null) {
            return;
        }

        if (cellMatrix == null) {
            updateMatrix();
        }

        // save and restore confine the matrix to the content. The retake overlay is drawn after
        // restore in view pixels, so its dp sizes stay fixed on screen.
        canvas.save();
        canvas.concat(cellMatrix);

        //绘制拼图
        drawCells(canvas);

        if (watermark != null) {
            drawWatermark(canvas, watermark);
        }
        canvas.restore();

        if (selectedIndex > -1) {
            drawRetakeOverlay(canvas, selectedIndex);
        }
    }

    /**
     * 绘制重拍标识
     * @param canvas
     * @param index
     */
    private void drawRetakeOverlay(Canvas canvas, int index) {
        RectF contentRect = getContentRect();
        // The content rect is mapped into view coordinates so the overlay can find the selected
        // cell's on-screen position.
        cellMatrix.mapRect(contentRect);//坐标变换

        int row = index / cols;
        int col = index % cols;

        float cellWidth = contentRect.width() / cols;
        float cellHeight = contentRect.height() / rows;
        int strokeWidth = DensityUtil.dpToPx(getContext(), 3);
        int barHeight = DensityUtil.dpToPx(getContext(), 40);

        // Inset by half a stroke so the whole frame lies inside the cell.
        float left = contentRect.left + col * cellWidth + strokeWidth / 2;
        float top = contentRect.top + row * cellHeight + strokeWidth / 2;
        float right = left + cellWidth - strokeWidth;
        float bottom = top + cellHeight - strokeWidth;

        //绘制外围边框
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setStrokeWidth(strokeWidth);
            maskPaint.setColor(0xC8F66481);
        }
        //绘制重拍文字
        if (textPaint == null) {
            int fontSize = DensityUtil.dpToPx(getContext(), 16);
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(fontSize);
        }

        maskPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, right, bottom, maskPaint);
        maskPaint.setStyle(Paint.Style.FILL);
        // A filled bar 40 dp high along the bottom of the frame holds the icon and label.
        canvas.drawRect(left, bottom - barHeight, right, bottom, maskPaint);

        if (retakeText == null) {
           retakeText = getContext().getString(R.string.collage_cell_retake);
        }
        Rect rect = new Rect();
        textPaint.getTextBounds(retakeText, 0, retakeText.length(), rect);

        // The icon starts left of the cell centre by two thirds of its width plus half the label
        // width, with the label right after it. The bar's vertical middle sets the icon top and
        // the text baseline.
        float iconLeft = left + cellWidth / 2 - retakeIcon.getWidth() / 3 * 2 - rect.width() / 2;
        float iconTop = bottom - barHeight / 2 - retakeIcon.getHeight() / 2;
        canvas.drawBitmap(retakeIcon, iconLeft, iconTop, null);

        canvas.drawText(retakeText, iconLeft + retakeIcon.getWidth(),  bottom - barHeight / 2 + rect.height() / 2, textPaint);
    }

    public void setSelectedIndex(int index) {
        // A first tap on a cell only selects it; a second tap on the same cell fires onCellClick.
        if (this.selectedIndex == index && index > -1 && clickListener != null) {
            clickListener.onCellClick(this, index);
        }
        this.selectedIndex = index;

        // drawRetakeOverlay uses this icon, so it must be decoded before any cell is selected.
        if (retakeIcon == null) {
            retakeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.collage_btn_retake);
        }

        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch gestures are ignored.
        if  (event.getPointerCount() > 1) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
            {
                if (cellMatrix != null) {
                    // A tap counts only if the finger lifts within 20 dp of where it went down on
                    // both axes; larger moves leave the selection unchanged.
                    int touchSlop = DensityUtil.dpToPx(getContext(), 20);
                    float distX = Math.abs(downX - event.getX());
                    float distY = Math.abs(downY - event.getY());
                    if (distX < touchSlop && distY < touchSlop) {
                        touchPoint[0] = event.getX();
                        touchPoint[1] = event.getY();

                        Matrix matrix = new Matrix();
                        // The inverse maps the view point back to content coordinates. With scale
                        // 0.5 and a 50 px top offset, a tap at (150, 150) maps to (300, 200).
                        cellMatrix.invert(matrix);
                        matrix.mapPoints(touchPoint);

                        int x = (int) touchPoint[0];
                        int y = (int) touchPoint[1];
                        // Negative values are rejected before dividing, because integer division
                        // truncates toward zero: -10 / 200 would give 0 and select the first cell.
                        if (x >= 0 && y >= 0) {
                            int col = x / cellWidth;
                            int row = y / cellHeight;
                            if (col < cols && row < rows) {
                                setSelectedIndex(row * cols + col);
                            } else {
                                // Taps beyond the content clear the selection.
                                setSelectedIndex(-1);
                            }
                        } else {
                            setSelectedIndex(-1);
                        }
                    }
                }
            }
            break;
        }

        // Consuming every single-pointer event keeps the view receiving the UP that follows a
        // DOWN.
        return true;
    }



    /**
     * 定义委托，用户拍照
     */
    public interface OnCollageClickListener {
        public void onCellClick(CollageView collage, int position);
    }

    private OnCollageClickListener clickListener = null;
    public void setOnCollageClickListener(OnCollageClickListener listener) {
        clickListener = listener;
    }
}
