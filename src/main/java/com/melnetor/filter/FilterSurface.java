/*
 * GL view that previews a photo or camera frame through a FilterRenderer and saves the edited
 * result. Setters run on the caller's thread and store parameters, while work that touches the
 * renderer is queued to the GL thread. onDrawFrame pushes the stored values and display matrix
 * into the renderer before every frame. The renderer exists only between onSurfaceCreated and
 * onPause, so queued tasks check it for null and onSurfaceCreated reapplies image, filter and
 * watermark.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.SerialTaskQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FilterSurface extends GLSurfaceView implements
		GLSurfaceView.Renderer {

    private FilterRenderer engine = null;
	private byte[] imageData = null;
	private Filter filter = null;
	private int filterRotation = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private Matrix transform = null;
	private boolean mirrored = false;
	private int imageRotation = 0;
	private int correction = 0;
	private float strength = 1.0f;
	private float vignette = 0.0f;
	private float brightness = 0.5f;
	private float blur = 0.0f;
	private float beauty = 0.0f;
	private Bitmap watermark = null;
	/**
	 * Set by setters when a value changes, and by vignette, blur and brightness on any call.
	 * Cleared only by renderBitmapSync and processImage.
	 */
	private boolean dirty = false;
	private Object lock = new Object();

	public FilterSurface(Context context) {
		super(context);
		initSurface();
	}

	public FilterSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSurface();
	}

    private void initSurface() {
        setEGLContextClientVersion(2);
		if (Build.VERSION.SDK_INT >= 8) {
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		} else {
	        setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 16, 0));	
		}
		transform = new Matrix();
		setRenderer(this);
		// In this mode frames are drawn only on requestRender or surface events, and none of the
		// setters here requests one.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void setBeauty(float beauty) {
		if ( beauty  != this.beauty)
			dirty = true;
		this.beauty = beauty;
		queueEvent(new Runnable() {
			public void run() {
				if (engine != null)
					engine.setBeautyStrength(FilterSurface.this.beauty);
			}
		});
		// Re-decoding the stored bytes applies beautification to the original pixels at the new
		// strength, not to an already beautified bitmap.
		if (imageData != null) {
			setImage(imageData);
		}
	}
	
	public float getBeauty() {
		return beauty;
	}

	
	public synchronized void setImage(final byte[] data) {
		if (data != imageData)
			dirty = true;
		imageData = data;
		decodeImageSize();
		if (engine != null) {
			// Decoding and beautification run on the caller's thread; only the handoff to the
			// renderer is queued. Strength maps to a percentage, so beauty 0.35 passes 35, and a
			// value of 0.01 or below skips the pass.
			final Bitmap bitmap = decodeBitmap(true);
			if (beauty > 0.01f)
				BeautyUtil.beautifyBitmap(bitmap, (int) (beauty * 100));
			queueEvent(new Runnable() {
				public void run() {
					if (engine != null)
						engine.setBitmap(bitmap);
				}
			});
		}
	}
	/**
	 * Takes a raw frame of the given size instead of encoded bytes. Unlike the other overload it
	 * leaves imageData and dirty unchanged. When beauty is above 0.01, the buffer reaches the
	 * renderer after beautifyNv21 has been called on it.
	 */
	public synchronized void setImage(final byte[] data, final int width, final int height) {
		imageWidth = width;
		imageHeight = height;
		if (beauty > 0.01f){
			LogUtil.start("jdoe beautifyNv21");
			BeautyUtil.beautifyNv21(data, width, height,(int) (beauty * 100));
			LogUtil.end("jdoe beautifyNv21");
		}
		queueEvent(new Runnable() {
			public void run() {
				if (engine != null)
					engine.setFrameData(data, width, height);
			}
		});
	}
	
	
	private void decodeImageSize() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
		int rotation = ExifUtil.getOrientation(imageData);
		// Width and height are swapped for quarter turns: a 4000x3000 image with EXIF orientation
		// 90 reports 3000 wide and 4000 high.
		if (rotation % 180 == 0) {
			imageWidth = opts.outWidth;
			imageHeight = opts.outHeight;
		} else {
			imageWidth = opts.outHeight;
			imageHeight = opts.outWidth;
		}
	}
	
	private Bitmap decodeBitmap(boolean scale) {
		SerialTaskQueue.getInstance().stop();
		int max = Math.min(1080, getWidth());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		opts.inMutable = true;
		if (scale) {
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
			// The sample size comes from the unrotated width. A width below max gives 0, which the
			// decoder treats as 1.
			opts.inSampleSize = opts.outWidth / max;
			opts.inJustDecodeBounds = false;
		}
		Bitmap decoded = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
		int rotation = ExifUtil.getOrientation(imageData);
		if (decoded != null && rotation != 0) {
			decoded = BitmapUtil.rotate(decoded, rotation);
		}
		if (scale && decoded != null) {
			max = Math.min(decoded.getWidth(), max);
			// The scaled result always has an even width. A decoded width that fits the view and
			// is even is returned as is. Otherwise the bitmap is redrawn at max rounded down to
			// even, keeping the aspect ratio, so 999x750 becomes 998x750.
			if (decoded.getWidth() <= max && (decoded.getWidth() % 2 == 0)) {
				return  decoded;
			}
			int targetWidth = max / 2 * 2;
			int targetHeight = (max * decoded.getHeight()) / decoded.getWidth();
			Bitmap bmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(decoded, null, new Rect(0,0, targetWidth, targetHeight), null);
			decoded.recycle();
			decoded = bmp;
		}
		return decoded;
	}
	
	/**
	 * Read by onDrawFrame, which rotates by this angle, then mirrors horizontally, then rotates by
	 * the correction. processImage applies only the mirror.
	 */
	public void setRotation(int rotation, boolean mirrored) {
		this.imageRotation = rotation;
		this.mirrored = mirrored;
	}
	
	public boolean isMirrored() {
		return mirrored;
	}
	
	public int getImageRotation() {
		return imageRotation;
	}
	
	public void setCorection(int correction) {
		this.correction = correction;
	}
	
	public void setFilter(final Filter newFilter, int rotation) {
		this.filterRotation = rotation;
		// A null or equal filter leaves dirty alone, though resetting strength to 1 can still set
		// it.
		if (newFilter != null && !newFilter.equals(filter))
			dirty = true;
		setStrength(1.0f);
		filter = newFilter;
		if (engine != null)
			queueEvent(new Runnable() {
				public void run() {
					// filterRotation is read when the task runs, so a later call made before then
					// decides the angle. % 360 keeps negative angles negative, so -90 stays -90.
					int finalRotate = filterRotation % 360;
					Log.d("asmith", "final rotate:" + finalRotate);
					engine.setFilter(newFilter, finalRotate);
				}
			});

	}

	public Filter getFilter() {
		return filter;
	}
	
	public void setStrength(float strength) {
		if (strength != this.strength)
			dirty = true;
		this.strength = strength;
	}
	
	public float getStrength() {
		return strength;
	}
	
	public void setVignette(float vignette) {
		dirty = true;
		this.vignette = vignette;
	}
	
	public float getVignette() {
		return vignette;
	}
	
	public void setBlur(float blur) {
		dirty = true;
		this.blur = blur;
	}
	
	public float getBlur() {
		return blur;
	}
	
	public void setBrightness(float brightness) {
		dirty = true;
		this.brightness = brightness;
	}
	

	
	public float getBrightness() {
		return brightness;
	}
	

	public void setWarterMark(Bitmap watermark) {
		this.watermark = watermark;
		if (engine != null)
			queueEvent(new Runnable() {
				public void run() {
					engine.setWatermark(FilterSurface.this.watermark);
				}
			});
	}

	/**
	 * Blocks the caller until the GL thread has read the current output into bitmap. It must not
	 * be called from the GL thread, because the queued task could then never run.
	 */
	public void renderBitmapSync(final Bitmap bitmap) {
		synchronized (lock) { // held until wait() so that the GL thread's notify cannot come first
		queueEvent(new Runnable() {
			public void run() {
				// Paused, there is no engine: the caller is let go with the bitmap as it was
				if (engine != null)
					engine.readPixelsToBitmap(bitmap);
				synchronized (lock) {
					lock.notify();
				}
			}
		});
		try {
			synchronized (lock) {
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		}
		dirty = false;
	}


	/**
	 * Renders the current settings once more with a separate FilterRenderer on the GL thread and
	 * writes the result to filepath, blocking until done. The returned point holds what
	 * readPixelsToFile reports. A null data falls back to the bytes last given to setImage.
	 */
	public synchronized Point processImage(final byte[] data, final String filepath, final Bitmap watermark) {
		BeautyUtil.beautifyUnInit();
		BeautyUtil.beautifySetIsEditor(true);
		final Point point = new Point();
		synchronized (lock) { // held until wait() so that the GL thread's notify cannot come first
		queueEvent(new Runnable() {
			public void run() {
				// If the engine is null (paused) nothing is saved and the caller gets 0x0.
				if (engine != null) {
					byte[] imageBytes;
					if (data == null)
						imageBytes = imageData;
					else
						imageBytes = data;
					FilterRenderer saveEngine = new FilterRenderer();
					saveEngine.setBeautyStrength(beauty);
					saveEngine.setImageBytes(imageBytes);
					// transform is shared with onDrawFrame. Both run on the GL thread, and
					// onDrawFrame resets it before each frame.
					transform.reset();
					if (mirrored)
						transform.postScale(-1, 1);
					saveEngine.setDisplayMatrix(transform);
					saveEngine.setFilter(filter, filterRotation);
					saveEngine.setFilterStrength(strength);
					saveEngine.setBlurStrength(blur);
					saveEngine.setVignetteStrength(vignette);
					saveEngine.setBrightnessLevel(brightness);
					saveEngine.setWatermark(watermark);
					saveEngine.render();
					Point newPoint = saveEngine.readPixelsToFile(filepath, null);
					point.x = newPoint.x;
					point.y = newPoint.y;
					saveEngine.release();
				}
				synchronized (lock) {
					lock.notify();
				}
			}
		});
		try {
			synchronized (lock) {
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		}
		dirty = false;
		return point;
	}
	

	public int getImageWidth() {
		return imageWidth;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}
	

	
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void onPause() {
		// The renderer is released and nulled on the GL thread, so later tasks and frames skip it
		// and the next onSurfaceCreated builds a new one.
		queueEvent(new Runnable() {
			public void run() {
				if (engine != null)
					engine.release();
				engine = null;
			}
		});
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (engine != null) {
			LogUtil.start("jdoe process");
			transform.reset();
			transform.postRotate(imageRotation);
			if (mirrored)
				transform.postScale(-1, 1);
			transform.postRotate(correction);
			engine.setDisplayMatrix(transform);
			engine.setFilterStrength(strength);
			engine.setBlurStrength(blur);
			engine.setVignetteStrength(vignette);
			engine.setBrightnessLevel(brightness);
			engine.setBeautyStrength(this.beauty);
			engine.render();
			LogUtil.end("jdoe process");
			LogUtil.start("jdoe draw");
			GLES20.glViewport(0, 0, getWidth(), getHeight());
			engine.drawOutput();
			LogUtil.end("jdoe draw");
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}
	/**
	 * Bound to the looper of the thread that constructs the view; onSurfaceCreated uses it to get
	 * back to that thread.
	 */
	Handler mainHandler = new Handler();
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (engine == null) {
			engine = new FilterRenderer();
			if (imageData != null) {
				final Bitmap bitmap = decodeBitmap(true);
				engine.setBitmap(bitmap);
			}
			engine.setFilter(filter, filterRotation);
			engine.setWatermark(watermark);
			requestRender();
			// setBeauty on the posting thread queues the strength and re-runs setImage, so the
			// beauty pass reaches the new renderer. Passing the same value does not mark dirty.
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setBeauty(beauty);
					requestRender();
				}
			});

		}
	}
	

	

}
