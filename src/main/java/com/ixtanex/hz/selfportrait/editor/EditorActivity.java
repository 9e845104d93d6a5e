/*
 * Hosts the photo editor. onCreate shows the main editor view and starts a background thread, the
 * activity's own run(), which loads the intent's image into the shared EditorFaceEngine, stores
 * that bitmap and prepares the makeup engine. Views report to the activity through the shared
 * handler, and dispatchMessage turns those codes into going back, switching editor views, saving
 * to the camera folder or reloading makeup data. switchEditor and finish first wait for the load
 * thread behind a progress dialog, so a view swap or teardown never overlaps the load.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.melnetor.faceeditor.AppState;
import com.melnetor.faceeditor.BaseActivity;
import com.melnetor.faceeditor.R;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.StorageUtil;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.editor.engine.EditedImageStore;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;
import com.ixtanex.hz.selfportrait.makeup.FaceLayoutBuilder;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.melnetor.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.AppUtils;
import com.ixtanex.hz.selfportrait.util.CameraStorage;
import com.ixtanex.hz.selfportrait.util.SettingsManager;
import com.ixtanex.hz.selfportrait.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Runnable is implemented so the activity itself can serve as the body of the image-loading thread
 * started in onCreate.
 */
public class EditorActivity extends BaseActivity implements Runnable {
	/**
	 * Shared engine singleton, fetched near the end of onCreate after initLibrary has run.
	 */
	private EditorFaceEngine engine = null;
	private Uri imageUri;
	/**
	 * The editor view now on screen; switchEditor replaces it, and the old instance is kept only
	 * long enough to animate its panels out.
	 */
	public EditorViewBase editorView = null;

	/**
	 * Set to null once the thread has been joined; finish and switchEditor check isAlive before
	 * doing anything that needs the loaded image.
	 */
	private Thread loadThread = null;
	private SaveTask saveTask = null;
    private String imagePath;
    private SettingsManager settingsManager;
    /**
     * Holds the running editor in editorActivity, which onCreate uses to allow only one editor at
     * a time.
     */
    private AppState app = AppState.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    DisplayMetrics dm = getResources().getDisplayMetrics();    
	    int screenWidth = dm.widthPixels;  
	    int screenHeight = dm.heightPixels;  
	    int densityDpi = dm.densityDpi;  
	    Log.d("alex","ScreenWxScreenH="+screenWidth+"x"+screenHeight+", displayMetrics.densityDpi="+densityDpi);
        AppState.getInstance().context = getApplicationContext();
		// An earlier editor still registered in AppState is finished before this one registers
		// itself.
		if(app.editorActivity!=null && app.editorActivity != this)
			app.editorActivity.finish();
		app.editorActivity = this;
		MobclickAgent.updateOnlineConfig(this);
		
		// Drops bitmaps stored by an earlier session before run() stores this session's first one.
		EditedImageStore.getInstance().clear();

		EditorFaceEngine.initLibrary();
		settingsManager = SettingsManager.getInstance();

		editorView = new EditorViewMain(this);
		setContentView(editorView);

		// Codes such as 12291 and 12294 that the view sends through this handler are the ones
		// dispatchMessage handles.
		editorView.setHandler(handler);
		((EditorViewMain) editorView).updateUndoRedoButtons();
		engine = EditorFaceEngine.getInstance();

		// Loading runs off the UI thread, so onCreate returns and the view appears before the
		// image is ready.
		loadThread = new Thread(this);
		loadThread.start();

		saveTask = new SaveTask();
		AppUtils.applyFixedBrightness(getWindow(), getContentResolver());
	}

	// load the image which was selected
	private boolean loadImage() {
		// The real path is tried first and StorageUtil is the fallback, but imagePath is only
		// recorded. The load itself depends on the URI scheme. With no data the editor is told to
		// exit, and false is returned, so run() also posts the load-failed toast.
		boolean ok = false;
		if(getIntent().getData()!=null)
	{			imageUri =  getIntent().getData();
			imagePath = AppUtils.getRealPathFromUri(EditorActivity.this, imageUri);
			if(imagePath == null)
				imagePath = StorageUtil.getPathFromUri(EditorActivity.this, imageUri);
			// A "file" URI is loaded from its filesystem path; any other scheme, such as content,
			// is loaded through the URI.
			if(imageUri.getScheme().equalsIgnoreCase("file"))
				ok = engine.loadFromPath(imageUri.getPath());
			else
				ok = engine.loadFromUri(imageUri);
	}else{	
		LogUtil.warn("EditorActivity", "No image iput, exit.");
			// 4098: exit the editor
			handler.sendEmptyMessage(4098);
		}
		// postInvalidate is used because this runs on the load thread, where invalidate may not be
		// called.
		editorView.displayView.postInvalidate();
		return ok;
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Called after a load, on message 12292, and on result code 1. When detection found no face, a
	 * single layout is built from the image size and saved back to the session, so later readers
	 * see the same face. Only faces[0] is passed to the makeup engine.
	 */
	private void initMakeupEngine() {
		MakeupEngine.Init_Lib();
		DetectionResult[] faces = engine.getSession().getFaces();
		if (faces == null || faces.length < 1) {
			faces = new DetectionResult[] { FaceLayoutBuilder.fromSize(engine
					.getSession().getWidth(), engine.getSession().getHeight())
		};
			engine.getSession().setFaces(faces);
		}
		MakeupEngine.ReloadFaceInfo(engine.getSession().getBitmap(), faces[0],
				true);
	}

	@Override
	public void finish() {
		// While the loader runs, exit waits for it behind a dialog and then sends 4098 again, so
		// the makeup library is only torn down once run() can no longer be calling
		// initMakeupEngine.
		if (loadThread != null && loadThread.isAlive()) {
			AppUtils.runWithProgress(this, null,
					getResources().getString(R.string.edt_dlg_wait),
					new Runnable() {
						@Override
						public void run() {
							AppUtils.joinQuietly(loadThread);
							loadThread = null;
							handler.sendEmptyMessage(4098);
						}
					}, handler);
		} else {
			if (loadThread != null) {
				loadThread = null;
			}
			MakeupEngine.UnInit_Lib();
			super.finish();
		}
	}

	@Override
	protected void onPause() {
		// Display rendering is paused before the activity pauses, and resumed in onResume before
		// super.
		editorView.pauseDisplay();
		super.onPause();
	}

	@Override
	protected void onResume() {
		editorView.resumeDisplay();
		super.onResume();
		Log.d("bug", "(mEngine.getEditBitmap() == null)?"
				+ (engine.getSession() == null)+", mEngine="+engine);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// The view handles back first. Its handleBack returns false only when it has set
		// backVisible to false, and only then does the activity leave, asking first if the engine
		// reports changes.
		if (!editorView.handleBack()) {
			if (editorView.hasChanges()) {
				final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
				dialog.setContentView(R.layout.dialog_back);
				dialog.findViewById(R.id.back_dialog_confirm).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The view gets one more chance: if it consumes back now, the
								// dialog stays open.
								if (editorView.handleBack()) {
									return;
								}
								dialog.dismiss();
								handler.sendEmptyMessage(4098);
								onExitConfirmed();
							}
						});
				dialog.findViewById(R.id.back_dialog_cancel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	private void onExitConfirmed() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the arg1 that EditorViewBase's face-point button puts in its 4097
		// message. After it returns, makeup data is reloaded and the editor switches to
		// "target_mode", which defaults to 0, the main view.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				initMakeupEngine();
				switchEditor(data.getIntExtra("target_mode", 0), 0);
				break;
			// 8193 returns from the image picker: a new editor opens the picked image, takes this
			// one's place and answers this one's caller.
			case 8193:
				startActivity(new Intent(this, EditorActivity.class).setData(data.getData())
						.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	public void dispatchMessage(Message message) {
		// 12294 comes from a view's cancel button, 12291 carries a target mode in arg1, and 28673
		// is queued by switchEditor.
		switch (message.what) {
		case 12294:
			onBackPressed();
			break;
		case 12291:
			switchEditor(message.arg1, message.arg2);	
			break;
		case 12290:

			// The save time gives both the file name and the date taken. The saved URI and path go
			// back to the caller as the result, and the editor then exits. Any exception instead
			// posts 4100 with file_save_failed, and the editor stays open.
			AppUtils.runWithProgress(this, "", "", new Runnable() {
				@Override
				public void run() {
					try{
					long dateTaken = System.currentTimeMillis();
					String filename = FileNameUtil.buildImagePath(dateTaken);
					CameraStorage.ensureCameraDir();
					// Save the image.
					Uri uri = CameraStorage.saveImage(getContentResolver(), filename, dateTaken,
							null, 0, engine.getResultBitmap());
					Intent intent = new Intent();
					intent.setDataAndType(uri, "image");
					intent.putExtra("shareImagePath",filename);
					intent.putExtra("shareActivityCallFrom", 0);
					setResult(RESULT_OK, intent);
					handler.sendEmptyMessage(4098);
					}
					catch(Exception ex){
						Message.obtain(handler, 4100, R.string.file_save_failed, 0).sendToTarget();
					}
				}
			}, handler);
			break;

		case 12293:
			break;
		case 12292:
			initMakeupEngine();
			break;
        case 28673:
        	// Hides the bar text only while it is still visible, so the push-out animation is not
        	// replayed on a view whose text is already gone.
        	if(editorView.barText.getVisibility() == View.VISIBLE)
        		editorView.hideBarText();
            break;
		default:
			super.dispatchMessage(message);
			break;
		}
	}

	/**
	 * targetMode picks the view class. If the current view is already that class, the method
	 * returns with nothing changed, and an unknown mode throws. mode is only passed along when the
	 * call is retried.
	 */
	private void switchEditor(int targetMode, int mode) {
		// While loading, the thread is joined behind a progress dialog, and the switch is then
		// re-posted through the handler so the new view is built by that handler's thread.
		if (loadThread != null && loadThread.isAlive()) {
			AppUtils.runWithProgress(this, null,
					getResources().getString(R.string.edt_dlg_wait),
					new Runnable() {
						@Override
						public void run() {
							AppUtils.joinQuietly(loadThread);
							loadThread = null;
							handler.post(new Runnable() {
								@Override
								public void run() {
									switchEditor(targetMode, mode);
								}
							});
						}
					}, handler);
			return;
		}

		// The outgoing view is kept so its panels can slide out before the new view replaces it.
		final EditorViewBase oldView = editorView;
		switch (targetMode) {
		case -1:
			if (!(editorView instanceof EditorViewOneKeyBeautify)) {
				editorView = new EditorViewOneKeyBeautify(this, handler);
			} else
				return;
			break;
		case 0:
			if (!(editorView instanceof EditorViewMain)) {
				editorView = new EditorViewMain(this);
			} else
				return;
			break;
		case 4:
			if (!(editorView instanceof EditorViewFilter)) {
				editorView = new EditorViewFilter(this);
			} else
				return;
			break;
		case 10:
			if (!(editorView instanceof EditorViewEyeCircle)) {
				// Views from here down are built with the application context held in AppState,
				// not with the activity.
				editorView = new EditorViewEyeCircle(appState.context);
			} else
				return;
			break;

		case 11:
			if (!(editorView instanceof EditorViewEyeBag)) {
				editorView = new EditorViewEyeBag(appState.context);
			} else
				return;
			break;
		case 9:
			if (!(editorView instanceof EditorViewEyeShine)) {
				editorView = new EditorViewEyeShine(appState.context);
			} else
				return;
			break;
		case 8:
			if (!(editorView instanceof EditorViewEnlargeEyes)) {
				editorView = new EditorViewEnlargeEyes(appState.context);
			} else
				return;
			break;

		case 6:
			if (!(editorView instanceof EditorViewFace)) {
				editorView = new EditorViewFaceWhiten(appState.context);
			} else
				return;
			break;
		case 15:
			if (!(editorView instanceof EditorViewFaceColor)) {
				editorView = new EditorViewFaceColor(appState.context);
			} else
				return;
			break;
		case 14:
			if (!(editorView instanceof EditorViewFaceSoften)) {
				editorView = new EditorViewFaceSoften(appState.context);
			} else
				return;
			break;
		case 12:
			if (!(editorView instanceof EditorViewDeblemish)) {
				editorView = new EditorViewDeblemish(appState.context);
			} else
				return;
			break;
		case 5:
			if (!(editorView instanceof EditorViewCrop)) {
				editorView = new EditorViewCrop(appState.context);
			} else
				return;
			break;
		case 7:
			if (!(editorView instanceof EditorViewFaceTrim)) {
				editorView = new EditorViewFaceTrim(appState.context);
			} else
				return;
			break;
		default:
			// Any mode without a case, for example 3, ends up here.
			throw new RuntimeException();
		}
		editorView.setHandler(handler);
		// 28673: hide the bar text
		handler.sendEmptyMessageDelayed(28673, 500);
		// The engine gets the new mode before the old panels start sliding out.
		engine.setEditMode(targetMode);
		// Going from 0 to 4, for example: a filter view is built, 28673 is queued for 500 ms, the
		// engine switches to mode 4, the old panels slide out over 300 ms, and when the fade ends
		// the filter view becomes the content and slides its panels in.
		oldView.hidePanels(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						setContentView(editorView);		
						editorView.showPanels(null);
					}
				});
			}
		});
	}

	@Override
	public void run() {
		// On success the loaded bitmap becomes the first stored image and makeup data is prepared.
		// On failure a toast is shown and the editor exits.
		if (loadImage()) {
			EditedImageStore.getInstance().store(
					engine.getSession().getBitmap());
			initMakeupEngine();
		} else {
			// 4100: show a toast
			Message.obtain(handler, 4100,
					R.string.edt_tst_load_failed, 0).sendToTarget();
			handler.sendEmptyMessage(4098);
		}
	}

	/**
	 * When the engine reports changes, saves the edited image, keeps the resulting URI, and then
	 * lets the current view finish its confirm step.
	 */
	private class SaveTask implements Runnable {

		private Thread worker = null;
		private Uri resultUri = null;

		public SaveTask() {
		}

		@Override
		public void run() {
			if (editorView.hasChanges()) {
				resultUri = engine.saveEdited();
				editorView.onConfirm();
			}
		}
	}
}
