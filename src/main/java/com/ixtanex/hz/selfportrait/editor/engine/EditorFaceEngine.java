package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.melnetor.faceeditor.AppState;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.FileNameUtil;
import com.ixtanex.hz.selfportrait.detect.FacialOutline;
import com.ixtanex.hz.selfportrait.makeup.widget.MagnifierView;
import com.ixtanex.hz.selfportrait.util.CameraStorage;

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
		// Clears only the image state; view size, edit mode and magnifier are kept.
		engine.session = null;
		engine.snapshot = null;
		engine.showOriginal = false;
	}

	public boolean loadFromPath(String path) {
		// The whole screen's width and height bound the decoded size.
		return load(BitmapUtil.decodeFile(path, screen().widthPixels, screen().heightPixels, true));
	}

	public boolean loadFromUri(Uri uri) {
		return load(BitmapUtil.decodeUri(uri, AppState.getInstance().context,
				screen().widthPixels, screen().heightPixels));
	}

	/** Images are decoded scaled down for the screen. */
	private static DisplayMetrics screen() {
		return Resources.getSystem().getDisplayMetrics();
	}

	private boolean load(Bitmap decoded) {
		if (decoded == null)
			return false;
		// Copied to mutable ARGB_8888 because the tools change the working image in place.
		Bitmap bitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
		session = new EditBitmap(bitmap, FacialOutline.detect(bitmap));
		// The snapshot is a separate copy, so edits to the working image never reach it.
		setSnapshot(bitmap);
		return true;
	}

	public EditBitmap getSession() {
		return session;
	}

	/**
	 * Only valid after a successful load.
	 */
	public Bitmap getResultBitmap() {
		return session.getBitmap();
	}

	/** The given image becomes the baseline that cancel and "original" return to. */
	public void setSnapshot(Bitmap bitmap) {
		snapshot = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	public boolean isModified() {
		// sameAs compares size, config and pixels, so one changed pixel counts as modified.
		return !session.getBitmap().sameAs(snapshot);
	}

	/** The working image goes back to the snapshot (a new Bitmap: callers fetch it again). */
	public void cancelEdit() {
		// A copy again, so the snapshot survives further edits and can be restored more than once.
		session.setBitmap(snapshot.copy(Bitmap.Config.ARGB_8888, true));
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
		// Reset first: without a session or a view size it stays identity. The same Matrix object
		// is returned on every call.
		displayMatrix.reset();
		if (session != null && viewWidth > 0 && viewHeight > 0)
			displayMatrix.setRectToRect(new RectF(0, 0, session.getWidth(), session.getHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		return displayMatrix;
	}

	/** Saves the result under the camera folder and into MediaStore. */
	public Uri saveEdited() {
		// One timestamp serves as both the file name and the date taken.
		long dateTaken = System.currentTimeMillis();
		CameraStorage.ensureCameraDir();
		return CameraStorage.saveImage(AppState.getInstance().context.getContentResolver(),
				FileNameUtil.buildImagePath(dateTaken), dateTaken, null, 0, getResultBitmap());
	}
}
