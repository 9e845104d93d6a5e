/*
 * Hosts a FilterSurface inside a RelativeLayout and keeps it sized and placed to match the
 * displayed image. Image bytes, bitmaps, URIs and camera frames go to the surface, and
 * updateSurfaceLayout then recomputes the surface's margins and size from the image size, its
 * rotation and this view's size. Filter and effect setters forward to the surface and request a
 * redraw. The layout request is posted to the view's handler, so the surface resizes on a later
 * turn of the message loop.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;

import com.melnetor.util.BitmapUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.StreamUtil;

public class FilterView extends RelativeLayout {

    private Context context = null;

    protected FilterSurface surface = null;

    /**
     * Size of the last camera frame, kept so that a relayout happens only when a new frame's size
     * differs.
     */
    private int frameWidth = 0;
    private byte[] frameBytes = null;

    private int frameHeight = 0;

    private boolean scaleToFit = false;

    public FilterView(final Context context) {
        super(context);

        this.context = context;

        initSurface();
    }

    public FilterView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initSurface();
    }

    private OnPreviewDisplayRectDoneListener rectListener;

    public void setPreviewDisplayRectDoneListener(final OnPreviewDisplayRectDoneListener l)
    {
        rectListener = l;
    }

    public interface OnPreviewDisplayRectDoneListener
    {
        public void onPreviewDisplayRectDone(final RectF viewRect);
    }

    private void initSurface()
    {
        surface = new FilterSurface(context);
        // The surface starts at zero size; updateSurfaceLayout sets its real margins and size once
        // both the image and view sizes are known.
        final LayoutParams params=new LayoutParams(0,0);
        addView(surface, params);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        updateSurfaceLayout();
    }

    public void setScaleToFit(final boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    private void updateSurfaceLayout()
    {
        int frameWidth = surface.getImageWidth();
        int frameHeight = surface.getImageHeight();
        // Returns early until both the image and this view have non-zero sizes; onSizeChanged and
        // setImage call again later.
        if( frameWidth == 0 || frameHeight== 0 )
        	return;

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        if( viewWidth == 0 || viewHeight == 0 )
        	return;

        // Together with the swapped constructor arguments below, the rect ends up matching the
        // image as displayed. At rotation 0 or 180, a 1440x1080 image gives a rect 1440 wide and
        // 1080 high; at 90 or 270 it gives one 1080 wide and 1440 high. From here on, frameHeight
        // holds the displayed width and frameWidth the displayed height.
        if( surface.getImageRotation() % 180 == 0)
        {
            int tempWidth = frameWidth;
            frameWidth = frameHeight;
            frameHeight = tempWidth;
        }

        final RectF frameRect = new RectF(0, 0, frameHeight, frameWidth);
        // scaleToFit applies only to portrait or square displayed images; all others are centered
        // in the else branch.
        if( scaleToFit && frameHeight <= frameWidth )
        {
            // Fill the view width and put the remaining height above or below the image
        	int extra = viewHeight - viewWidth * frameWidth / frameHeight;
            // extra is the view height left after scaling the image to the view width, in integer
            // math: a 1080x1920 view and a 1080x1440 displayed image give 1920 - 1440 = 480. Below
            // 46 dp the image is pinned to the top, otherwise to the bottom. A negative extra,
            // from an image taller than the view, also pins to the top, with a rect taller than
            // the view.
            if( extra < DensityUtil.dpToPx(context, 46) )
            	frameRect.set(0, 0, viewWidth, viewHeight - extra);
            else
            	frameRect.set(0, extra, viewWidth, viewHeight);
            
		    // Square images move up by a sixth of the view width, e.g. 180 px in a 1080 px wide
		    // view.
		    if(frameHeight==frameWidth){
	        	frameRect.offset(0, -viewWidth/6);
	        }

            // The listener hears of the rect only in this scaleToFit branch.
            if( rectListener != null )
            	rectListener.onPreviewDisplayRectDone(frameRect);
        }
        else
        {
	        final RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
	        final Matrix matrix = new Matrix();
	        // CENTER keeps the aspect ratio and centers the image, leaving bars on the shorter
	        // side.
	        matrix.setRectToRect(frameRect, viewRect, Matrix.ScaleToFit.CENTER);
	        matrix.mapRect(frameRect);
        }

        RelativeLayout.LayoutParams viewLayout = (RelativeLayout.LayoutParams)surface.getLayoutParams();
        viewLayout.leftMargin = (int)frameRect.left;
        viewLayout.topMargin = (int)frameRect.top;
        viewLayout.width = (int)frameRect.width();
        viewLayout.height = (int)frameRect.height();

        // requestLayout is posted rather than called directly, so it runs after the current
        // onSizeChanged or setImage call has returned.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                surface.requestLayout();
            }
        });
    }

    public boolean loadImage(Uri uri){

    	final String  mimeType;
    	// URIs starting with "file" get their type from the path's extension; all others get it
    	// from the content resolver.
    	if( uri.toString().startsWith("file") ){
    		final String  encodedPath = uri.getEncodedPath();
    		final String extension = MimeTypeMap.getFileExtensionFromUrl(encodedPath);
    		mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }else
        {
            mimeType = this.getContext().getContentResolver().getType(uri);
        }
        byte[] buff = null;
        // JPEG content is passed on as it is. Any other type is decoded within 1024x1024 and
        // re-encoded as JPEG, so the surface is given JPEG bytes in both cases.
        if( "image/jpeg".equalsIgnoreCase(mimeType) )
        {
        	buff = StreamUtil.readImageBytes(context, uri);
        }else
        {
            final Bitmap	bmp = BitmapUtil.decodeUri(uri, this.getContext(), 1024, 1024);
            buff = BitmapUtil.compress( bmp, Bitmap.CompressFormat.JPEG);
        }

    	boolean	bmpOK = false;
		// When no bytes were obtained, returns false without touching the surface.
		if( buff != null )
		{
			bmpOK = true;
			setImage(buff);
		}
    	
    	return bmpOK;
    }

    public void setImage(byte[] imageByte)
    {
        surface.setImage(imageByte);
        updateSurfaceLayout();

        surface.requestRender();
    }

    public void setImage(Bitmap bitmap)
    {
    	setImage(BitmapUtil.compress(bitmap, Bitmap.CompressFormat.JPEG));
    }

    public void setImage(final byte[] imageBytes, final int width, final int height)
    {
        surface.setImage(imageBytes, width, height);
        frameBytes = imageBytes;

        // Unlike setImage(byte[]), which relayouts on every call, this path relayouts only when
        // the frame size changes.
        if( width != frameWidth || height != frameHeight )
        {
            frameWidth = width;
            frameHeight = height;

            updateSurfaceLayout();
        }

        surface.requestRender();
    }

    public void setRotation(int imageRotation, boolean mirror) {

        surface.setRotation(imageRotation, mirror);
    }

    /** The last camera frame handed to setImage(byte[], int, int). */
    public byte[] getFrameBytes()
    {
        return frameBytes;
    }

    public int getImageRotation()
    {
    	return surface.getImageRotation();
    }

    public int getImageWidth()
    {
    	return surface.getImageWidth();
    }
    
    public int getImageHeight()
    {
    	return surface.getImageHeight();
    }

    public void setCorection(int degrees)
    {
        surface.setCorection(degrees);
    }

    public void setFilter(final Filter filter)
    {
        surface.setFilter(filter, 0);
        surface.requestRender();
    }

    public void setFilter(final Filter filter, final int rotation)
    {
        surface.setFilter(filter, rotation);
        surface.requestRender();
    }

    public Filter getFilter()
    {
    	return surface.getFilter();
    }

    public void setStrength(float strength)
    {
        surface.setStrength(strength);

        surface.requestRender();
    }

    public float getStrength()
    {
    	return surface.getStrength();
    }

    public void setVignette(final float strength)
    {
        surface.setVignette(strength);

        surface.requestRender();
    }
    
    public float getVignette()
    {
    	return surface.getVignette();
    }

    public void setBlur(final float strength)
    {
        surface.setBlur(strength);

        surface.requestRender();
    }
    
    public float getBlur()
    {
        return surface.getBlur();
    }

    public void setBrightness(float brightness)
    {
        surface.setBrightness(brightness);

        surface.requestRender();
    }

    public float getBrightness()
    {
    	return surface.getBrightness();
    }

    public void setBeauty(float beauty)
    {
        surface.setBeauty(beauty);

        surface.requestRender();
    }

    public boolean isMirrored()
    {
    	return surface.isMirrored();
    }

    public float getBeauty()
    {
        return surface.getBeauty();
    }

    public void setWarterMark(Bitmap bmp)
    {
        surface.setWarterMark(bmp);
    }

    public void pause() {

    	surface.onPause();
    }

    public void resume() {

    	surface.onResume();
    }

    public void drawBitmap(Bitmap bmp)
    {
        surface.renderBitmapSync(bmp);
    }

    public Point saveBitmapToFile(String file, Bitmap watermark)
    {
        // Delegates to processImage with null frame data.
        return saveFrameToFile(null, file, watermark);
    }

    public Point saveFrameToFile(byte[] frameData, String file, Bitmap watermark)
    {
        return surface.processImage(frameData, file, watermark);
    }

    public boolean isDirty() {

    	return surface.isDirty();
	}
}
