/*
 * Runs the live camera screen. A background thread opens the camera, and the preview streams YUV
 * frames through rotating callback buffers into the filter view. A capture request walks a small
 * state machine (preview, focusing, focused, capture pending, capturing) before a JPEG is taken.
 * Each JPEG is cropped to the collage template's aspect ratio when a template is set, then saved
 * to the media store or to the app's files folder. A single shot goes to the pre-editor, while
 * collage shots are gathered cell by cell for the collage screen. onPause releases the camera and
 * keeps its parameters, onResume reopens it and restores them, and worker threads report back
 * through messageHandler.
 */
package com.torlanor.photoeditor.camera;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.torlanor.photoeditor.BaseActivity;
import com.torlanor.photoeditor.photo.LoadedPhoto;
import com.torlanor.photoeditor.photo.RecentPhotoLoader;
import com.torlanor.photoeditor.camera.display.EasterEggView;
import com.torlanor.photoeditor.camera.display.PreviewSizeIsometricView;
import com.torlanor.photoeditor.editor.CollageActivity;
import com.torlanor.photoeditor.editor.PreEditorActivity;
import com.torlanor.photoeditor.openscreen.OpenScreenManager;
import com.melnetor.ads.GiftBoxAds;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.collage.CollageTemplate;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterView;
import com.melnetor.util.AppUsageUtil;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CameraSingleton;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.StorageUtil;
import com.melnetor.util.StreamUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.CameraSingleton.CameraDevice;
import com.camera360.selfieplus.R;
import com.edmodo.cropper.CropUtil;
import com.facebook.appevents.AppEventsLogger;

import cs.remix.us.GoogleAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CameraActivity extends BaseActivity implements ShutterCallback, PreviewCallback,
		PictureCallback, AutoFocusCallback, TouchControlView.TouchControlListener {
	private static final String TAG = "CameraActivity";
	/**
	 * Number of preview byte arrays. Only one is queued with the camera at a time, and each
	 * delivered frame queues the next in rotation.
	 */
	private static final int PREVIEW_BUFFER_COUNT = 3;	// use triple buffering
	private static final int REQUEST_CODE_EDITOR = 4097;
	private static final int REQUEST_CODE_COLLAGE = 4098;
	CameraConfig cameraSettings;
	public ContentResolver contentResolver;

	protected RecentPhotoThread recentPhotoThread;
	protected CameraOpenThread cameraOpenThread;
	/**
	 * Starts on the front-facing id. CameraOpenThread switches to the back id when the device
	 * reports exactly one camera, and switchCamera cycles it.
	 */
	protected int cameraId = CameraInfo.CAMERA_FACING_FRONT;
	private CameraDevice cameraDevice = null;
	public DelayCaptureController delayCountdown;
	private SurfaceView surfaceView = null;
	public FilterView filterView = null;
	private View cameraLayout = null;
	public CameraTopView previewPanel;
	public PreviewSizeIsometricView previewIsometric;

	/**
	 * Last value reported by the orientation callback; pictureOrientation is derived from it for
	 * the JPEG rotation.
	 */
	private int deviceOrientation = 0;
	private int displayOrientation = 0;
	private int pictureOrientation = 0;
	private Parameters cameraParameters = null;
	private OrientationHelper orientationListener = null;

	/**
	 * Capture state machine value, one of the STATE_ constants. startPreview only acts in
	 * STATE_NONE, which makes repeated calls harmless once a preview is running.
	 */
	private int previewState = STATE_NONE;
	/**
	 * Aspect ratio that preview and picture sizes must match within 0.001, in either orientation;
	 * 4/3 accepts both 640x480 and 480x640.
	 */
	private double targetAspectRatio = 4.0 / 3;
	/**
	 * Index into flashModes. Only applied on camera id 0, each time the preview starts.
	 */
	int flashModeIndex = 0;
	private String[] flashModes = new String[] { "off", "on" };

	private RelativeLayout delayTimeRoot = null;
	private MyRotateTextView delayTimeText = null;

	/**
	 * True while a countdown started by a capture request is running. When the countdown reaches
	 * zero, the capture only fires if this is still set, so onBackPressed clears it to stop the
	 * shot.
	 */
	private boolean delayPending = false;

	/**
	 * Counts editor and collage launches; finish() reports it.
	 */
	private int captureCount = 0;

	private View flashView;
	/**
	 * Set when onPause released the camera, so onResume knows it must reopen it. onPreviewFrame
	 * ignores frames while it is set.
	 */
	public boolean paused = false;
	private SurfaceHolder surfaceHolder = null;

	private View helpView;
	private ImageView helpImage;
	private TranslateAnimation helpAnimationDown;
	private TranslateAnimation helpAnimationUp;
	private boolean helpShown = false;
	
	private EasterEggView easterEggView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Ad setup runs before anything else, and the camera settings singleton is fetched from
        // the application context.
        new GoogleAds().Build(getApplicationContext());
        cameraSettings = CameraConfig.getInstance(this.getApplicationContext());

        Display display = getWindowManager().getDefaultDisplay();

        // Screen size is stored on appConfig before the layout is set.
        appConfig.cameraScreenWidth = display.getWidth();
        appConfig.cameraScreenHeight = display.getHeight();

		Intent intent = getIntent();
		// The intent action decides the pending mode: an image capture request from another app,
		// or a normal launch.
		String pendingMode = intent != null ? intent.getAction() : null;
		// Every start forgets an earlier request's output URIs; an external image capture request
		// switches to pending mode 2 and records the output URIs the caller supplied, except those
		// in this app's own data folder (isPrivateFile).
		appConfig.clearImageUris();
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(pendingMode)) {
			appConfig.setPendingMode(2);
			// ClipData on the intent is only read above API 15. Only its first item is taken, and
			// any file Uri inside the app's data folder is skipped.
			if (Build.VERSION.SDK_INT > 15) {
				if (intent.getClipData() != null) {
					Uri camUri = intent.getClipData().getItemAt(0).getUri();
					if (!isPrivateFile(camUri)) {
						appConfig.addImageUri(camUri);
					}
				}
			}
			// EXTRA_OUTPUT is checked the same way, so up to two Uris can be recorded.
			Uri uri = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (uri != null && !isPrivateFile(uri)) {
				appConfig.addImageUri(uri);
			}
		} else {
			appConfig.setPendingMode(1);
		}

		// The camera is opened on a worker thread before setContentView, so opening overlaps
		// layout inflation. surfaceCreated joins this thread before it uses cameraDevice.
		if( shouldOpenCamera() ){
			cameraOpenThread = new CameraOpenThread();
			cameraOpenThread.start();
		}
		AnalyticsHub.updateOnlineConfig(this);

		AppUsageUtil.recordLaunch(this);
		AppUsageUtil.recordTotalLaunch(getApplicationContext());

	    contentResolver = getContentResolver();

        setContentView(R.layout.camera_activity);

		orientationListener = new OrientationHelper(this.getApplicationContext(), this);
		orientationListener.setCallback(orientationCallback);
		AppUsageUtil.checkCollageUnlock(getApplicationContext());
		// Both unlock types show the same egg view and differ only in the mode passed to it.
		// Opening the egg rebuilds the filter list and selects the first filter.
		AppUsageUtil.checkFilterUnlock(this, new AppUsageUtil.UnlockListener() {
			@Override
			public void onUnlocked(int type) {
				switch (type) {
					case 0:
						easterEggView = (EasterEggView) findViewById(R.id.easter_egg_view);
						easterEggView.setVisibility(View.VISIBLE);
						easterEggView.setMode(0);
						easterEggView.setOnEasterEggOpenCallBack(new EasterEggView.EasterEggOpenCallback() {
							@Override
							public void onOpen() {
								previewPanel.initFilterList();
								previewPanel.selectFilter(0, true);
							}
						});
						break;
					case 1:
						easterEggView = (EasterEggView) findViewById(R.id.easter_egg_view);
						easterEggView.setVisibility(View.VISIBLE);
						easterEggView.setMode(1);
						easterEggView.setOnEasterEggOpenCallBack(new EasterEggView.EasterEggOpenCallback() {
							@Override
							public void onOpen() {
								previewPanel.initFilterList();
								previewPanel.selectFilter(0, true);
							}
						});
						break;
				}
			}
		});
		// initViews creates previewPanel and delayCountdown, which onBackPressed, onPause and
		// onResume use without null checks, so it must run during creation.
		initViews();
		initAds();
	}

	protected void onCameraSwitched() {
	}

	/**
	 * Whether a caller's output Uri names a file in this app's own data folder, which only this
	 * app may write; the caller may not have it written there.
	 */
	protected boolean isPrivateFile(Uri uri) {
		if (uri == null || !"file".equals(uri.getScheme())) {
			return false;
		}
		try {
			// Canonical paths resolve ".." segments and symbolic links. A path such as a sdcard
			// folder followed by "../" into the data folder is therefore compared where it really
			// points, and the trailing separator stops a sibling folder that shares the prefix
			// from matching.
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
			return new File(uri.getPath()).getCanonicalPath().startsWith(dataDir);
		} catch (IOException e) {
			// If the path cannot be resolved, the Uri is treated as private and is not recorded.
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses do nothing while the gift box is open. Otherwise the first matching case
		// wins: cancel a countdown, close help, hide panels, hide the egg, and only then consider
		// leaving.
		if( giftBoxAds.isShowing() ) //如果赠送框打开，返回不处理
				return ;
        previewPanel.enableControls();
		if (delayCountdown.isCapturing()) {
			delayPending = false;
			delayTimeRoot.setVisibility(View.GONE);
			delayCountdown.cancelDelayCapture();
		} else if (helpView.getVisibility() == View.VISIBLE) {
			helpView.setVisibility(View.GONE);
		} else if (previewPanel.isPanelVisible()) {
			previewPanel.hidePanels();
		} else if (easterEggView != null && easterEggView.getVisibility() == View.VISIBLE) {
            easterEggView.hideEgg();
		} else {
			// The counters live in their own preference file. That file is cleared whenever
			// saveVersionIfChanged returns true for the same key.
			SharedPreferences prefs = this.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);
			if (appConfig.saveVersionIfChanged("likeapp20151130")) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.clear();
				edit.commit();
			}
			int launchCountIn7days = prefs.getInt("launchCountIn7days", 1);
			int limitlaunchlength = prefs.getInt("limitlaunchlength", 4);

            // The rating dialog replaces leaving the screen only when the launch count exceeds the
            // stored limit (default 1 versus 4), a network is connected and the likeappOk flag is
            // unset. markToday is called before it is shown.
            if (launchCountIn7days > limitlaunchlength && StreamUtil.isNetworkConnected(this) &&
					!prefs.getBoolean("likeappOk", false)) {
				AppUsageUtil.markToday(prefs);
				AppUsageUtil.showRatingDialog(this, false);
			} else {
                super.onBackPressed();
            }
		}
	}

	@Override
	protected void onPause() {
        //隐藏彩蛋
        if (easterEggView != null && easterEggView.getVisibility() == View.VISIBLE) {
            easterEggView.stopStars();
        }
		flashView.setVisibility(View.GONE);
		// The open thread is joined first so cameraDevice is assigned before it is released here.
		// Otherwise a late assignment would leave an open camera with no owner.
		if (cameraOpenThread != null && cameraOpenThread.isAlive()) {
			StreamUtil.joinQuietly(cameraOpenThread);
		}

		// A queued camera-opened message would start a preview on a camera that is about to be
		// released, so it is dropped.
		messageHandler.removeMessages(MSG_CAMERA_OPENED);
		if (cameraDevice != null) {
			stopPreview();
			// Parameters are read before release so onResume can restore flash, focus and size
			// settings on the reopened camera.
			cameraParameters = cameraDevice.getParameters();
			CameraSingleton.getInstance().release();
			// Buffers are dropped with the camera, and startPreview allocates new ones when next
			// needed.
			previewBuffers = null;
			cameraDevice = null;
			paused = true;
		}
		orientationListener.disable();

		if (delayCountdown != null && delayCountdown.isCapturing()) {
			delayCountdown.cancelDelayCapture();
		}
		filterView.pause();

		this.clearKeepScreenOn();
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
        //彩蛋恢复
        if (easterEggView != null && easterEggView.getVisibility() == View.VISIBLE) {
            easterEggView.startStars();
        }

        previewPanel.refreshViews();
		// Any capture left unfinished when the screen was left is forgotten, so taps can trigger
		// capture again.
		capturing = false;
		Log.d("DelayCaptureThread", "on resume");
		if (paused) {
			// The reopen runs synchronously on this thread through run(), not start(), so
			// cameraDevice is ready for the parameter restore and startPreview right below. run()
			// also posts MSG_CAMERA_OPENED; by the time it is handled the preview is usually
			// running, and startPreview then does nothing.
			cameraOpenThread = new CameraOpenThread();
			cameraOpenThread.run();
			if (cameraDevice != null && cameraParameters != null) {
				cameraDevice.setParameters(cameraParameters);
			}
			// Without a surface the preview waits for surfaceCreated to start it.
			if (cameraDevice != null && surfaceHolder != null) {
				startPreview();
				LogUtil.log(TAG, "onResume");
			}
			paused = false;
		}
		orientationListener.enable();

		// The recent-photo thumbnail is reloaded on every resume, but only with storage
		// permission.
		if (PermissionUtil.hasStoragePermission(this)) {
			recentPhotoThread = new RecentPhotoThread();
			recentPhotoThread.start();
		}
		BeautyUtil.beautifyUnInit();
		BeautyUtil.beautifySetIsEditor(false);
		filterView.resume();
		this.keepScreenOn();
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	public void finish() {
		// Reports how many editor or collage launches happened while this screen was open.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("capture_count", "" + captureCount);
		AnalyticsHub.logEventWithParams(appConfig.context, "camera_count_capture", map);
		super.finish();
	}

	/**
	 * Subclasses can override this to delay opening, for example until a permission result
	 * arrives.
	 */
	protected boolean shouldOpenCamera() {
		return PermissionUtil.hasCameraPermission(this);
	}

    private void showOpenScreenImage(){
        ImageView openScreenImage = (ImageView)findViewById(R.id.test_open_screen_image);
        openScreenImage.setImageBitmap(OpenScreenManager.getInstance().getOpenScreenBitmap(this));
    }

    protected GiftBoxAds giftBoxAds;

	/**
	 * Hook called at the end of initViews, after all views and previewPanel exist.
	 */
	protected void onLayoutReady() {

	}
	
	private void initViews() {
        cameraLayout = findViewById(R.id.camera_layout_main);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		filterView = (FilterView) findViewById(R.id.filter_view);
		filterView.setScaleToFit(true);
		flashView = findViewById(R.id.flash_view);

		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		delayCountdown = new DelayCaptureController(delayListener);
		delayTimeRoot = (RelativeLayout) findViewById(R.id.rl_delaytime_root);
		delayTimeText = (MyRotateTextView) findViewById(R.id.delay_time);

		// The surface and the camera become ready in either order. Whichever comes second starts
		// the preview: this callback when the camera is already open, or the camera-opened message
		// when the surface already exists.
		surfaceView.getHolder().addCallback(new Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceHolder = null;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceHolder = holder;
				// Joining waits for an in-flight open; a null or finished thread returns at once.
				StreamUtil.joinQuietly(cameraOpenThread);
				if (cameraDevice != null) {
					startPreview();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				surfaceHolder = holder;
				if (cameraDevice != null) {
					cameraDevice.setPreviewDisplay(surfaceHolder);
				}
				LogUtil.log(TAG, "surfaceChanged");
			}
		});

		TouchControlView touchControlView = (TouchControlView) findViewById(R.id.touch_controller);
		touchControlView.setTapEnabled(true);
		touchControlView.setSlideEnabled(true);
		touchControlView.setTouchControlListener(this);

		previewIsometric = (PreviewSizeIsometricView) findViewById(R.id.isometric_preview);

		filterView.setBeauty(0.5f);
		// previewPanel wraps the filter view and is added to the top layout full size. Filter
		// selection, panels and controls go through it.
		previewPanel = new CameraTopView(this, filterView);
		RelativeLayout cameraTopLayout = (RelativeLayout) findViewById(R.id.load_camera_pannelr_rl);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cameraTopLayout.addView(previewPanel.getView(), params);

        showOpenScreenImage();
		initHelpView();
		// The animated help overlay is shown when saveVersionIfChanged returns true for the help
		// key.
		if( appConfig.saveVersionIfChanged("help_camera")){
			helpView.setVisibility(View.VISIBLE);
			helpImage.startAnimation(helpAnimationDown);
		}
		
		// Once the filter view knows where the preview is drawn, the isometric overlay is given
		// the same rectangle to align with it.
		filterView.setPreviewDisplayRectDoneListener(new FilterView.OnPreviewDisplayRectDoneListener() {
			@Override
			public void onPreviewDisplayRectDone(RectF rectF) {
				previewIsometric.setVisibleRect(rectF);
			}
		});
        onLayoutReady();
	}

	private void initHelpView() {
		helpView = findViewById(R.id.load_help_view);
		helpImage = (ImageView) helpView.findViewById(R.id.help_image);
		final TextView helpText = (TextView) helpView.findViewById(R.id.help_txt);

		// The first tap swaps to the horizontal hint and its side-to-side animation, and the
		// second tap hides the overlay.
		helpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!helpShown) {
					helpShown = true;
					helpImage.setImageResource(R.drawable.help_adjust_horiz);
					helpText.setText(getString(R.string.help_guide_hint_horizontal));
					helpImage.startAnimation(helpAnimationUp);
				} else {
					v.setVisibility(View.GONE);
				}
			}
		});

		// Moves the hint image vertically from 20% below to 20% above its own height, once per
		// second, forever.
		helpAnimationDown = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.2f,
				TranslateAnimation.RELATIVE_TO_SELF, -0.2f);
		helpAnimationDown.setDuration(1000);
		helpAnimationDown.setRepeatCount(Animation.INFINITE);
		helpAnimationDown.setFillAfter(true);

		// Moves the hint image horizontally from 20% left to 20% right of its own width, once per
		// second, forever.
		helpAnimationUp = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -0.2f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.2f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		helpAnimationUp.setDuration(1000);
		helpAnimationUp.setRepeatCount(Animation.INFINITE);
	}

	/**
	 * Synchronized because the surface callback, the camera-opened message and onResume can all
	 * call it. Preview size is chosen before the display and buffers are set up, because the
	 * buffer length depends on it.
	 */
	private synchronized void startPreview() {
		if (previewState == STATE_NONE) {
			Log.d("startpreview", "startpreview");
			configurePreviewSize();
			String mode = cameraDevice.getParameters().getFocusMode();
			// A pending continuous-focus cycle is cancelled before the preview restarts.
			if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)) {
				cameraDevice.cancelAutoFocus();
			}
			try {
				setDisplayOrientation(cameraId);
				cameraDevice.setPreviewDisplay(surfaceHolder);
				cameraDevice.startPreview();
				previewState = STATE_PREVIEW;
				// Flash is queried and applied only for camera id 0.
				if (cameraId == 0) {
					appConfig.flashSupported = supportsFlash();
					setFlashMode(flashModes[flashModeIndex]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// One frame takes width*height*3/2 bytes, 12 bits per pixel for YUV 4:2:0; 960x720
			// needs 1,036,800 bytes. Buffers are reused unless the preview size changed.
			if (null == previewBuffers
					|| previewBuffers[0].length != previewWidth*previewHeight*3/2) {
				Log.d("startpreview", "new buffer");
				previewBuffers = new byte[PREVIEW_BUFFER_COUNT][];
				for (int i = 0; i < previewBuffers.length; i++) {
					previewBuffers[i] = new byte[previewWidth*previewHeight*3/2];
				}
			}
			// Only the buffer at bufferIndex is queued. The camera delivers a frame only into a
			// queued buffer, so onPreviewFrame must queue the next one.
			cameraDevice.addCallbackBuffer(previewBuffers[bufferIndex]);
			cameraDevice.setPreviewCallbackWithBuffer(this);
		}
	}

	private void setDisplayOrientation(int cameraId) {
		// The rotation comes from the screen rotation and the camera id and is reduced modulo 360
		// before the camera gets it.
		int displayOrientation = FileNameUtil.getDisplayOrientation(FileNameUtil.getScreenRotation(this),
				cameraId);

		displayOrientation = displayOrientation % 360;
		LogUtil.log(TAG, String.format("displayOrientation=%d", displayOrientation));
		this.displayOrientation = displayOrientation;
		cameraDevice.setDisplayOrientation(displayOrientation);
		// Camera id 1 is drawn mirrored, and the filter view gets the angle plus 180; 90 becomes
		// 270 with horizontal flip.
		boolean hflip = cameraId == 1;
		if (hflip) {
			displayOrientation += 180;
		}
		filterView.setRotation(displayOrientation, hflip);
	}

	public void setFlashMode(String flashMode) {
		// Does nothing for other cameras, when flash support was not detected, or when no camera
		// is open.
		if (cameraId != 0 || !appConfig.flashSupported || cameraDevice == null) {
			return;
		}
		Parameters parameters = cameraDevice.getParameters();
		if (parameters == null)
			return;
		parameters.setFlashMode(flashMode);
		cameraDevice.setParameters(parameters);
	}

	/**
	 * Prefers continuous picture focus, then auto. It returns false and leaves the mode unchanged
	 * when neither is listed or the list is null.
	 */
	private boolean setFocusModeIfSupported(Parameters params) {
		boolean supported = false;
		List<String> supportedFocusModes = params.getSupportedFocusModes();
		if (supportedFocusModes != null) {
			boolean hasAuto = false;
			boolean hasContinuousPicture = false;
			for (String focusMode : supportedFocusModes) {
				if (Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
						.equals(focusMode)) {
					hasContinuousPicture = true;
				}
				else if (Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
					hasAuto = true;
				}
			}
			if (hasContinuousPicture)  {
				params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				supported = true;
			} else if (hasAuto) {
				params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
				supported = true;
			}
		}
		return supported;
	}

	private void showFlashOverlay(float alpha) {
		flashView.setAlpha(alpha);
		flashView.setVisibility(View.VISIBLE);
	}

	private void hideFlashOverlay() {
		flashView.setVisibility(View.GONE);
	}

	/**
	 * cancelAutoFocus errors are ignored so the preview is still stopped and the state reset to
	 * STATE_NONE.
	 */
	private void stopPreview() {
		if (cameraDevice != null) {
			try {
				cameraDevice.cancelAutoFocus();
			} catch (Exception e) {
			}
			cameraDevice.stopPreview();
			previewState = STATE_NONE;
		}
	}

	int bufferIndex = 0;
	byte[][] previewBuffers = null;

	/**
	 * Rotates through the buffers: with three, the index goes 0, 1, 2, 0 and so on.
	 */
	private void advancePreviewBuffer() {
		bufferIndex = (bufferIndex + 1) % previewBuffers.length;
		if (cameraDevice != null) {
			cameraDevice.addCallbackBuffer(previewBuffers[bufferIndex]);
		}
	}

	@Override
	public void onPreviewFrame(byte[] yuv, Camera camera) {
		// Frames that arrive after onPause are neither drawn nor requeued.
		if (!paused) {
			filterView.setImage(yuv, previewWidth, previewHeight);
			advancePreviewBuffer();
		}
	}

	/**
	 * True from the start of an open until MSG_CAMERA_OPENED is handled or the open fails.
	 */
	public boolean isCameraOpening() {
		return cameraOpenThread != null;
	}

	/**
	 * The current camera is fully released before the next id is opened; with two cameras the id
	 * goes 1 to 0 to 1.
	 */
	public void switchCamera(){
		if (cameraDevice != null) {
			stopPreview();
			cameraDevice.addCallbackBuffer(null);
			CameraSingleton.getInstance().release();
			cameraDevice = null;
		}
		if (cameraDevice == null) {
			cameraId = (cameraId + 1)
					% Camera.getNumberOfCameras();
			cameraOpenThread = new CameraOpenThread();
			cameraOpenThread.start();
		}
		onCameraSwitched();
	}

	/**
	 * Fixed, infinity and extended depth of field modes need no focus before a shot. The one model
	 * named here, and any error reading parameters, also give false.
	 */
	private boolean needsFocusBeforeCapture() {
		boolean needsFocus = false;
		if (!Build.MODEL.equalsIgnoreCase("GT-N7100")){
			try {
				String mode = cameraDevice.getParameters().getFocusMode();
				if (!mode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
						&& !mode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
						&& !mode
						.equals(Camera.Parameters.FOCUS_MODE_EDOF)) {
					needsFocus = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return needsFocus;
	}

	/**
	 * Order of checks: a running preview, then available storage, then the countdown. A first
	 * press with a countdown set starts it and returns. A press while it runs, including the one
	 * the countdown makes at zero, cancels it and captures now.
	 */
	public void onCaptureRequested() {
		if (previewState == STATE_NONE) {
			return;
		}
		boolean sdCardReady = StorageUtil.isAvailable(MediaStoreUtil.cameraDir);
        if (!sdCardReady) {
            ToastUtil.showResource(this, R.string.text_no_sdcard);
            return;
        }
		// capture with delay
		if (delayCountdown.hasCountdown()) {
			delayPending = !delayCountdown.isCapturing();
			if (!delayCountdown.isCapturing()) {
                delayCountdown.startDelayCapture();
                return;
            }else{
				if (delayTimeRoot.getVisibility() == View.VISIBLE) {
					delayTimeRoot.setVisibility(View.GONE);
				}
				previewPanel.disableControls();
				capturing = true;
				delayCountdown.cancelDelayCapture();
			}
		}
		// A focused preview, or a preview that needs no focus, shoots immediately. Otherwise the
		// shot is deferred until onAutoFocus, and no new focus request is sent if one is already
		// running.
		if (previewState == STATE_PREVIEW_FOCUSED ||
            (!needsFocusBeforeCapture() && previewState == STATE_PREVIEW)) {
			previewPanel.disableControls();
			capturing = true;
			takePicture(this);
		} else if (previewState == STATE_FOCUSING) {
			previewState = STATE_CAPTURE_PENDING;
		} else if (previewState == STATE_PREVIEW ) {
			// requestAutoFocus sets STATE_FOCUSING, which is then overwritten. The focus callback
			// therefore sees STATE_CAPTURE_PENDING and takes the picture.
			requestAutoFocus();
			previewState = STATE_CAPTURE_PENDING;
		}
	}

	private boolean isFlashOn() {
		return ((cameraId == 1) && flashModes[flashModeIndex].equals("on"));
	}

	private void requestAutoFocus() {
		previewState = STATE_FOCUSING;
		cameraDevice.autoFocus((AutoFocusCallback) this);
	}

	/**
	 * STATE_CAPTURING blocks a second take until the preview restarts, and the guard gives back
	 * the controls disabled by the caller.
	 */
	private boolean takePicture(PictureCallback jpegcallback) {
		if( previewState == STATE_CAPTURING || cameraDevice == null ){
			previewPanel.enableControls();
            capturing = false;
            Log.d("DelayCaptureThread", "error cap");
            return false;
        }

        // With flash on the white overlay stays fully opaque until onPictureTaken hides it;
        // otherwise a half-opaque flash is shown for 100 ms.
        if (isFlashOn()) {
			showFlashOverlay(1.0f);
		} else {
			showFlashOverlay(0.5f);
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideFlashOverlay();
				}
			}, 100);
		}

		Parameters params = cameraDevice.getParameters();
		params.getPictureSize();

		Size s = chooseCaptureSize(params);
		if (s != null) {
			params.setPictureSize(s.width, s.height);
		}
		// Collage shots with more than one cell use the JPEG rotation for device orientation 0.
		// Single shots follow the current device orientation.
		if (collageLayout != null && collageLayout.getCellCount() > 1) {
			int orientation = FileNameUtil.getJpegOrientation(cameraId,
					0);
			params.setRotation(orientation);
		} else {
			params.setRotation(pictureOrientation);
		}

		cameraDevice.setParameters(params);
		// The preview callback is cleared before the shot so no more frames reach the filter view.
		cameraDevice.setPreviewCallback((PreviewCallback) null);
		System.out.println("xyz takePicture");
		cameraDevice.takePicture(null, null, null, jpegcallback);
		previewState = STATE_CAPTURING;
		return true;
	}

	private boolean supportsFlash() {
		if (cameraDevice == null) {
			return false;
		}
		CameraParamsHelper cameraParamsHelper = new CameraParamsHelper();
		List<String> supportedFlashModes = cameraParamsHelper
				.getFlashModesWithDefaults(cameraDevice.getParameters());
		return supportedFlashModes != null && supportedFlashModes.size() > 0;
	}

	/**
	 * Keeps sizes matching targetAspectRatio, sorts them widest first and picks the first at most
	 * 1024 wide for a multi-cell collage or 2048 otherwise. For 3264x2448, 2048x1536 and 1024x768,
	 * a single shot gets 2048x1536 and a collage 1024x768. If none fits, the first supported size
	 * is used unfiltered.
	 */
	private Size chooseCaptureSize(Camera.Parameters params) {
		// choose the largest matching size within the width limit
		List<Size> supportedSizes = params.getSupportedPictureSizes();
		if (supportedSizes != null) {
			List<Size> filteredSizes = new ArrayList<Size>();
			for (Size s : supportedSizes) {
				double aspect = (double) s.width / s.height;
				double invAspect = (double) s.height / s.width;
				if (Math.abs(aspect - targetAspectRatio) <= 0.001
						|| Math.abs(invAspect
								- targetAspectRatio) <= 0.001) {
					filteredSizes.add(s);
				}
			}
			Collections.sort(filteredSizes,
					new Comparator<Camera.Size>() {
						@Override
						public int compare(Size a, Size b) {
							return b.width - a.width;
						}
					});

			boolean collage = (collageLayout != null && collageLayout
					.getCellCount() > 1);
			int maxWidth = collage ? 1024 : 2048;
			for (Size s : filteredSizes) {
				if (s.width <= maxWidth)
					return s;
			}
			return supportedSizes.get(0);
		}

		return null;
	}

	/**
	 * Applies the chosen size and keeps it in previewWidth and previewHeight, which size the frame
	 * buffers and tell the filter view how to read each frame.
	 */
	private void configurePreviewSize() {
		Camera.Parameters params = cameraDevice.getParameters();
		Size previewSize = choosePreviewSize(params);
		params.setPreviewSize(previewSize.width, previewSize.height);
		cameraDevice.setParameters(params);
		this.previewWidth = previewSize.width;
		this.previewHeight = previewSize.height;
	}

	// preview size when filtered
	public int previewWidth = 0, previewHeight = 0;

	/**
	 * Same filter and sort as for pictures, but the limit is on height. With 1440x1080, 960x720
	 * and 640x480 and a limit of 720, 960x720 wins. If none fits the smallest matching size is
	 * used, and if none matches the ratio, the first supported size.
	 */
	private Size choosePreviewSize(Camera.Parameters params) {
		List<Size> supportedSizes = params.getSupportedPreviewSizes();
		List<Size> filteredSizes = new ArrayList<Size>();
		for (Size s : supportedSizes) {
			double targetRatio = (double) s.width / s.height;
			double targetInvRatio = (double) s.height / s.width;
			if (Math.abs(targetRatio - targetAspectRatio) <= 0.001
					|| Math.abs(targetInvRatio - targetAspectRatio) <= 0.001) {
				filteredSizes.add(s);
			}
		}

		// supported sizes are not sorted by specification
		Collections.sort(filteredSizes, new Comparator<Camera.Size>() {
			@Override
			public int compare(Size a, Size b) {
				return b.width - a.width;
			}
		});

		int maxHeight = getMaxPreviewHeight();
		for (Size s : filteredSizes) {
			if (s.height <= maxHeight) {
				return s;
			}
		}
		
		if (filteredSizes.size() > 0) {
			return filteredSizes.get(filteredSizes.size()-1);
		} else {
			return supportedSizes.get(0);
		}
	}

	/**
	 * The smaller screen dimension, capped at 720; a 1080x1920 screen gives 720, a 480x800 screen
	 * gives 480.
	 */
	protected int getMaxPreviewHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);

		int len = Math.min(point.x, point.y);
		final int kMaxPreviewHeight = 720;
		if (len > kMaxPreviewHeight) {
			len = kMaxPreviewHeight;
		}
		return len;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (isFlashOn()) {
			hideFlashOverlay();
		}
		// The countdown is marked finished so later taps can start a new one.
		if (delayCountdown != null && delayCountdown.isCapturing()) {
			delayCountdown.setCapturing(false);
		}
		// Stopping the preview sets STATE_NONE, which is what lets startPreview run again for the
		// next collage cell.
		stopPreview();

		byte[] jpeg = data;
		if (collageLayout != null) {
			jpeg = cropToAspectRatio(data, collageLayout.getAspectRatio());
		}

		Uri uri = null;
		// With original saving on, the photo goes to the media store camera folder. A failure only
		// shows a toast, and uri stays null.
		if (appConfig.isSaveOriginImage()) {
			long time = System.currentTimeMillis();
			String fileName = FileNameUtil.buildImagePath(time);
			MediaStoreUtil.ensureCameraDir();
			try{
				uri = MediaStoreUtil.insertImage(getContentResolver(),
					fileName, time, null, jpeg, 0, 0);
			} catch (Exception ex){
				ToastUtil.showResource(appConfig.context, R.string.photo_save_failed);
			}
		} else {
			// Otherwise the JPEG is written to the app's files folder named by collageIndex. A
			// single shot writes 0.jpg, and each collage cell overwrites its own numbered file on
			// the next round.
			String path = getFilesDir().getAbsolutePath() + "/"
					+ collageIndex + ".jpg";
			StreamUtil.writeBytesToFile(jpeg, path);
			uri = Uri.fromFile(new File(path));
		}

		AppUsageUtil.recordCapture(getApplicationContext()); //拍照统计
		if (collageLayout != null && collageLayout.getCellCount() > 1) {
			addCollagePhoto(uri);
		} else {
			openEditor(uri);
		}
	}

	/**
	 * Passes the captured Uri and the live filter settings to the pre-editor. computeFilterDegree
	 * adds the angle they are applied at, and the top offset of the isometric overlay is passed as
	 * well.
	 */
	private void openEditor(Uri uri) {
		Intent intent = new Intent(this, PreEditorActivity.class);
		intent.setData(uri);
		Filter filter = filterView.getFilter();
		if (filter != null) {
			intent.putExtra("filter", filter.getPath());
		}
		int filterDegree = computeFilterDegree();
		intent.putExtra("strength", filterView.getStrength());
		intent.putExtra("blur", filterView.getBlur());
		intent.putExtra("vignette", filterView.getVignette());
		intent.putExtra("brightness", filterView.getBrightness());
		intent.putExtra("beauty", filterView.getBeauty());
		intent.putExtra("mirror", filterView.isMirrored());
		intent.putExtra("filterDegree", filterDegree);
		intent.putExtra("height_top_offset", previewIsometric.getTopOffset());
		launchActivityForResult(intent, REQUEST_CODE_EDITOR);
		captureCount += 1;

		HashMap<String, String> map = new HashMap<String, String>();
		// The event uses filterView.getFilter() and collageLayout directly, without the null
		// checks used above.
		map.put("filter_name", filterView.getFilter().getName());
		map.put("filter_strength", "" + filterView.getStrength());
		map.put("beauty_strength","" + filterView.getBeauty()); 
		map.put("blur","" + filterView.getBlur());
		map.put("vignette", ""+ filterView.getVignette());
		map.put("aspect_ratio", "" + collageLayout.getAspectRatio());
		
		AnalyticsHub.logEventWithParams(appConfig.context, "camera_click_capture_part1", map);
		
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("camera_id", "" + cameraId );
		map2.put("flash", flashModes[flashModeIndex]);
		map2.put("delay_time", ""+cameraSettings.getDelayCaptureTimer());
		map2.put("touch_capture", cameraSettings.isTouchCapture()? "on":"off");
		map2.put("save_origin", ""+appConfig.isSaveOriginImage());
		map2.put("water_mark", "" + appConfig.isWatermarkEnabled());
		
		AnalyticsHub.logEventWithParams(appConfig.context, "camera_click_capture_part2", map2);
		
	}

	/**
	 * Arrays are allocated when the first cell of a new round is taken and keep their values
	 * across retakes, so a retake only replaces one cell's entry.
	 */
	private void addCollagePhoto(Uri uri) {
		int cells = collageLayout.getCellCount();
		if (collageIndex == 0 && !retaking) {
			cellBeauties = new float[cells];
			cellBlurs = new float[cells];
			cellBrightnesses = new float[cells];
			cellStrengths = new float[cells];
			cellVignettes = new float[cells];
			cellMirrors = new boolean[cells];
			cellFilterDegrees = new int[cells];
			cellUris = new Uri[cells];
			cellFilterNames = new String[cells];
		}
		cellBeauties[collageIndex] = filterView.getBeauty();
		cellBlurs[collageIndex] = filterView.getBlur();
		cellBrightnesses[collageIndex] = filterView.getBrightness();
		cellStrengths[collageIndex] = filterView.getStrength();
		cellVignettes[collageIndex] = filterView.getVignette();
		cellMirrors[collageIndex] = filterView.isMirrored();
		cellFilterDegrees[collageIndex] = 0;
		cellUris[collageIndex] = uri;
		cellFilterNames[collageIndex] = filterView.getFilter().getPath();

		// Before the last cell the preview restarts and controls return. The index moves to the
		// next cell and its template image is shown; with 4 cells, shots go to indexes 0 to 3.
		if (collageIndex != cells - 1 && !retaking) {
			previewState = STATE_NONE;
			startPreview();
			previewPanel.enableControls();
            capturing = false;
            Log.d("DelayCaptureThread", "goto collage");
            collageIndex++;
			collageIndex %= cells;

			previewPanel.setPreviewBitmap(collageLayout.getCellImage(collageIndex));
			previewIsometric.setEmoji(collageLayout.getCellBitmap(collageIndex));
		} else {
			// After the last cell, or after any retake, the collage screen is opened with every
			// cell's Uri and settings. Retakes raise retakeCount, and a full round resets it and
			// is counted in captureCount.
			if (retaking) {
				retakeCount += 1;
			} else {
				retakeCount = 0;
			
				captureCount += 1;
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("is_retake", ""+retaking);
				map.put("collage_path", collageLayout.getPath());
				map.put("water_mark",""+appConfig.isWatermarkEnabled());
				map.put("cell_count", "" + collageLayout.getCellCount());
				map.put("row_count", "" + collageLayout.getRowCount());
				map.put("col_count", "" + collageLayout.getColCount());
				AnalyticsHub.logEventWithParams(appConfig.context, "camera_click_capture_collage", map);
			}
			Intent intent = new Intent(this, CollageActivity.class);
			intent.putExtra("collage",
					collageLayout.getPath());
			intent.putExtra("uri", cellUris);
			intent.putExtra("filter", cellFilterNames);
			intent.putExtra("strength", cellStrengths);
			intent.putExtra("blur", cellBlurs);
			intent.putExtra("vignette", cellVignettes);
			intent.putExtra("brightness", cellBrightnesses);
			intent.putExtra("beauty", cellBeauties);
			intent.putExtra("mirror", cellMirrors);
			intent.putExtra("filterDegree", cellFilterDegrees);
			intent.putExtra("emoji", collageLayout.getCellPaths());
			intent.putExtra("height_top_offset", previewIsometric.getTopOffset());
			intent.putExtra("retake_times", retakeCount);
			startActivityForResult(intent, REQUEST_CODE_COLLAGE);
		}
	}

	/**
	 * A ratio within 0.01 of 0.75 is returned unchanged. Otherwise the largest centered rectangle
	 * of the wanted ratio is fitted into the image bounds.
	 */
	private byte[] cropToAspectRatio(byte[] jpeg, double aspectRatio) {
		if (Math.abs(aspectRatio - 0.75) < 0.01) {
			return jpeg;
		}

		int orientation = ExifUtil.getOrientation(jpeg);
		Rect inRect = BitmapUtil.decodeBounds(jpeg);
		// swap inWidth and inHeight according to exif
		if (orientation % 180 != 0) {
			int tmp = inRect.right;
			inRect.right = inRect.bottom;
			inRect.bottom = tmp;
		}

		Matrix matrix = new Matrix();
		// A unit rectangle of the target ratio is mapped into the bounds with CENTER scaling. For
		// 3000x4000 bounds and ratio 1.0 the scale is 3000, giving the rectangle (0, 500, 3000,
		// 3500).
		RectF outRect = new RectF(0f, 0f, (float) aspectRatio, 1f);
		matrix.setRectToRect(outRect, new RectF(inRect),
				Matrix.ScaleToFit.CENTER);
		matrix.mapRect(outRect);
		byte[] result = new CropUtil().a(jpeg, StreamUtil.toRect(outRect));
		return result;
	}

	/**
	 * For pictureOrientation 0 both branches give 90, and for 180 both give 270. For 90 they
	 * differ: 180 when mirrored, 360 otherwise.
	 */
	private int computeFilterDegree() {
		int filterDegree = 0;
		if (filterView.isMirrored()) {
			filterDegree = (pictureOrientation + 90) % 360;
		} else {
			filterDegree = 360 - (pictureOrientation + 270) % 360;
		}
		return filterDegree;
	}

	@Override
	public void onAutoFocus(boolean succeeded, Camera camera) {
		// Focus finishing without a pending capture marks the preview focused so the next request
		// shoots at once. With a capture pending, the picture is taken whether or not focus
		// succeeded.
		if (previewState == STATE_FOCUSING) {
			previewState = STATE_PREVIEW_FOCUSED;
		} else if (previewState == STATE_CAPTURE_PENDING) {
			takePicture(this);
		}
	}

	@Override
	public void onShutter() {
	}

	@Override
	public void onSingleTap() {
		// Taps capture only when touch capture is on and no capture is already in progress.
		if (cameraSettings.isTouchCapture() && !capturing) {
			onCaptureRequested();
		}
	}

	/**
	 * True from the moment a shot is started until the next preview or resume. It blocks tap
	 * capture in the meantime.
	 */
	boolean capturing = false;
	@Override
	public void onTouchDown() {
		if (previewPanel.isPanelVisible()) {
			previewPanel.hidePanels();
		}
	}

	@Override
	public void onSwitch(int deltaX) {
		Filter filter = filterView.getFilter();
		int filterIndex = previewPanel.indexOfFilter(filter);
		int filterCount = previewPanel.filterList.size();
		// Wraps around the filter list; with 10 filters, index 0 and deltaX -1 give 9, and index 9
		// and +1 give 0.
		filterIndex = (filterIndex + deltaX + filterCount) % filterCount;
		previewPanel.selectFilter(filterIndex, true);
	}

	@Override
	public void onSlide(float deltaX, boolean finish) {
		// Brightness is clamped to 0..1; 0.9 plus 0.2 becomes 1.
		float value = filterView.getBrightness();
		value += deltaX; 
		if (value > 1) {
			value = 1;
		} else if (value < 0) {
			value = 0;
		}
		filterView.setBrightness(value);
		previewPanel.showBrightness(value, finish);
	}

	/**
	 * Set from outside this code. The collage path only runs when it has more than one cell, and
	 * its aspect ratio drives the JPEG crop.
	 */
	public CollageTemplate collageLayout = null;
	/**
	 * Cell being shot next in a collage round, or the cell being replaced while retaking.
	 */
	public int collageIndex = 0;
	private float[] cellStrengths = null;
	private float[] cellBlurs = null;
	private float[] cellVignettes = null;
	private float[] cellBrightnesses = null;
	private float[] cellBeauties = null;
	private boolean[] cellMirrors = null;
	private int[] cellFilterDegrees = null;
	private String[] cellFilterNames = null;
	private Uri[] cellUris = null;
	/**
	 * Set from the collage screen's result so the next shot replaces one cell and returns straight
	 * to that screen.
	 */
	public boolean retaking = false;
	private int retakeCount = 0;

	protected class CameraOpenThread extends Thread {
		private int cameraCount = 0;
		public CameraOpenThread() {
			super();
			setName("CameraOpenThread");
		}

		@Override
		public void run() {
			// With a single camera the back id is used whatever cameraId held.
			cameraCount = Camera.getNumberOfCameras();
			if (cameraCount == 1) {
				cameraId = CameraInfo.CAMERA_FACING_BACK;
			}

			try {
				// Writes cameraDevice from this worker thread. onPause and surfaceCreated join the
				// thread before they read it.
				cameraDevice = FileNameUtil.openCameraProxy(CameraActivity.this, cameraId);
			} catch (Throwable t) {
				// A failed open posts both finish messages to the base class through
				// dispatchMessage's default branch and clears the thread reference.
				Log.d("CameraOpenThread", "err OpenCamera");
				messageHandler
						.obtainMessage( MSG_FINISH_AND_TOAST,
								R.string.camera_start_failed, 0).sendToTarget();
				messageHandler.sendEmptyMessage(MSG_FINISH);
				cameraOpenThread = null;
				return;
			}
			messageHandler.sendEmptyMessage(MSG_CAMERA_OPENED);
		}
	}

	private class RecentPhotoThread extends Thread {

		@Override
		public void run() {
			LoadedPhoto photo = recentPhotoLoader.loadRecentPhoto(
					CameraActivity.this, contentResolver,
					MediaStoreUtil.bucketId);
			// Only a photo with both a Uri and a bitmap is shown; anything else clears the
			// thumbnail.
			if (photo != null && photo.getUri() != null
					&& photo.getBitmap() != null) {
				messageHandler
						.obtainMessage(
								MSG_SET_RECENT_PHOTO,
								Pair.create(photo.getUri(),
										photo.getBitmap())).sendToTarget();
			} else {
				messageHandler.sendEmptyMessage(MSG_RESET_RECENT_PHOTO);
			}
		}
	}

	private RecentPhotoLoader recentPhotoLoader = new RecentPhotoLoader();

	private static final int MSG_CAMERA_OPENED = 8199;
	private static final int MSG_FINISH_AND_TOAST = 4100;
	private static final int MSG_FINISH = 4098;
	private static final int MSG_SET_RECENT_PHOTO = 8197;
	private static final int MSG_RESET_RECENT_PHOTO = 8198;

	/**
	 * STATE_CAPTURING is 3 and STATE_PREVIEW_FOCUSED is 4, so the values do not follow the order
	 * in which the states are entered.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_PREVIEW = 1;
	private static final int STATE_FOCUSING = 2;
	private static final int STATE_PREVIEW_FOCUSED = 4;
	private static final int STATE_CAPTURING = 3;
	private static final int STATE_CAPTURE_PENDING = 5;

	private OrientationHelper.OrientationCallback orientationCallback = new OrientationHelper.OrientationCallback() {
		@Override
		public void onOrientationChange(int orientation) {
			deviceOrientation = orientation;
			pictureOrientation = FileNameUtil.getJpegOrientation(cameraId,
					orientation);
			// Brings the JPEG rotation into 0..359; -90 becomes 270 and 450 becomes 90.
			pictureOrientation = (pictureOrientation + 360) % 360;
			Log.d(TAG, "mDeviceOrientation=" + deviceOrientation
					+ ", " + " mPicOrientation=" + pictureOrientation);
		}
	};

	private DelayCaptureController.CaptureCallback delayListener = new DelayCaptureController.CaptureCallback() {
        @Override
        public void onCaptureTriggered() {
        }

        @Override
		public boolean canCapture() {
			return true;
		}

		@Override
		public void onCountdownTick( int remainingTime ) {
			// Each tick above zero shows the remaining seconds with a pulse. At zero the capture
			// runs only if delayPending is still set.
			if (remainingTime > 0) {
				delayTimeRoot.setVisibility(View.VISIBLE);
				delayTimeText.setText("" + remainingTime);
				pulseView(delayTimeText);
			} else {
				if (delayPending) {
					onCaptureRequested();
				}
				delayTimeRoot.setVisibility(View.GONE);
			}
		}

        @Override
        public void onCancelled() {
			// Hides the countdown and gives back the controls that a capture started during the
			// countdown had disabled.
			delayTimeRoot.setVisibility(View.GONE);
            previewPanel.enableControls();
        }

        @Override
        public void onCaptureStart() {
 		}

        @Override
        public boolean canPlaySound() {
            return false;
        }
    };

	@Override
	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
		// Runs on the handler's thread after a successful open: focus mode is applied before the
		// preview starts, then the thread reference is cleared so isCameraOpening turns false.
		case MSG_CAMERA_OPENED: {
			Camera.Parameters params = cameraDevice
					.getParameters();
			setFocusModeIfSupported(params);
			cameraDevice.setParameters(params);
			startPreview();

			cameraOpenThread = null;
			break;
		}
		case MSG_SET_RECENT_PHOTO: {
			// The Uri and bitmap come from RecentPhotoThread as one Pair.
			Pair<Uri, Bitmap> pair = (Pair<Uri, Bitmap>) msg.obj;
			previewPanel.setCapturedPreview(pair.first,
					pair.second);
			break;
		}
		case MSG_RESET_RECENT_PHOTO: {
			previewPanel.setCapturedPreview(null, null);
			break;
		}
		default: {
			super.dispatchMessage(msg);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 means no cell to replace.
		int replaceCell = -1;
		switch (requestCode) {
		case REQUEST_CODE_COLLAGE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				replaceCell = data.getIntExtra(
						"replace",
						-1);
			}
			// The result goes back to the external caller only for an OK result with no replace
			// cell while in pending mode 2. Every other case restarts shooting at cell 0, or at
			// the chosen cell as a retake.
			if (replaceCell != -1 || resultCode != Activity.RESULT_OK
					|| appConfig.getPendingMode() != 2) {
				retaking = replaceCell > -1;
				collageIndex = retaking ? replaceCell : 0;
				previewPanel.setPreviewBitmap(collageLayout
						.getCellImage(collageIndex));
				previewIsometric.setEmoji(collageLayout.getCellBitmap(collageIndex));
			} else {
                Intent intent = new Intent();
                intent.setData(data.getData());
				if (data.getExtras() != null) {
					intent.putExtras(data.getExtras());
				}
				// After returning a result the pending mode goes back to 1 and the output Uris are
				// cleared, so the next start begins fresh.
				appConfig.setPendingMode(1);
				appConfig.clearImageUris();
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case REQUEST_CODE_EDITOR:
			// Editor results are passed back only in pending mode 2. In normal mode the camera
			// simply resumes.
			if (resultCode == Activity.RESULT_OK && appConfig.getPendingMode() == 2) {
				Uri uri = data.getData();
				Intent intent = new Intent(null, uri);
				intent.putExtra("picFormat", "jpeg");
				if (data.getExtras() != null) {
					intent.putExtras(data.getExtras());
				}
				appConfig.setPendingMode(1);
				appConfig.clearImageUris();
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Volume key presses are consumed so they do not change the volume; the release triggers
		// capture in onKeyUp.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume, d-pad center and camera key releases all act as a shutter press.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_CAMERA:
			onCaptureRequested();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void pulseView(View v) {
		ObjectAnimator anim;
		// The animator is built once and kept in the view's tag, so each countdown tick restarts
		// the same animation instead of making a new one.
		if (v.getTag() != null) {
			anim = (ObjectAnimator) v.getTag();
		} else {
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
					"scaleX", 1f, 1.5f);
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
					"scaleY", 1f, 1.5f);
			PropertyValuesHolder pvhAlpha = PropertyValuesHolder
					.ofFloat("alpha", 1f, 0.1f);

			anim = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY,
					pvhAlpha);
			anim.setInterpolator(new AccelerateInterpolator());
			anim.setDuration(800);
			v.setTag(anim);
		}
		anim.start();
	}

	@Override
	protected void onDestroy() {
		if( giftBoxAds != null ){
			giftBoxAds.destroy();
		}
		super.onDestroy();
		Log.e(TAG, "onDestory!!!");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Request code 1 starts the camera open thread when granted. A denial shows a toast
			// and closes the screen.
			case 1: {
				if (grantResults.length > 0 && grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {
					cameraOpenThread = new CameraOpenThread();
					cameraOpenThread.start();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.request_for_camera_permission_denied),
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
			// Request code 10 starts loading the recent photo when granted; a denial also closes
			// the screen.
			case 10: {
				if (grantResults.length > 0 && grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {
					recentPhotoThread = new RecentPhotoThread();
					recentPhotoThread.start();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.request_for_external_storage_permission_denied),
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
		}
	}

	private void initAds(){
        // The gift box icon inside previewPanel's view opens the gift box shown in rl_giftbox, so
        // previewPanel must exist first.
        giftBoxAds = new GiftBoxAds(this, (ViewGroup)findViewById(R.id.rl_giftbox));
		ImageView giftBoxIcon = (ImageView)previewPanel.rootView.findViewById(R.id.iv_giftbox);
		giftBoxAds.bindTrigger(giftBoxIcon, "camera");
	}
}
