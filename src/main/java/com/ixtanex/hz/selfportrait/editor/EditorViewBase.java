/*
 * Base for all editor views. It inflates the shared layout of top and bottom panels, display view,
 * overlay, seek bar and bar text, and wires a hold-to-compare button that shows the original
 * image. Each view talks to the activity only through the handler from setHandler, which must be
 * set before showPanels, hidePanels or any button posts. bindActions wires cancel to the
 * activity's back handling. It wires confirm to snapshot the engine result, store the session
 * bitmap when it changed, and request the main view. handleBack cancels the current edit and
 * returns to the main view.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.faceeditor.AppState;
import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditedImageStore;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;

public class EditorViewBase extends RelativeLayout {
    protected FacePointDisplayView displayView = null;
	protected FrameLayout topPanel = null;
	protected FrameLayout bottomPanel = null;
	protected RelativeLayout displayLayout = null;
	protected RelativeLayout overlayPanel = null;
	public SeekBar filterSeek = null;

	protected EditorFaceEngine engine = null;
	protected AppState app = null;
	/**
	 * Same singleton as app. This one is set by a field initializer, while app is set inside
	 * inflateBaseViews.
	 */
	protected AppState appState = AppState.getInstance();
	protected Context context;
	
	protected Handler handler = null;
    public ImageView facePointImage = null;
	protected View originalButton = null;
	protected View originalLabel = null;
	protected boolean isOriginal = false;
	protected TextView barText = null;

	/**
	 * Loaded on the first hideBarText call and reused after that, so its listener is attached only
	 * once.
	 */
	Animation pushOutAnimation;
	/**
	 * Setting a listener makes the panels clickable, so taps on them are consumed instead of
	 * reaching views below. Field initializers run before the constructor body, so this is
	 * non-null when inflateBaseViews uses it.
	 */
	private OnClickListener emptyClickListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
		}
	};

	public EditorViewBase(Context context) {
		super(context);
		inflateBaseViews();
		// Assigned after inflating; inflateBaseViews uses getContext(), so it does not need this
		// field.
		this.context = context;
	}

	public EditorViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateBaseViews();
		this.context = context;
	}

	public void setHandler(Handler host) {
		handler = host;
	}
	
	public void showPanels(Animation.AnimationListener listener) {
		// Panel heights set the slide distances: the top panel comes from above, the bottom from
		// below. The caller's listener, if any, follows the overlay fade, which lasts as long as
		// the slides (300 ms).
		handler.post(new Runnable() {
			@Override
			public void run() {
				topPanel.setVisibility(VISIBLE);
				bottomPanel.setVisibility(VISIBLE);

				TranslateAnimation animation = new TranslateAnimation(0, 0,
						-topPanel.getHeight(), 0);
				animation.setDuration(300);
				topPanel.startAnimation(animation);

				animation = new TranslateAnimation(0, 0, bottomPanel
						.getHeight(), 0);
				animation.setDuration(300);
				bottomPanel.startAnimation(animation);

				// Vertical offset is top height minus bottom height; for example, a 120 px top and
				// a 200 px bottom give -80.
				displayView.setCropOffset(0, topPanel.getHeight()
						- bottomPanel.getHeight());

				AlphaAnimation alpha = new AlphaAnimation(0, 1);
				alpha.setDuration(300);
				overlayPanel.startAnimation(alpha);

				if (listener != null) {
					alpha.setAnimationListener(listener);
				}
			}
		});
	}

	public void hideBarText() {
		if (pushOutAnimation == null) {
			pushOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_out);
			pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {		
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Set to GONE at the end, so the activity's VISIBLE check skips later hide
					// requests.
					barText.setVisibility(View.GONE);
				}
			});
		}
		
		barText.startAnimation(pushOutAnimation);
	}
	
	public void hidePanels(Animation.AnimationListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Mirror of showPanels: panels slide out by their own heights, the display matrix
				// is reset, and the caller's listener follows the overlay fade-out.
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						-topPanel.getHeight());
				animation.setDuration(300);
				topPanel.startAnimation(animation);

				animation = new TranslateAnimation(0, 0, 0, bottomPanel
						.getHeight());
				animation.setDuration(300);
				bottomPanel.startAnimation(animation);

				displayView.resetMatrix();

				AlphaAnimation alpha = new AlphaAnimation(1, 0);
				alpha.setDuration(300);
				overlayPanel.startAnimation(alpha);

				if (listener != null) {
					alpha.setAnimationListener(listener);
				}
			}
		});
	}

	public void setTitle(int resId) {
		
	}
	
	private void inflateBaseViews() {
		inflate(getContext(), R.layout.editor_view_base, this);
		this.setBackgroundColor(Color.parseColor("#e9e9e9"));
		facePointImage = (ImageView)findViewById(R.id.face_point_image);
		// Sends 4097 with arg1 1 and the FacePointActivity intent. app is assigned later in this
		// method, but before any click can occur.
		facePointImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(app.context, FacePointActivity.class);							
				// 4097: launch a sub activity
				Message msg = Message.obtain(handler, 4097, 1, 0, it);
				handler.sendMessage(msg);
			}
		});
		
		displayView = (FacePointDisplayView) findViewById(R.id.editor_display_view);
		topPanel = (FrameLayout) findViewById(R.id.editor_panel_top);
		topPanel.setOnClickListener(emptyClickListener);
		bottomPanel = (FrameLayout) findViewById(R.id.editor_panel_bottom);
		bottomPanel.setOnClickListener(emptyClickListener);
		displayLayout = (RelativeLayout) findViewById(R.id.editor_display_layout);
		overlayPanel = (RelativeLayout) findViewById(R.id.editor_panel_overlay);

		filterSeek = (SeekBar) findViewById(R.id.editor_filter_seek);
		filterSeek.setVisibility(GONE);
		barText = (TextView) findViewById(R.id.editor_bar_txt);
		barText.setShadowLayer(3, 0, 1, Color.parseColor("#4D000000"));
		engine = EditorFaceEngine.getInstance();
		app = AppState.getInstance();

		originalButton = findViewById(R.id.editor_button_ba);
		originalLabel = findViewById(R.id.editor_label_ba);
		// Holding the button shows the original: down turns it on, and up or cancel turns it off.
		// Returning true keeps the rest of the gesture coming to this listener.
		originalButton.setOnTouchListener(new OnTouchListener() {
			private long downTime = 0;
			private boolean pressed = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					AnalyticsHub.logEvent(app.context, "btnDuiBi");
					setOriginal(true);
					downTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					setOriginal(false);
					pressed = false;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Subclasses call this to hide the face-point button and wire cancel and confirm. Cancel sends
	 * 12294, which the activity handles as a back press.
	 */
	protected void bindActions() {
		facePointImage.setVisibility(View.GONE);
        findViewById(R.id.editor_button_cancel)
		        .setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
							// 12294: back pressed
							handler.sendEmptyMessage(12294);
			        }
		        });
		findViewById(R.id.editor_button_confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// onConfirm runs first so a subclass can commit its edit. changed is read
						// before the snapshot is set, so the store decision reflects the state
						// onConfirm left.
						onConfirm();
						boolean changed = hasChanges();
						engine.setSnapshot(engine.getResultBitmap());
						if (changed)
							EditedImageStore.getInstance().store(
									engine.getSession().getBitmap());
						// 12291: switch back to the main editor view
						Message message = Message
								.obtain(handler,
										12291,
										0, -1);
						// Arrives as switchEditor(0, -1), which means the main view.
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * true disables preview, shows the pressed drawable and the label, and hides the overlay.
	 * false restores the drawable, label and overlay. Either way the engine and display are
	 * updated.
	 */
	protected void setOriginal(boolean value) {
		if (value) {
			engine.setPreviewEnabled(false);
			originalButton.setBackgroundResource(R.drawable.but_original_pressed);
			originalLabel.setVisibility(View.VISIBLE);
			overlayPanel.setVisibility(INVISIBLE);
		} else {
			originalButton.setBackgroundResource(R.drawable.but_original_normal);
			originalLabel.setVisibility(View.GONE);
			overlayPanel.setVisibility(View.VISIBLE);
		}
		engine.setShowOriginal(value);
		displayView.invalidate();
	}
	
	/**
	 * Asks the shared engine, so the answer covers edits made from any view.
	 */
	public boolean hasChanges() {
		return engine.isModified();
	}
	
	public void pauseDisplay() {
		displayView.pause();
	}

	public void resumeDisplay() {
		displayView.resume();
	}
	
	protected void onConfirm() {
		
	}

	/**
	 * Read only by handleBack as its return value once the display view has declined the back
	 * press.
	 */
	private boolean backVisible = true;
	public void setBackVisible(boolean v) {
		backVisible = v;
	}

	/**
	 * The display view may consume back first. Otherwise the edit is cancelled and the main view
	 * is requested; switchEditor ignores that if the main view is already shown. A view that sets
	 * backVisible to false lets the activity go on to its own exit handling.
	 */
	public boolean handleBack() {
		if (displayView.onBackPressed())
			return true;
		engine.cancelEdit();
		// 12291: switch back to the main editor view
		Message msg = Message.obtain(handler,
				12291,
				0, 0);
		handler.sendMessage(msg);
		if(backVisible)
			return true;
		else
			return false;
	}
}
