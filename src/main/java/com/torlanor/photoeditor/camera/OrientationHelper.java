/*
 * Tracks device orientation for the camera. Each raw reading is rounded against the last rounded
 * value with FileNameUtil.roundOrientation and passed to an optional OrientationCallback. Readings
 * of -1, the listener's unknown-orientation value, are ignored.
 */
package com.torlanor.photoeditor.camera;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

import com.melnetor.util.FileNameUtil;

public  class OrientationHelper extends OrientationEventListener {
    private int orientation = -1;
    private Activity activity = null;
    private int rotation = 0;
    private OrientationCallback callback = null;

    public OrientationHelper(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    public void onOrientationChanged(int newOrientation) {
        if (newOrientation != -1) {
            this.orientation = FileNameUtil.roundOrientation(newOrientation, this.orientation);
            // rotation stores the rounded orientation plus the activity's screen rotation; the
            // callback receives only the rounded orientation, not this sum.
            int newRotation = this.orientation + FileNameUtil.getScreenRotation(this.activity);
            if (this.rotation != newRotation) {
                this.rotation = newRotation;
            }
            if (this.callback != null) {
                this.callback.onOrientationChange(this.orientation);
            }
        }
    }

    public  interface OrientationCallback {
        void onOrientationChange(int orientation);
    }
}
