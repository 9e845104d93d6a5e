/*
 * Robolectric tests of CollageView with collage 2 of the library, filled with four solid 30x40
 * tiles. One checks that saving composes the cells into a single JPEG with each tile in its own
 * quarter; the other checks that a cell must be tapped twice before the click listener asks to
 * retake it.
 */
package com.melnetor.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CollageComposeTest {
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Tiles are red, green, blue and yellow in cell order, so each cell's colour shows where its
	 * image landed.
	 */
	private CollageView quadView() {
		CollageView view = new CollageView(context);
		view.setCollage(CollageLibrary.getInstance(context).getCollages().get(2));
		Bitmap[] tiles = new Bitmap[4];
		for (int i = 0; i < 4; i++) {
			tiles[i] = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
			tiles[i].eraseColor(COLORS[i]);
		}
		view.setImages(tiles);
		return view;
	}

	@Test
	public void composesTheCellsAndSavesOneJpeg() throws Exception {
		CollageView view = quadView();
		view.setShowGrid(true);
		File out = new File(context.getCacheDir(), "collage.jpg");
		// The grid is switched on, yet the cell centres must still hold the tile colours.
		view.saveToFile(out.getPath(), null);

		byte[] jpeg = Files.readAllBytes(out.toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The saved image is the four 30x40 tiles in two columns and two rows, 60x80.
		assertEquals(60, saved.getWidth());
		assertEquals(80, saved.getHeight());
		for (int i = 0; i < 4; i++) {
			// Samples each cell's centre, for example i = 3 gives (15 + 30, 20 + 40) = (45, 60).
			// Channels may differ by less than 30 to allow for JPEG loss.
			int pixel = saved.getPixel(15 + 30 * (i % 2), 20 + 40 * (i / 2));
			int expected = COLORS[i];
			assertTrue(Math.abs(Color.red(pixel) - Color.red(expected)) < 30
					&& Math.abs(Color.green(pixel) - Color.green(expected)) < 30
					&& Math.abs(Color.blue(pixel) - Color.blue(expected)) < 30);
		}
	}

	/**
	 * A down and up at the same time and place is a tap, delivered straight to onTouchEvent.
	 */
	private static void tap(CollageView view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aSecondTapOnACellAsksToRetakeIt() {
		CollageView view = quadView();
		final int[] retake = { -1 };
		view.setOnCollageClickListener(new CollageView.OnCollageClickListener() {
			public void onCellClick(CollageView collage, int position) { retake[0] = position; }
		});
		// Laying out at 300x420 gives the view its size without a measure pass.
		view.layout(0, 0, 300, 420);
		Bitmap screen = Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// the content is 60x80 scaled by 5 and centred: the bottom right cell is around (225, 310)
		tap(view, 225, 310);
		view.draw(new Canvas(screen));
		// The first tap only selects the cell, and the view is drawn after it; the second tap on
		// the same cell reports position 3.
		assertEquals(-1, retake[0]);
		tap(view, 225, 310);
		assertEquals(3, retake[0]);
	}
}
