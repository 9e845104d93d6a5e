/*
 * Shared helpers for the editor tests. photo writes a 120x160 PNG with one dark spot, and open
 * starts EditorActivity on it and waits for its load thread. idle and settle run main-looper work
 * and wait out progress dialogs, switchTo posts a mode message to the activity's handler, and
 * pixels copies the engine's result bitmap. Tests call photo, then open, then drive the editor and
 * compare pixels.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** Opens the face editor on a generated skin-coloured photo and drives it by its messages. */
class EditorTestSupport {
	/** A dark blemish on the generated photo. */
	static final int SPOT_X = 60, SPOT_Y = 120;

	static Uri photo(File dir) throws Exception {
		Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 160; y++)
			for (int x = 0; x < 120; x++) {
				// n runs from 0 to 23. At (1,1), n = (7+13) % 24 = 20, which gives the colour
				// (220,160,130).
				int n = (x * 7 + y * 13) % 24;
				// Shift binds tighter than |, so each channel is shifted into place before the
				// parts are combined.
				b.setPixel(x, y, 0xff000000 | (200 + n) << 16 | (140 + n) << 8 | (110 + n));
			}
		// The spot's red of 0x30 is far below the surrounding pixels, whose red is at least 200.
		b.setPixel(SPOT_X, SPOT_Y, 0xff301010);
		File f = new File(dir, "face");
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless, so the single dark pixel survives being written and read back.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	static EditorActivity open(Uri uri) throws Exception {
		EditorActivity a = Robolectric.buildActivity(EditorActivity.class,
				new Intent(Intent.ACTION_EDIT).setData(uri)).setup().get();
		// loadThread is private; joining it when it is set ensures the photo has loaded before the
		// looper is idled.
		Field f = EditorActivity.class.getDeclaredField("loadThread");
		f.setAccessible(true);
		Thread t = (Thread) f.get(a);
		if (t != null)
			t.join();
		idle();
		return a;
	}

	static void idle() {
		// This advances the paused main looper by 2 seconds and runs every message that falls due
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Waits for a task run behind the progress dialog (messages 4101, 12290) to finish. */
	static void settle() throws InterruptedException {
		idle();
		// Polls at most 200 times, 20 ms apart, while the latest dialog is still showing, and
		// stops early once there is none or it is dismissed.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	static void switchTo(EditorActivity a, int mode) {
		// Sends message 12291 with the mode in arg1, then idles so that the switch has taken
		// effect when the call returns.
		Message.obtain(a.handler, 12291, mode, 0).sendToTarget();
		idle();
	}

	static int[] pixels() {
		Bitmap b = EditorFaceEngine.getInstance().getResultBitmap();
		// Holds one ARGB int per pixel, row by row, with a stride equal to the width.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}
}
