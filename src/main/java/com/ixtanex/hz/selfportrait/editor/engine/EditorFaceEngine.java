package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import com.melnetor.faceeditor.AppState;
import com.melnetor.util.FileNameUtil;
import com.ixtanex.hz.selfportrait.detect.FacialOutline;
import com.ixtanex.hz.selfportrait.makeup.widget.MagnifierView;
import com.ixtanex.hz.selfportrait.util.AppUtils;
import com.ixtanex.hz.selfportrait.util.CameraStorage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Editing session of the face editor: loads the image (scaled for the screen) and finds its faces,
 * holds the working image, the snapshot that a tool starts from (shown while "original" is held
 * and restored on cancel) and the matrix that fits the image into the display.
 */
public class EditorFaceEngine {
	private static EditorFaceEngine instance = null;

	private EditBitmap session = null;
	private Bitmap snapshot = null;
	private final Matrix displayMatrix = new Matrix();
	private int viewWidth = 0;
	private int viewHeight = 0;
	private boolean showOriginal = false;
	private boolean previewEnabled = true;
	private int editMode = 0;
	private MagnifierView magnifierView = null;

	public static synchronized EditorFaceEngine getInstance() {
		if (instance == null)
			instance = new EditorFaceEngine();
		return instance;
	}

	/** Starts a new session: the previous image and its faces are dropped. */
	public static void initLibrary() {
		EditorFaceEngine engine = getInstance();
		engine.session = null;
		engine.snapshot = null;
		engine.showOriginal = false;
	}

	public boolean loadFromPath(String path) {
		BitmapFactory.Options options = boundsFor(path, null);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			return false;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees != 0) {
				Matrix m = new Matrix();
				m.setRotate(degrees);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}
		} catch (IOException e) {
			// no EXIF: the image is taken as it is stored
		}
		return load(bitmap);
	}

	public boolean loadFromUri(Uri uri) {
		BitmapFactory.Options options = boundsFor(null, uri);
		InputStream in = null;
		try {
			in = AppState.getInstance().context.getContentResolver().openInputStream(uri);
			return load(BitmapFactory.decodeStream(in, null, options));
		} catch (IOException | SecurityException e) {
			return false;
		} finally {
			AppUtils.closeQuietly(in);
		}
	}

	/** Decode options that scale the image down by powers of two until it fits the screen. */
	private BitmapFactory.Options boundsFor(String path, Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (path != null) {
			BitmapFactory.decodeFile(path, options);
		} else {
			InputStream in = null;
			try {
				in = AppState.getInstance().context.getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(in, null, options);
			} catch (IOException | SecurityException e) {
				// decoded again below, where the failure is reported
			} finally {
				AppUtils.closeQuietly(in);
			}
		}
		int limit = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
				Resources.getSystem().getDisplayMetrics().heightPixels);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > limit)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return options;
	}

	private boolean load(Bitmap decoded) {
		if (decoded == null)
			return false;
		Bitmap bitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
		session = new EditBitmap(bitmap, FacialOutline.detect(bitmap));
		setSnapshot(bitmap);
		return true;
	}

	public EditBitmap getSession() {
		return session;
	}

	public EditBitmap getEditBitmap() {
		return session;
	}

	public EditBitmap getImage() {
		return session;
	}

	public EditBitmap getFaceData() {
		return session;
	}

	public Bitmap getResultBitmap() {
		return session.getBitmap();
	}

	/** The given image becomes the baseline that cancel and "original" return to. */
	public void setSnapshot(Bitmap bitmap) {
		snapshot = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	public boolean isModified() {
		return !session.getBitmap().sameAs(snapshot);
	}

	/** The working image goes back to the snapshot (a new Bitmap: callers fetch it again). */
	public void cancelEdit() {
		session.setBitmap(snapshot.copy(Bitmap.Config.ARGB_8888, true));
	}

	public void reset() {
		cancelEdit();
	}

	public void restore() {
		cancelEdit();
	}

	public void restoreOriginal() {
		cancelEdit();
	}

	/** The working image becomes a copy of the given one (the caller may recycle it). */
	public void setEditBitmap(Bitmap bitmap) {
		session.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
	}

	/** Working image and snapshot both become the given image (undo, redo, a finished filter). */
	public void setDisplayBitmap(Bitmap bitmap) {
		setEditBitmap(bitmap);
		setSnapshot(bitmap);
	}

	public void apply(Bitmap bitmap) {
		setDisplayBitmap(bitmap);
	}

	public void setEditMode(int mode) {
		editMode = mode;
	}

	public void setPreviewEnabled(boolean enabled) {
		previewEnabled = enabled;
	}

	public void setShowOriginal(boolean show) {
		showOriginal = show;
	}

	public void setMagnifierView(MagnifierView view) {
		magnifierView = view;
	}

	/** What the display draws: the snapshot while "original" is held, else the working image. */
	public Bitmap getDisplayBitmap() {
		if (session == null)
			return null;
		return showOriginal && snapshot != null ? snapshot : session.getBitmap();
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	/** Image to view: the image fitted and centred in the display view. */
	public Matrix getDisplayMatrix() {
		displayMatrix.reset();
		if (session != null && viewWidth > 0 && viewHeight > 0)
			displayMatrix.setRectToRect(new RectF(0, 0, session.getWidth(), session.getHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		return displayMatrix;
	}

	public Matrix getImageMatrix() {
		return getDisplayMatrix();
	}

	public Matrix getMatrix() {
		return getDisplayMatrix();
	}

	/** Saves the result under the camera folder and into MediaStore. */
	public Uri saveEdited() {
		long dateTaken = System.currentTimeMillis();
		CameraStorage.ensureCameraDir();
		return CameraStorage.saveImage(AppState.getInstance().context.getContentResolver(),
				FileNameUtil.buildImagePath(dateTaken), dateTaken, null, 0, getResultBitmap());
	}
}
