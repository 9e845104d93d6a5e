package com.ixtanex.hz.selfportrait.makeup.engine;

/**
 * A one-key beautify style (1..5, stronger with each level): whiten, soften and foundation on the
 * whole image; with faces also slim face and the eye features.
 */
public class StyleInfo {
	final FeatureInfo[] features;

	public StyleInfo(int style, boolean noFaces) {
		// Pairs of mode and intensity per level, so level 3 whitens at 36; without faces only the
		// first three are kept.
		int[][] levels = { { 2, 12 }, { 3, 15 }, { 6, 8 }, { 4, 8 }, { 5, 8 }, { 7, 10 }, { 8, 10 },
				{ 9, 8 } };
		features = new FeatureInfo[noFaces ? 3 : levels.length];
		for (int i = 0; i < features.length; i++) {
			features[i] = new FeatureInfo(levels[i][0]);
			// Capped at 100, so soften at level 5 gets 75 and not more.
			features[i].setIntensity(Math.min(100, levels[i][1] * style));
		}
	}
}
