/*
 * Builds the flash mode list for a camera's parameters. It returns null when the parameters or
 * their supported flash modes are absent. Otherwise it returns the supported list with "on" and
 * "off" appended if either is missing.
 */
package com.torlanor.photoeditor.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraParamsHelper {
    public CameraParamsHelper() {
    }

    public List<String> getFlashModesWithDefaults(Camera.Parameters params) {
        if (params == null) {
            return null;
        }
        List<String> supportedFlashModes = params.getSupportedFlashModes();
        if (supportedFlashModes == null) {
            return null;
        } else {
            if (!supportedFlashModes.contains("on")) {
                supportedFlashModes.add("on");
            }
            if (!supportedFlashModes.contains("off")) {
                supportedFlashModes.add("off");
            }
            return supportedFlashModes;
        }
    }
}
