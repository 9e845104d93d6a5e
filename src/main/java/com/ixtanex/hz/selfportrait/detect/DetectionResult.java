/*
 * Holds one face-detection outcome as public mutable fields: face, eye and mouth rectangles,
 * optional landmark coordinate arrays, a face flag and 128 key points.
 */
package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Point;
import android.graphics.Rect;

public class DetectionResult {
    public Rect faceRect = new Rect();
    public Rect leftEyeRect = new Rect();
    public Rect rightEyeRect = new Rect();
    public Rect mouthRect = new Rect();

    public int[] landmarkX = null;
    public int[] landmarkY = null;

    public boolean hasFace = false;
    //128 face points
    public Point[] keyPoints = new Point[128];

}
