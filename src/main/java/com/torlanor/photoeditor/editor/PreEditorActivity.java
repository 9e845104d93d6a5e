/*
 * Shows the picture from the intent's data Uri in a FilterView and applies the filter and
 * adjustment extras. A NormalEditorMode panel and touch callbacks then let the user change them:
 * onSwitch cycles filters and onSlide moves brightness within 0–1. save writes the rendered image,
 * with a watermark when enabled, and records it in the MediaStore. After that it either hands the
 * picture back to the calling app (pending mode 2) or reports path and Uri to an OnSaveListener.
 * savedPath and fileUri are written by the save runnable and read afterwards by the result code
 * and the completion callback.
 */
package com.torlanor.photoeditor.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.torlanor.photoeditor.BaseActivity;
import com.torlanor.photoeditor.AppConfig;
import com.torlanor.photoeditor.camera.TouchControlView;
import com.torlanor.photoeditor.index.IndexActivity;
import com.melnetor.ads.SaveProgressBar;
import com.melnetor.ads.GiftBoxAds;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterView;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.StreamUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.AppUsageUtil;
import com.camera360.selfieplus.R;
import com.cydelor.share.helper.ShareHelper2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PreEditorActivity extends BaseActivity implements TouchControlView.TouchControlListener {
	private AppConfig config = AppConfig.getInstance();
	public FilterView filterView = null;
	/**
	 * Starts as the intent's data Uri and is replaced by the MediaStore Uri after each save of an
	 * edited picture; null at onCreate closes the screen.
	 */
	Uri fileUri = null;
	private ArrayList<Filter> filters = null;

	private NormalEditorMode editorController = null;
	private Runnable saveToastRunnable;
	
	/**
	 * Path of the last written file; stays null until an edited picture has been saved.
	 */
	private String savedPath = null;
	private String lastSavedName = null;

    /**
     * Filter rotation from the filterDegree extra, 0 when absent, used for every filter set on the
     * view, both from the intent and through applyFilter.
     */
    private int filterDegree;

    private GiftBoxAds giftBoxController;
	
	private ShareHelper2 shareHelper = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_editor_activity);
		fileUri = getIntent().getData();
        filterDegree = getIntent().getIntExtra("filterDegree", 0);
		// With no picture neither setupViews nor setupGiftBox runs, so filterView,
		// editorController and giftBoxController stay null.
		if (fileUri == null) {
			ToastUtil.showResource(this, R.string.invalid_file);
			closeActivity();
		} else {
			setupViews();
			setupGiftBox();
		}
	}
	
	private void setupViews() {
		filterView = (FilterView) findViewById(R.id.pre_edit_filter_view);
        filterView.setScaleToFit(true);

		Intent intent = getIntent();
		float beauty = intent.getFloatExtra("beauty", 0);

		int offset = intent.getIntExtra("height_top_offset", 0);
		String filter = intent.getStringExtra("filter");
		// The panel is told whether pending mode is 2, the same test save uses to choose between
		// returning a result and calling the listener.
		editorController = new NormalEditorMode(this, filterView, filter, beauty, config.getPendingMode() == 2);
		((LayoutParams) filterView.getLayoutParams()).topMargin = offset;		
		// Loading the picture and applying the extras go through AppUsageUtil.runWithDialog with
		// messageHandler; a failed load closes the screen.
		AppUsageUtil.runWithDialog(PreEditorActivity.this, new Runnable() {
			@Override
			public void run() {
				boolean result = applyIntentFilters();
				if (!result) {
					closeActivity();
				}
			}
		}, messageHandler);
		
		TouchControlView controlView = (TouchControlView) findViewById(R.id.pre_edit_touch_controller);
		controlView.setZoomEnabled(true);
		controlView.setSlideEnabled(true);
		controlView.setTouchControlListener(this);

		// Hides the save toast and slides it down while fading it out
		saveToastRunnable = new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.GONE);
				int fadeDuration = 150;
				int offset = DensityUtil.dpToPx(PreEditorActivity.this, 100.0f);
				Animation anim = new TranslateAnimation(0f, 0f, 0f, offset);
				
				Animation fadeAnim = new AlphaAnimation(1f, 0f);
				
				anim.setDuration(fadeDuration);
				fadeAnim.setDuration(fadeDuration);
				
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(anim);
				set.addAnimation(fadeAnim);
				set.setFillEnabled(true);
				
				findViewById(R.id.pre_edit_save_toast_text).setAnimation(set);
				set.startNow();
			}
		};

		if(config.getPendingMode() == 2){
		}
        RelativeLayout view = (RelativeLayout)findViewById(R.id.load_camera_pannelr_rl);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.addView(editorController.getView(),lp);

    }
	
	/**
	 * Defaults when an extra is absent: strength 1, blur, vignette and beauty 0, brightness 0.5
	 * (the middle of the 0–1 range onSlide clamps to), no mirroring. Returns whether the image
	 * loaded.
	 */
	private boolean applyIntentFilters() {
		
		Intent intent = getIntent();
		String filter = intent.getStringExtra("filter");
		// The int field filterDegree (from the int extra "filterDegree") is the one passed to
		// setFilter as the filter rotation.
		float strength = intent.getFloatExtra("strength", 1.0f);
		float blur = intent.getFloatExtra("blur", 0.0f);
		float vignette = intent.getFloatExtra("vignette", 0.0f);
		float beauty = intent.getFloatExtra("beauty", 0.0f); 
		float brightness = intent.getFloatExtra("brightness", 0.5f); 
		boolean mirror = intent.getBooleanExtra("mirror", false); 

		boolean result = false;
		if (fileUri != null) {
			// Rotation is reset to 0 with the mirror flag before loading, and the adjustments are
			// applied only after loadImage succeeds.
			filterView.setRotation(0, mirror);
			result = filterView.loadImage(fileUri);

			if ( result ) {
				// Without a filter extra the view keeps its current filter.
				if ( filter != null ) {
					filterView.setFilter(new Filter(config.context, filter),this.filterDegree);
                    Log.d("editor_dev","Pre Editor FilterRotate:" + this.filterDegree);
				}
				filterView.setStrength(strength);
				filterView.setBlur(blur);
				filterView.setVignette(vignette);
				filterView.setBrightness(brightness);
				filterView.setBeauty(beauty);
				// Posted to messageHandler so the blur and vignette icons are updated only after
				// filters are applied, on the handler's thread.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						editorController.updateBlurButton();
						editorController.updateVignetteButton();
					}
				});
			}
			
		}
		return result;
	}
	
	/**
	 * Returns null when watermarking is off; otherwise decodes the watermark resource anew on each
	 * save.
	 */
	private Bitmap loadWatermark() {
		if (!appConfig.isWatermarkEnabled()) {
			return null;
		}
		return BitmapFactory.decodeResource(getResources(), R.mipmap.wartermark_01);
	}
	
	@Override
	protected void onResume() {
		BeautyUtil.beautifyUnInit();
		BeautyUtil.beautifySetIsEditor(true);
		filterView.resume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {	
		filterView.pause();

		super.onPause();
	}

	
	@Override
	public void onSingleTap() {

	}

	@Override
	public void onTouchDown() {
		// A touch first hides any open panel.
		if ( editorController.isPanelVisible() ) {
			editorController.hidePanels();
		}
	}

	@Override
	public void onSwitch(int direction) {
		
	    Filter filter = filterView.getFilter();
	    int index = editorController.indexOfFilter(filter);
	    int size = editorController.filterList.size();
	    // Wraps around the panel's filter list: with 8 filters, index 7 and direction 1 gives
	    // (7+1+8)%8 = 0, and index 0 with -1 gives 7. An empty list makes % throw
	    // ArithmeticException.
	    index = (index + direction + size) % size;
	    
	    editorController.selectFilter(index, true);		
	}

	@Override
	public void onSlide(float slideX, boolean startSliding) {
	    float brightness = filterView.getBrightness() + slideX;
	    // Clamped to 0–1: brightness 0.9 with slideX 0.25 gives 1.15, stored as 1.0, and the panel
	    // shows the clamped value.
	    if (brightness > 1.0f) {
	    	brightness = 1.0f;
	    } else if ( brightness < 0.0f) {
	    	brightness = 0.0f;
	    }
	    
	    filterView.setBrightness(brightness);
	    editorController.showBrightness(brightness, startSliding);
	}


	/**
	 * Both branches start the same way when the view is dirty. A timestamped path is built and
	 * then replaced by the path of the last file-scheme Uri in config.getImageUris(), so that file
	 * is overwritten. The image is saved, its EXIF orientation is read, and it is inserted into
	 * the MediaStore with width × height passed along. The media scanner is notified, and fileUri
	 * takes the new Uri.
	 */
	public  void save(final OnSaveListener l) {

        // Mode 2 returns the picture to the calling app; the listener is not called in this
        // branch.
        if(config.getPendingMode() == 2) {
            AppUsageUtil.runWithDialog(this, new Runnable() {
                @Override
                public void run() {
                	long timestamp = System.currentTimeMillis();
                    ArrayList<Uri> uris = config.getImageUris();
                    Uri uri = null;
                    // An unchanged picture is not written, so savedPath keeps the value from an
                    // earlier save.
                    if (filterView.isDirty()) {
                        MediaStoreUtil.ensureCameraDir();
                        savedPath = FileNameUtil.buildImagePath(timestamp);
                        if (uris != null && uris.size() > 0) {
                            for (Uri oriUri : uris) {
                                if (oriUri.getScheme().equals("file")) {
                                    savedPath = oriUri.getPath();
                                }
                            }
                        }
                        Point size = filterView.saveBitmapToFile(savedPath, loadWatermark());
                        int rotation = ExifUtil.getOrientation(savedPath);
                        uri = MediaStoreUtil.insertImage(savedPath, timestamp, rotation, size.x * size.y, null, getContentResolver());

                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        fileUri = uri;
                    }

                    // Wait a bounded number of checks for the saved file to appear
                    int timeout = 5000;
                    // Each check costs one decrement, and the loop gives up once timeout reaches
                    // 10, after 4990 failed checks; the decode below then decides whether the file
                    // is usable.
                    while (!new File(savedPath).exists()) {
                        timeout -= 1;
                        if (timeout <= 10 ){
                            break;
                        }
                    }

                    Bitmap bitmap = BitmapFactory.decodeFile(savedPath);
                    // An unreadable file closes the screen without setting a result.
                    if (bitmap == null) {
                        closeActivity();
                    } else {
                        // No Uris from the caller means a small copy of the bitmap goes back
                        // inline under the "data" extra with the "inline-data" action; a full-size
                        // one is over the binder's limit for a result. uris is not null-checked
                        // here, so a null list throws.
                        if (uris.size() == 0) {
                            Intent i = new Intent("inline-data");
                            if (uri != null) {
                                i.setData(uri);
                            }
                            i.putExtra("data", inlineCopy(bitmap));
                            setResult(RESULT_OK, i);
                            closeActivity();
                        } else {
                            for (Uri u : uris) {
                                // Only content Uris are written, since a file Uri was already used
                                // as savedPath above. Each stream gets a JPEG at quality 80 and is
                                // closed in finally, and a Uri that can't be opened is logged and
                                // skipped.
                                if (u == null || !u.getScheme().equals("content") || bitmap == null) {
                                    continue;
                                }
                                OutputStream out = null;
                                try {
                                    out = getContentResolver().openOutputStream(u);
                                    if ( out != null ) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } finally {
                                    StreamUtil.closeQuietly(out);
                                }
                            }
                            // The result carries the MediaStore Uri only when this call saved an
                            // edit; closing is posted to messageHandler.
                            Intent i = new Intent();
                            if (uri != null) {
                                i.setData(uri);
                            }
                            setResult(RESULT_OK, i);
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    closeActivity();
                                }
                            });
                        }
                    }
                }

            }, messageHandler);

        }else {
            // Other modes keep the picture in the app: the same save runs under a progress bar,
            // and on completion the listener is called on the UI thread.
            AppUsageUtil.runWithSaveProgress(PreEditorActivity.this, new Runnable() {
                @Override
                public void run() {
                	long timestamp = System.currentTimeMillis();
                    ArrayList<Uri> uris = config.getImageUris();
                    if (filterView.isDirty()) {
                        MediaStoreUtil.ensureCameraDir();
                        savedPath = FileNameUtil.buildImagePath(timestamp);
                        if (uris != null && uris.size() > 0) {
                            for (Uri uri : uris) {
                                if (uri.getScheme().equals("file")) {
                                    savedPath = uri.getPath();
                                }
                            }
                        }
                        Point size = filterView.saveBitmapToFile(savedPath, loadWatermark());
                        int rotation = ExifUtil.getOrientation(savedPath);
                        Uri uri = MediaStoreUtil.insertImage(savedPath, timestamp, rotation, size.x * size.y, null, getContentResolver());

                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        fileUri = uri;
                    }

                }
            }, messageHandler, new SaveProgressBar.SaveProgressListener() {
                @Override
                public void onComplete() {
                    PreEditorActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both values must be set. A picture that was never edited or saved
                            // leaves savedPath null, so no callback happens.
                            if (savedPath != null && fileUri != null) {
                                l.onSaved(savedPath, fileUri);
                            }
                        }
                    });
                }
            });
        }

        // Logged on every call to save with the current settings, independent of how the save
        // ends; getFilter() must return a filter here.
        HashMap<String, String> events = new HashMap<String, String>();
        events.put("filter_name", filterView.getFilter().getName());
        events.put("filter_strength", "" + filterView.getStrength());
        events.put("beauty_strength", "" + filterView.getBeauty());
        events.put("blur", "" + filterView.getBlur());
        events.put("vignette", "" + filterView.getVignette());
        events.put("save_origin", "" + config.isSaveOriginImage());
        events.put("water_mark", "" + config.isWatermarkEnabled());
        AnalyticsHub.logEventWithParams(config.context, "preview_click_save", events);
    }

	/**
	 * Receives the saved file path and its MediaStore Uri.
	 */
	interface OnSaveListener {
		public void onSaved(String path, Uri uri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null result is handled, and super is called only then. Share type 1 opens the
        // index screen, type 2 closes this screen, and other values do nothing.
        if (data != null) {
			int returnType = data.getIntExtra("shareActivityReturnType", 0);
			switch (returnType) {
			case 1:
				startActivity(new Intent(this, IndexActivity.class));
				break;
			case 2:
				finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    private void setupGiftBox() {
        giftBoxController = new GiftBoxAds(this, (ViewGroup)findViewById(R.id.rl_giftbox));
        // Reads the trigger from editorController's view, so setupViews must run first.
        giftBoxController.bindTrigger((ImageView)editorController.rootView.findViewById(R.id.iv_giftbox), "preview");
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when hide() returns false; a true return ends the press
        // there.
        if ( !giftBoxController.hide() ) {
            super.onBackPressed();
        }
    }

    /** A copy of at most 50K pixels: a full-size bitmap is over the binder's limit for a result. */
    static Bitmap inlineCopy(Bitmap bitmap) {
        // Scale is the square root of 51200 over the pixel count, capped at 1. For 4000×3000 the
        // scale is about 0.0653, giving ceil(261.3)×ceil(195.96) = 262×196. A 200×200 image keeps
        // its size.
        float scale = Math.min(1f, (float) Math.sqrt(50 * 1024f / (bitmap.getWidth() * bitmap.getHeight())));
        return Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale), (int) Math.ceil(bitmap.getHeight() * scale), true);
    }

    @Override
    protected void onDestroy() {
        // The gift box is set up only when the screen opened on a picture.
        if (giftBoxController != null) {
            giftBoxController.destroy();
        }
        super.onDestroy();
    }

    /**
     * Uses the same filterDegree rotation as the intent's filter, so every filter is rotated
     * alike.
     */
    public void applyFilter(Filter filter){
        filterView.setFilter(filter, filterDegree);
        Log.d("editor_dev","Pre Editor FilterRotate 2:" + filterDegree);
    }

}
