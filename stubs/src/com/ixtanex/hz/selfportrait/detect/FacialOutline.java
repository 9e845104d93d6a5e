// Stand-in for the FacialOutline face-landmark library (native, can't be had): it finds no face,
// so the editor takes its own path for that case (a default face layout that the user moves with
// the markers and on the face-points screen).
package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Bitmap;

public class FacialOutline {
	public static DetectionResult[] detect(Bitmap bitmap) {
		return new DetectionResult[0];
	}
}
