/*
 * Inflates the shared capture-screen view once at construction. It looks up the overlay, the
 * shutter button and six layout containers that subclasses fill, and fetches the AppConfig and
 * CameraConfig singletons.
 */
package com.torlanor.photoeditor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torlanor.photoeditor.AppConfig;
import com.torlanor.photoeditor.camera.CameraConfig;
import com.camera360.selfieplus.R;

public class CaptureModeBase {
    public ImageView captureOverlay;
    protected RelativeLayout topListLayout;
    public RelativeLayout topButtonLayout;
    public RelativeLayout bottomLeftLayout;
    public RelativeLayout bottomRightLayout;
    protected RelativeLayout bottomListLayout;
    public ImageView takePicButton;
    public View rootView;
    protected Activity activity;
    protected AppConfig appConfig;
    CameraConfig cameraManager;

    /**
     * initViews runs from this constructor, so any subclass override runs before that subclass's
     * own field initializers.
     */
    public CaptureModeBase(Activity activity) {
        this.activity = activity;
        appConfig = AppConfig.getInstance();
        cameraManager = CameraConfig.getInstance(activity.getApplicationContext());
        initViews();
    }

    protected void initViews() {
        // Inflated with a null parent, so the root is attached nowhere here and receives no parent
        // layout params.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_base, null);
        captureOverlay = (ImageView) rootView.findViewById(R.id.capture_overlay);
        takePicButton = (ImageView) rootView.findViewById(R.id.takePic);
        topButtonLayout = (RelativeLayout) rootView.findViewById(R.id.top_btn_rl);
        topListLayout = (RelativeLayout) rootView.findViewById(R.id.top_list_rl);
        bottomLeftLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_left_btn_rl);
        bottomRightLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_right_btn_rl);
        bottomListLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_list_rl);
    }

    public View getView() {
        return rootView;
    }
}
