package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Undo/redo history of the editor: each confirmed step is a copy of the image; the first entry is
 * the image as loaded.
 */
public class EditedImageStore {
	private static EditedImageStore instance = null;
	private final ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	private int current = -1;

	public static synchronized EditedImageStore getInstance() {
		if (instance == null)
			instance = new EditedImageStore();
		return instance;
	}

	public synchronized void clear() {
		images.clear();
		current = -1;
	}

	/** Adds a copy as the newest step; the steps that could be redone are dropped. */
	public synchronized void store(Bitmap bitmap) {
		// With 4 steps and current 1, steps 2 and 3 are dropped before the new one becomes step 2.
		while (images.size() > current + 1)
			images.remove(images.size() - 1);
		images.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
		current++;
	}

	public synchronized Bitmap undo() {
		// Never undoes past step 0, the loaded image; the stored bitmap itself is returned, not a
		// copy.
		return canUndo() ? images.get(--current) : null;
	}

	public synchronized Bitmap redo() {
		return canRedo() ? images.get(++current) : null;
	}

	public synchronized boolean canUndo() {
		return current > 0;
	}

	public synchronized boolean canRedo() {
		return current < images.size() - 1;
	}

	/** The image as loaded when original is true, else the current step; null while empty. */
	public synchronized Bitmap getDisplayBitmap(boolean original) {
		if (images.isEmpty())
			return null;
		// Current is -1 only while the list is empty, which is handled above.
		return images.get(original ? 0 : current);
	}
}
