/*
 * Draws draggable eye and mouth markers over the scaled image and lets the user move them to
 * correct the face layout. Marker positions are the centres of the face's eye and mouth
 * rectangles, mapped into view space through the engine's display matrix followed by scaleMatrix
 * and held in pointCoords. A drag moves a point in view space; on release the points are mapped
 * back through the inverse matrix, the rectangles are shifted to match and clamped to the image,
 * the face rectangle is rebuilt from the new centres, and the listener is notified. The face
 * object being edited is the session's faces[0], so the changes land in the session directly.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;
import com.ixtanex.hz.selfportrait.makeup.FaceLayoutBuilder;
import com.ixtanex.hz.selfportrait.makeup.widget.MagnifierView;

public class FacePointDisplayView extends ScaledDisplayView {
    /**
     * Marker bitmaps are decoded lazily by loadMarkerResources, only for the kinds enabled at that
     * moment; drawing and hit tests use their size to centre each marker on its point.
     */
    private Bitmap eyeBitmap = null;
    private Bitmap mouthBitmap = null;
    private DetectionResult faceInfo = null;
    protected boolean eyesEnabled = false;
    protected boolean mouthEnabled = false;
    protected boolean pointsVisible = false;
    /**
     * Image-to-view matrix from the last computePointCoords; applyPointMove inverts it, so a draw
     * with markers visible must happen before any drag can end.
     */
    private Matrix pointMatrix = null;
    /**
     * Entries 0–1, 2–3 and 4–5 hold the left eye, right eye and mouth centres as x,y pairs;
     * mapPoints transforms the whole array.
     */
    private float[] pointCoords = new float[16 * 16];
    
    /**
     * At most one drag flag is true at a time; while any is set, drawPoints does not recompute
     * pointCoords, so the dragged position is not overwritten by the stored rectangles.
     */
    private boolean draggingLeftEye = false;
    private boolean draggingRightEye = false;
    private boolean draggingMouth = false;
    protected MagnifierView magnifier = null;
    private OnFacePointChangeListener changeListener = null;
    public interface OnFacePointChangeListener {
        void onFacePointChanged(DetectionResult faceInfo);
    }
    public FacePointDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setOnFacePointChangeListener(OnFacePointChangeListener l) {
        changeListener = l;
    }
    
    public void setAllEnabled(boolean enabled) {
        setEyesAndMouthEnabled(enabled, enabled);
    }

    public void setEyesAndMouthEnabled(boolean eyesEnabled,
            boolean mouthEnabled) {
        this.eyesEnabled = eyesEnabled;
        this.mouthEnabled = mouthEnabled;
        setPointsVisible(eyesEnabled || mouthEnabled);
    }
    
    public void setPointsVisible(boolean visible) {
        // Resources and face info are prepared before pointsVisible becomes true, because onDraw
        // uses the magnifier and drawPoints uses faceInfo as soon as it is.
        if (visible) {
            loadMarkerResources();
            ensureFaceInfo();
        }
        pointsVisible = visible;
        postInvalidate();
    }
    
    private void loadMarkerResources() {
        if (eyesEnabled && eyeBitmap == null) {
            eyeBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.posting_eye);
        }

        if (mouthEnabled && mouthBitmap == null) {
            mouthBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.posting_mouth);
        }
        
        if (magnifier == null) {
            magnifier = new MagnifierView(getContext());
            magnifier.setDisplayView(this);
            magnifier.onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    private void ensureFaceInfo() {
        // faceInfo is resolved once and kept. With no detected faces, a layout built from the
        // image width and height is stored back into the session, so later session readers see
        // that face too.
        if (faceInfo == null) {
            EditBitmap session = editEngine.getSession();
            DetectionResult[] faces = session.getFaces();
            if (faces == null || faces.length < 1) {
                faces = new DetectionResult[] { FaceLayoutBuilder.fromSize(
                        session.getWidth(), session.getHeight()) };
                session.setFaces(faces);
            }
            faceInfo = faces[0];
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        // The save and restore around super.onDraw stop any canvas transform applied there from
        // reaching the markers, whose coordinates pointMatrix has already mapped into view space.
        canvas.save();
        super.onDraw(canvas);
        canvas.restore();
        if (pointsVisible) {
            drawPoints(canvas);
            magnifier.drawMagnifier(canvas);
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(magnifier != null) {
            magnifier.onSizeChanged(w, h, oldw, oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void drawPoints(Canvas canvas) {
        if (faceInfo != null) {
            if (!draggingLeftEye && !draggingRightEye && !draggingMouth) {
                computePointCoords();
            }

            if (eyesEnabled) {
                float halfWidth = eyeBitmap.getWidth() / 2.0f;
                float halfHeight = eyeBitmap.getHeight() / 2.0f;
                canvas.drawBitmap(eyeBitmap, pointCoords[0] - halfWidth,
                        pointCoords[1] - halfHeight, null);
                canvas.drawBitmap(eyeBitmap, pointCoords[2] - halfWidth,
                        pointCoords[3] - halfHeight, null);
            }

            if (mouthEnabled) {
                float halfWidth = mouthBitmap.getWidth() / 2.0f;
                float halfHeight = mouthBitmap.getHeight() / 2.0f;
                canvas.drawBitmap(mouthBitmap, pointCoords[4] - halfWidth,
                        pointCoords[5] - halfHeight, null);
            }
        }
    }
    
    private void computePointCoords() {
        // A fresh copy of the display matrix is followed by scaleMatrix: an engine scale of 0.5
        // then a view scale of 2 maps an eye centre at (120, 80) to (60, 40) and back to (120,
        // 80).
        pointMatrix = new Matrix(editEngine.getDisplayMatrix());
        pointMatrix.postConcat(scaleMatrix);

        pointCoords[0] = faceInfo.leftEyeRect.exactCenterX();
        pointCoords[1] = faceInfo.leftEyeRect.exactCenterY();
        pointCoords[2] = faceInfo.rightEyeRect.exactCenterX();
        pointCoords[3] = faceInfo.rightEyeRect.exactCenterY();
        pointCoords[4] = faceInfo.mouthRect.exactCenterX();
        pointCoords[5] = faceInfo.mouthRect.exactCenterY();
        
        pointMatrix.mapPoints(pointCoords);
    }
    
    private void applyPointMove() {
        // The inverse maps the view points back to image space, and each rectangle is shifted by
        // the gap between that point and its current centre, truncated to int. With a plain 2x
        // matrix, a left eye dragged to view (220, 160) maps to (110, 80), so a rectangle centred
        // at (100, 80) moves by (10, 0); rectangles that were not dragged map back to their own
        // centre, give or take rounding.
        Matrix inverse = new Matrix();
        pointMatrix.invert(inverse);
        inverse.mapPoints(pointCoords);
        int offsetX = (int) (pointCoords[0] - faceInfo.leftEyeRect
                .exactCenterX());
        int offsetY = (int) (pointCoords[1] - faceInfo.leftEyeRect
                .exactCenterY());
        faceInfo.leftEyeRect.offset(offsetX, offsetY);

        offsetX = (int) (pointCoords[2] - faceInfo.rightEyeRect.exactCenterX());
        offsetY = (int) (pointCoords[3] - faceInfo.rightEyeRect.exactCenterY());
        faceInfo.rightEyeRect.offset(offsetX, offsetY);

        offsetX = (int) (pointCoords[4] - faceInfo.mouthRect.exactCenterX());
        offsetY = (int) (pointCoords[5] - faceInfo.mouthRect.exactCenterY());
        faceInfo.mouthRect.offset(offsetX, offsetY);
        // The face rectangle is rebuilt from the integer centres of the moved rectangles, and
        // hasFace becomes true even when faceInfo was the layout made from the image size.
        DetectionResult layout = FaceLayoutBuilder.fromCenters(
                faceInfo.leftEyeRect.centerX(), faceInfo.leftEyeRect.centerY(),
                faceInfo.rightEyeRect.centerX(),
                faceInfo.rightEyeRect.centerY(), faceInfo.mouthRect.centerX(),
                faceInfo.mouthRect.centerY());
        faceInfo.faceRect = layout.faceRect;
        faceInfo.hasFace = true;
    }
    
    private void refreshFaceRects() {
        // Clamping runs before the eye order check, so the swap compares the clamped positions.
        clampRectToView(faceInfo.leftEyeRect);
        clampRectToView(faceInfo.rightEyeRect);
        clampRectToView(faceInfo.mouthRect);
        orderEyeRects(faceInfo);
    }
    private void clampRectToView(Rect rect) {
        int offsetX = 0;
        int offsetY = 0;

        // Bounds are the session image size: a centre outside [0, width] × [0, height] is moved
        // onto the nearest edge while the rectangle keeps its size. For width 400, a centre x of
        // 430 gives offsetX -30 and a centre x of -12 gives 12.
        int width = editEngine.getSession().getWidth();
        int height = editEngine.getSession().getHeight();
        int x = rect.centerX();
        int y = rect.centerY();
        if (x < 0) {
            offsetX = -x;
        } else if (x > width) {
            offsetX = width - x;
        }

        if (y < 0) {
            offsetY = -y;
        } else if (y > height) {
            offsetY = height - y;
        }
        rect.offset(offsetX, offsetY);
    }
    // Swap the eye rects so that the left eye rect has the smaller x
    private void orderEyeRects(DetectionResult face) {
        if (face.leftEyeRect.centerX() > face.rightEyeRect.centerX()) {
            Rect tmp = face.leftEyeRect;
            face.leftEyeRect = face.rightEyeRect;
            face.rightEyeRect = tmp;
        }
    }
    
    @Override
    protected boolean onSingleTouch(MotionEvent event) {
        if (pointsVisible) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean dragging = false;
                // Hit tests run left eye, right eye, then mouth, so where markers overlap the
                // first match wins; they test the marker bitmap bounds around the pointCoords from
                // the last draw.
                if (hitTestLeftEye(event.getX(0), event.getY(0))) {
                    magnifier.setCircleResource(eyeBitmap);
                    dragging = draggingLeftEye = true;

                } else if (hitTestRightEye(event.getX(0), event.getY(0))) {
                    magnifier.setCircleResource(eyeBitmap);
                    dragging = draggingRightEye = true;

                } else if (hitTestMouth(event.getX(0), event.getY(0))) {
                    magnifier.setCircleResource(mouthBitmap);
                    dragging = draggingMouth = true;
                }

                if (dragging) {
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                    // pointsVisible is false only for the duration of the magnifier's updateTouch
                    // call, so anything it draws or checks during that call sees the markers
                    // hidden.
                    pointsVisible = false;
                    magnifier.updateTouch(event);
                    pointsVisible = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger position becomes the marker point directly in view space; it is
                // converted to image space only on ACTION_UP.
                if (draggingLeftEye) {
                    pointCoords[0] = event.getX(0);
                    pointCoords[1] = event.getY(0);

                } else if (draggingRightEye) {
                    pointCoords[2] = event.getX(0);
                    pointCoords[3] = event.getY(0);

                } else if (draggingMouth) {
                    pointCoords[4] = event.getX(0);
                    pointCoords[5] = event.getY(0);

                } else {
                    break;
                }
                lastX = event.getX(0);
                lastY = event.getY(0);
                magnifier.updateTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
                // An UP without an active drag breaks out and goes to super.onSingleTouch. The
                // drag flag is cleared before applyPointMove, so the next draw recomputes
                // pointCoords from the updated rectangles.
                if (draggingLeftEye) {
                    draggingLeftEye = false;
                } else if (draggingRightEye) {
                    draggingRightEye = false;
                } else if (draggingMouth) {
                    draggingMouth = false;
                } else {
                    break;
                }
                // map the dragged points back into image coordinates
                applyPointMove();
                // keep the rects inside the image bounds
                refreshFaceRects();
                magnifier.updateTouch(event);
                if(changeListener != null) {
                    changeListener.onFacePointChanged(faceInfo);
                }
                return true;
            }
        }        
        return super.onSingleTouch(event);
    }
    
    @Override
    protected boolean onSingleTap() {
        // A single tap toggles the markers only when at least one kind of marker is enabled, but
        // it is always consumed.
        if (eyesEnabled || mouthEnabled) {
            setPointsVisible(!pointsVisible);
        }
        return true;
    }


    private boolean hitTestLeftEye(float x, float y) {
        // Each hit test returns false while its marker kind is disabled, and the check comes
        // first, so a bitmap that was never loaded is not read.
        return eyesEnabled ? new RectF(pointCoords[0] - eyeBitmap.getWidth()
                / 2.0f, pointCoords[1] - eyeBitmap.getHeight() / 2.0f,
                pointCoords[0] + eyeBitmap.getWidth() / 2.0f, pointCoords[1]
                        + eyeBitmap.getHeight() / 2.0f).contains(x, y) : false;
    }

    private boolean hitTestRightEye(float x, float y) {
        return !eyesEnabled ? false : new RectF(pointCoords[2]
                - eyeBitmap.getWidth() / 2.0f, pointCoords[3]
                - eyeBitmap.getHeight() / 2.0f, pointCoords[2]
                + eyeBitmap.getWidth() / 2.0f, pointCoords[3]
                + eyeBitmap.getHeight() / 2.0f).contains(x, y);
    }

    private boolean hitTestMouth(float x, float y) {
        return !mouthEnabled ? false : new RectF(pointCoords[4]
                - mouthBitmap.getWidth() / 2.0f, pointCoords[5]
                - mouthBitmap.getHeight() / 2.0f, pointCoords[4]
                + mouthBitmap.getWidth() / 2.0f, pointCoords[5]
                + mouthBitmap.getHeight() / 2.0f).contains(x, y);
    }

}
