/*
 * Runs an image or camera frame through a chain of GL passes and keeps the result for display or
 * readback. Input is either a decoded image in sourceTexture or a YUV frame uploaded to
 * frameSource. render then applies each enabled pass in turn: vignette, blur, brightness, the
 * display matrix, the selected filter and a watermark. Each pass reads the previous pass's texture
 * and draws into one of two frame buffers in alternation. The setters only store values or swap
 * programs, so their effect appears at the next render; release ends the renderer's use.
 */
package com.melnetor.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

import com.melnetor.gles.FrameBuffer;
import com.melnetor.gles.ImageTexture;
import com.melnetor.gles.ShaderUtil;
import com.melnetor.util.LogUtil;

public class FilterRenderer {

    /**
     * Still-image input; when it is non-null, render prefers it over frameSource.
     */
    private ImageTexture sourceTexture = null;

    private FilterProgram effectFilter = null;

    /**
     * render compares these settings against small thresholds. A strength of 0.01 or less skips
     * its pass, and a brightness level from 0.49 to 0.51 counts as neutral.
     */
    private float filterStrength = 1.0f;

    private float blurStrength = 0.0f;

    private float vignetteStrength = 0.0f;

    private float beautyStrength = 0.0f;

    private float brightnessLevel = 0.5f;

    /**
     * Two buffers sized to the current input, used alternately so that no pass draws into the
     * texture it reads.
     */
    private FrameBuffer[] frameBuffers = null;

    private FilterProgram blurProgram = null;

    private FilterProgram vignetteProgram = null;

    private FilterProgram brightnessProgram = null;

    private YuvFilterProgram frameSource = null;

    private FilterProgram transformProgram = null;

    private ScreenProgram screenProgram = null;

    private WatermarkProgram watermarkOverlay = null;

    private Matrix overlayMatrix = null;

    /**
     * Set by setDisplayMatrix. It is also read by setWatermark, and by readPixelsToBitmap and
     * readPixelsToFile to size their output.
     */
    private Matrix displayMatrix = null;

    private ImageTexture outputTexture = null;

    public FilterRenderer() {

        filterStrength = 1.0f;

        // Both buffers are created here; each input method later sets their size.
        frameBuffers = new FrameBuffer[2];
        for( int i = 0; i < frameBuffers.length; ++i )
        {
            frameBuffers[i] = new FrameBuffer();
            frameBuffers[i].create();
        }

        screenProgram = new ScreenProgram();
    }

    public void setBitmap(Bitmap bmp)
    {
        // A null bitmap is ignored and the previous input stays in place.
        if( bmp != null ) {

            if( sourceTexture == null )
                sourceTexture = new ImageTexture();

            sourceTexture.setBitmap(bmp);

            for( int i = 0; i < frameBuffers.length; ++i )
                frameBuffers[i].setSize(sourceTexture.getWidth(), sourceTexture.getHeight());
        }
    }

    public void setImageBytes(byte[] imageData) {

        if( sourceTexture == null )
            sourceTexture = new ImageTexture();

        // Beauty is applied only while decoding. Changing beautyStrength afterwards has no effect
        // until the next setImageBytes.
        if( beautyStrength > 0.01f )
            sourceTexture.loadJpegWithBeauty(imageData, beautyStrength);
        else
            sourceTexture.loadJpeg(imageData);

        for( int i = 0; i < frameBuffers.length; ++i )
            frameBuffers[i].setSize(sourceTexture.getWidth(), sourceTexture.getHeight());
    }

    public void setFrameData(final byte[] frameData, final int width, final int height) {

        // The frameInterval timer is ended when a frame arrives and restarted on return, so it
        // measures the gap between consecutive frames.
        LogUtil.end("dev frameInterval");

        // Dropping the still image makes render take the frame path; otherwise sourceTexture would
        // keep taking precedence over the new frame.
        if( sourceTexture != null ) {

            sourceTexture.release();
            sourceTexture = null;
        }

        if( frameSource == null )
            frameSource = new YuvFilterProgram();

        LogUtil.start("dev setFrame");

        frameSource.uploadFrame(frameData, width, height);

        for( int i = 0; i < frameBuffers.length; ++i )
            frameBuffers[i].setSize(width, height);

        LogUtil.end("dev setFrame");
        LogUtil.start("dev frameInterval");
    }

    public void setWatermark(Bitmap overlayBmp) {

        // A null bitmap removes and releases the watermark program.
        if( overlayBmp == null )
        {
            if( watermarkOverlay != null )
            {
                watermarkOverlay.release();
                watermarkOverlay = null;
            }
        }
        else
        {
            if( watermarkOverlay == null )
                watermarkOverlay = new WatermarkProgram();

            watermarkOverlay.setWatermark(overlayBmp);

            final int bmpWidth = overlayBmp.getWidth();
            final int bmpHeight = overlayBmp.getHeight();

            // The size comes from the frame buffers, so an image or frame must be set first for
            // the ratios to reflect the video.
            int videoWidth = frameBuffers[0].getWidth();
            int videoHeight = frameBuffers[0].getHeight();

            overlayMatrix = new Matrix();

            if( displayMatrix != null )
            {
                final float[] data = new float[9];
                displayMatrix.getValues(data);

                // A zero x-scale entry, as with a 90 or 270 degree rotation, means the output is
                // sideways, so width and height are swapped.
                if( data[0] == 0 ) {

                    int temp = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = temp;
                }
            }

            final boolean portraitVideo = videoWidth <= videoHeight;
            final boolean portraitWatermark = bmpWidth <= bmpHeight;

            float widthRatio;
            float heightRatio;

            // The ratios keep the watermark's aspect ratio relative to the video. For a 720x1280
            // portrait video and a 200x100 landscape watermark, widthRatio is 4 and heightRatio is
            // 4*1280*200/(720*100), about 14.2. A watermark with the same orientation as the video
            // gets a base ratio of 8 instead of 4.
            if( portraitVideo )
            {
                widthRatio = portraitWatermark ? 4.0f * 2 : 4.0f;
                heightRatio = widthRatio * videoHeight * bmpWidth / ( videoWidth * bmpHeight );
            }
            else
            {
                heightRatio = portraitWatermark ? 4.0f : 4.0f * 2;
                widthRatio = heightRatio * videoWidth * bmpHeight / ( videoHeight * bmpWidth );
            }

            // The translation is added after the scale, so the offset itself is not scaled.
            overlayMatrix.postScale(widthRatio, heightRatio);
            overlayMatrix.postTranslate(-0.1f, 1.1f - heightRatio);

            watermarkOverlay.setMatrix(overlayMatrix);
        }
    }

    public void setFilter(Filter filter, final int rotation) {

        // The old program is released before any replacement. Passing null disables the filter
        // pass.
        if( effectFilter != null )
            effectFilter.release();

        if( filter != null ) {

            effectFilter = FilterProgramFactory.createProgram(filter);
            // Rotation is fixed when the program is created; changing it takes another setFilter
            // call.
            effectFilter.setRotation(rotation);
        }
        else {

            effectFilter = null;
        }
    }

    public void setDisplayMatrix(final Matrix matrix) {

        displayMatrix = matrix;
    }

    public void setFilterStrength(final float strength) {

        filterStrength = strength;
    }

    public void setBlurStrength(final float strength) {

        blurStrength = strength;
    }

    public void setVignetteStrength(final float strength) {

        vignetteStrength = strength;
    }

    public void setBrightnessLevel(final float level){

        brightnessLevel = level;
    }

    public void setBeautyStrength(float strength)
    {
        beautyStrength = strength;
    }

    public ImageTexture render()
    {
        // Returns null until an image or frame has been supplied.
        if( sourceTexture == null && frameSource == null )
            return null;

        ImageTexture inputTexture = sourceTexture;

        // Each enabled pass draws into the next frame buffer in turn
        int frameIndex = 0;
        // The YUV frame is first drawn into buffer 0, so later passes can read it as an ordinary
        // texture.
        if( sourceTexture == null ) {

            frameIndex = frameIndex % frameBuffers.length;
            frameBuffers[frameIndex].bind();

            frameSource.draw();

            frameBuffers[frameIndex].unbind();

            inputTexture = frameBuffers[frameIndex].getTexture();
            frameIndex++;
        }

        if( vignetteStrength > 0.01f ) {

            if( vignetteProgram == null )
                vignetteProgram = new FilterProgram(FilterManager.getVignetteEffect());

            // Passes alternate buffers. With a frame plus vignette and blur, the frame goes to
            // buffer 0, and vignette reads it and draws into buffer 1. Blur then reads buffer 1
            // and draws into buffer 0 again.
            frameIndex = frameIndex % frameBuffers.length;
            frameBuffers[frameIndex].bind();

            vignetteProgram.applyUniforms();
            vignetteProgram.setTexture(inputTexture);
            vignetteProgram.setFpercent(vignetteStrength);

            vignetteProgram.draw();

            frameBuffers[frameIndex].unbind();

            inputTexture = frameBuffers[frameIndex].getTexture();
            frameIndex++;
        }

        if( blurStrength > 0.01f ) {

            if( blurProgram == null )
                blurProgram = new FilterProgram(FilterManager.getBlurEffect());

            frameIndex = frameIndex % frameBuffers.length;
            frameBuffers[frameIndex].bind();

            blurProgram.applyUniforms();
            blurProgram.setTexture(inputTexture);
            blurProgram.setFpercent(blurStrength);

            blurProgram.draw();

            frameBuffers[frameIndex].unbind();

            inputTexture = frameBuffers[frameIndex].getTexture();
            frameIndex++;
        }

        // The pass runs only away from the neutral 0.5, and the level itself is sent as the
        // percentage uniform.
        if( brightnessLevel > 0.51 || brightnessLevel < 0.49) {

            if( brightnessProgram == null )
                brightnessProgram = new FilterProgram(FilterManager.getBrightnessEffect());

            frameIndex = frameIndex % frameBuffers.length;
            frameBuffers[frameIndex].bind();

            brightnessProgram.applyUniforms();

            brightnessProgram.setTexture(inputTexture);
            brightnessProgram.setFpercent(brightnessLevel);

            brightnessProgram.draw();

            frameBuffers[frameIndex].unbind();

            inputTexture = frameBuffers[frameIndex].getTexture();
            frameIndex++;
        }

        // An identity matrix would copy the image unchanged, so the pass is skipped.
        if( displayMatrix != null && !displayMatrix.isIdentity() ) {

            if( transformProgram == null )
                transformProgram = new FilterProgram(FilterManager.getMatrixEffect());

            frameIndex = frameIndex % frameBuffers.length;
            frameBuffers[frameIndex].bind();

            transformProgram.setTexture(inputTexture);
            transformProgram.setMatrix(displayMatrix);

            transformProgram.draw();

            frameBuffers[frameIndex].unbind();

            inputTexture = frameBuffers[frameIndex].getTexture();
            frameIndex++;
        }

        // The selected filter runs after the matrix pass, so it works on the transformed image.
        if( effectFilter != null ) {

            FilterProgram filterProgram = effectFilter;
            float strength = filterStrength;

            frameIndex = frameIndex % frameBuffers.length;
            frameBuffers[frameIndex].bind();

            filterProgram.applyUniforms();
            filterProgram.setTexture(inputTexture);
            filterProgram.setFpercent(strength);

            filterProgram.draw();

            frameBuffers[frameIndex].unbind();

            inputTexture = frameBuffers[frameIndex].getTexture();

            frameIndex++;
        }

        // The watermark is drawn last, over the fully filtered image.
        if( watermarkOverlay != null ) {

            frameIndex = frameIndex % frameBuffers.length;
            frameBuffers[frameIndex].bind();

            watermarkOverlay.setTexture(inputTexture);
            watermarkOverlay.draw();

            frameBuffers[frameIndex].unbind();

            inputTexture = frameBuffers[frameIndex].getTexture();
            frameIndex++;
        }

        // With no pass enabled, this is sourceTexture itself.
        ImageTexture destTexture = inputTexture;

        // Saved so that drawOutput and the readPixels methods work on the last rendered result.
        // render must run before any of them.
        outputTexture = destTexture;

        return destTexture;
    }

    public void drawOutput() {

        if( outputTexture != null ) {

            screenProgram.setTexture(outputTexture);
            screenProgram.draw();
        }
    }

    /**
     * The output size is the bounding box of the texture under the display matrix: a 1280x720
     * texture with a 90 degree rotation gives 720x1280. Each call builds a temporary passthrough
     * program and frame buffer of that size, draws, reads into bmp and releases both. The returned
     * Point is the size used.
     */
    public Point readPixelsToBitmap(Bitmap bmp)
    {
        int renderWidth = outputTexture.getWidth();
        int renderHeight = outputTexture.getHeight();

        if( displayMatrix != null ) {

            final RectF rect = new RectF(0, 0, renderWidth, renderHeight);
            displayMatrix.mapRect(rect);

            renderWidth = (int) rect.width();
            renderHeight = (int) rect.height();
        }

        final FilterProgram passthroughProgram = new FilterProgram(FilterManager.getPassthroughEffect());

        final FrameBuffer frameBuffer = new FrameBuffer();

        frameBuffer.create();
        frameBuffer.setSize(renderWidth, renderHeight);
        frameBuffer.bind();

        passthroughProgram.setTexture(outputTexture);

        passthroughProgram.draw();

        ShaderUtil.glReadPixelsToBitmap( bmp );

        ShaderUtil.checkGlError("glReadPixelsToBitmap");

        frameBuffer.unbind();
        frameBuffer.release();
        passthroughProgram.release();

        return new Point(renderWidth, renderHeight);
    }

    /**
     * Uses the same sizing and temporary draw as readPixelsToBitmap, but ShaderUtil writes the
     * pixels to filename together with the given watermark.
     */
    public Point readPixelsToFile(final String filename, Bitmap watermark) 
    {
        int renderWidth = outputTexture.getWidth();
        int renderHeight = outputTexture.getHeight();

        if( displayMatrix != null ) {

            final RectF rect = new RectF(0, 0, renderWidth, renderHeight);
            displayMatrix.mapRect(rect);

            renderWidth = (int) rect.width();
            renderHeight = (int) rect.height();
        }

        final FilterProgram passthroughProgram = new FilterProgram(FilterManager.getPassthroughEffect());

        final FrameBuffer frameBuffer = new FrameBuffer();

        frameBuffer.create();
        frameBuffer.setSize(renderWidth, renderHeight);
        frameBuffer.bind();

        passthroughProgram.setTexture(outputTexture);

        passthroughProgram.draw();

        ShaderUtil.glReadPixelsToFile( watermark, renderWidth, renderHeight, filename );

        ShaderUtil.checkGlError("glReadPixelsToFile");

        frameBuffer.unbind();
        frameBuffer.release();
        passthroughProgram.release();

        return new Point(renderWidth, renderHeight);
    }

    /**
     * Takes the caller's width and height as they are, with no display-matrix sizing, and fills
     * output with NV21 bytes.
     */
    public void readPixelsToNV21(byte[] output, int width, int height)
    {
        final FilterProgram passthroughProgram = new FilterProgram(FilterManager.getPassthroughEffect());

        final FrameBuffer frameBuffer = new FrameBuffer();

        frameBuffer.create();
        frameBuffer.setSize(width, height);
        frameBuffer.bind();

        passthroughProgram.setTexture(outputTexture);

        passthroughProgram.draw();

        ShaderUtil.glReadPixelsToNV21(width, height, output);

        ShaderUtil.checkGlError("glReadPixelsToFile");

        frameBuffer.unbind();
        frameBuffer.release();
        passthroughProgram.release();
    }

    /**
     * After release, frameBuffers is null, so further rendering needs a new instance.
     */
    public void release() {

        if( sourceTexture != null ) {

            sourceTexture.release();
            sourceTexture = null;
        }

        if( effectFilter != null ) {

            effectFilter.release();
            effectFilter = null;
        }

        for (FrameBuffer buffer : frameBuffers)
            buffer.release();
        frameBuffers = null;

        if( frameSource != null ) {

            frameSource.release();
            frameSource = null;
        }

        if( blurProgram != null ) {

            blurProgram.release();
            blurProgram = null;
        }

        if( vignetteProgram != null ) {

            vignetteProgram.release();
            vignetteProgram = null;
        }

        if( screenProgram != null) {

            screenProgram.release();
            screenProgram = null;
        }

        if( brightnessProgram != null) {

            brightnessProgram.release();
            brightnessProgram = null;
        }

        if( transformProgram != null) {

            transformProgram.release();
            transformProgram = null;
        }

        if( watermarkOverlay != null) {

            watermarkOverlay.release();
            watermarkOverlay = null;
        }
    }
}
