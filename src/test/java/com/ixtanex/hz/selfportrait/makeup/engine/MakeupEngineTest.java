/*
 * Robolectric tests of MakeupEngine's static API on uniform skin-coloured bitmaps. The engine is
 * initialised and given face info built from the image size before ManageImgae renders a
 * FeatureInfo into the bitmap. They check that rendering starts from the loaded source every time,
 * and how the spot list of the spot-healing feature behaves.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ixtanex.hz.selfportrait.makeup.FaceLayoutBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeupEngineTest {
	private static final int SKIN = 0xffe0a080;

	/**
	 * Initialises the engine and loads a plain w x h skin image with a size-based face layout; the
	 * returned bitmap is the one later renders write into.
	 */
	private Bitmap loaded(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(SKIN);
		MakeupEngine.Init_Lib();
		MakeupEngine.ReloadFaceInfo(b, FaceLayoutBuilder.fromSize(w, h), true);
		return b;
	}

	@Test
	public void eachRenderStartsFromTheSourceSoEffectsNeverAddUp() {
		Bitmap b = loaded(40, 60);
		FeatureInfo whiten = new FeatureInfo(2);
		whiten.setIntensity(60);
		MakeupEngine.ManageImgae(b, whiten);
		int once = b.getPixel(20, 30);
		// Rendering the same feature twice gives the same pixel, so the second pass starts from
		// the source and not from the first result.
		MakeupEngine.ManageImgae(b, whiten);
		assertEquals(once, b.getPixel(20, 30));
		assertNotEquals(SKIN, once);
		whiten.setIntensity(0);
		// Intensity 0 brings back the source colour exactly.
		MakeupEngine.ManageImgae(b, whiten);
		assertEquals(SKIN, b.getPixel(20, 30));
	}

	@Test
	public void deblemishHealsEachSpotAndRefusesOtherModesAndTooMany() {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(SKIN);
		b.setPixel(30, 30, 0xff000000);
		MakeupEngine.Init_Lib();
		MakeupEngine.ReloadFaceInfo(b, FaceLayoutBuilder.fromSize(60, 60));
		FeatureInfo spots = new FeatureInfo(1);
		spots.setIntensity(3);
		// A single black pixel at (30, 30) is the spot; registering it there and rendering heals
		// it to the skin colour.
		assertTrue(spots.setArea(30, 30));
		MakeupEngine.ManageImgae(b, spots);
		assertEquals(SKIN, b.getPixel(30, 30));
		// With its only spot removed, a render restores the black pixel from the source.
		spots.RemoveLastblemishArea();
		MakeupEngine.ManageImgae(b, spots);
		assertEquals(0xff000000, b.getPixel(30, 30));

		FeatureInfo whiten = new FeatureInfo(2);
		whiten.setIntensity(3);
		// A whitening feature refuses spot positions.
		assertFalse(whiten.setArea(30, 30));
		int added = 0;
		// The removal left the spot list empty, so the 30 accepted additions are the full limit
		// before setArea returns false.
		while (spots.setArea(10, 10))
			added++;
		assertEquals(30, added);
	}
}
