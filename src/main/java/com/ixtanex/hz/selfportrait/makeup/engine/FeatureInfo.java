package com.ixtanex.hz.selfportrait.makeup.engine;

import java.util.ArrayList;

/**
 * One makeup feature for MakeupEngine.ManageImgae: its mode (1 deblemish, 2 whiten, 3 soften,
 * 4 slim face, 5 big eyes, 6 foundation, 7 eye bag, 8 dark circle, 9 bright eye), its intensity
 * 0..100 (for deblemish: the radius in bitmap pixels of the next spot) and its parameters.
 */
public class FeatureInfo {
	/** Foundation targets (Cb, Cr) by type, the skin tones of the skin panel's colour grid. */
	private static final int[][] FOUNDATIONS = { { 0x7A, 0x99 }, { 0x6C, 0xB6 },
			{ 0x92, 0x9B }, { 0x66, 0x8D }, { 0x79, 0x9E } };
	/** The most spots that deblemish keeps. */
	private static final int MAX_BLEMISHES = 30;

	final int mode;
	public int intensity = 0;
	/**
	 * Starts as foundation type 0.
	 */
	int skinCb = FOUNDATIONS[0][0];
	int skinCr = FOUNDATIONS[0][1];
	/** Deblemish spots: x, y, radius in bitmap pixels. */
	final ArrayList<int[]> blemishes = new ArrayList<int[]>();

	public FeatureInfo(int mode) {
		this.mode = mode;
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	public int GetIntensity() {
		return intensity;
	}

	public void setSkinColor(int cb, int cr) {
		skinCb = cb;
		skinCr = cr;
	}

	/**
	 * index must be 0..4; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public void SetSkinFoundationType(int index) {
		setSkinColor(FOUNDATIONS[index][0], FOUNDATIONS[index][1]);
	}

	/** Adds a deblemish spot at (x, y) with the current intensity as radius; false when refused. */
	public boolean setArea(int x, int y) {
		// Refused for every mode but deblemish, for a radius of 0 or less, and once 30 spots are
		// kept.
		if (mode != 1 || intensity <= 0 || blemishes.size() >= MAX_BLEMISHES)
			return false;
		// The radius is fixed when the spot is added, so a later setIntensity leaves earlier spots
		// as they are.
		blemishes.add(new int[] { x, y, intensity });
		return true;
	}

	public int GetDeblemishNum() {
		return blemishes.size();
	}

	/**
	 * Does nothing when there are no spots.
	 */
	public void RemoveLastblemishArea() {
		if (!blemishes.isEmpty())
			blemishes.remove(blemishes.size() - 1);
	}
}
