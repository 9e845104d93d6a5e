/*
 * Full-screen overlay that inflates its own layout and adds a star animation view sized from the
 * screen metrics. setMode chooses between a shaking egg and a valentine image. Tapping either
 * image opens an AppUsageUtil dialog with this view as the dismiss listener and hides the overlay.
 * When that dialog reports dismissal, the registered open callback, if any, is told. The view
 * consumes every touch, so nothing underneath receives them.
 */
package com.torlanor.photoeditor.camera.display;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlanor.photoeditor.star.StarView;
import com.melnetor.util.AppUsageUtil;
import com.melnetor.util.DensityUtil;

import com.camera360.selfieplus.R;

public class EasterEggView extends RelativeLayout 
		implements AppUsageUtil.UnlockDismissListener, AppUsageUtil.NewFilterDismissListener{

	private ImageView eggImage = null;
	private ImageView valentineImage = null;
	private StarView starView = null;
	private Context context;
	
	private EasterEggOpenCallback openCallback = null;
	
	/**
	 * The context must be an Activity, since it is cast to read the display metrics.
	 */
	public EasterEggView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
        LayoutInflater.from(context).inflate(R.layout.easter_egg_view,  
        	this, true);  
        
        RelativeLayout starLayout = (RelativeLayout) findViewById(R.id.load_star_view);
        starView = new StarView(context);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The stars get the screen height less 350 dp, with the full screen width.
		starView.setBounds(dm.heightPixels - DensityUtil.dpToPx(context, 350), dm.widthPixels);
	    starView.createEggs();
	    starLayout.addView(starView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    
        eggImage = (ImageView)findViewById(R.id.eggImage);
        eggImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AppUsageUtil.showUnlockDialog(context, EasterEggView.this);	
				hideEgg();
			}
        });
        valentineImage = (ImageView)findViewById(R.id.valentineImage);
        valentineImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AppUsageUtil.showNewFilterDialog(context, EasterEggView.this);	
				hideEgg();
			}
        });

        // Returning true consumes every touch that lands on the overlay.
        this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}        	
        });
	}

	/**
	 * Style 0 shows the egg and starts its shake, style 1 shows the valentine image and sets its
	 * title and subtitle, and any other value changes nothing.
	 */
	public void setMode(int style) {
		switch(style) {
		case 0:
			eggImage.setVisibility(View.VISIBLE);
			playEggAnimation();
			break;
		case 1:
			valentineImage.setVisibility(View.VISIBLE);
			TextView titleText = (TextView) findViewById(R.id.easter_egg_title);
			titleText.setText(context.getString(R.string.valentine_surprise));
			TextView subtitleText = (TextView) findViewById(R.id.easter_egg_subtitle);
			subtitleText.setText(context.getString(R.string.valentine_subtitle));			
			break;
		}
	}
	
	public void startStars() {
		starView.startAnimation();
	}
	
	public void stopStars() {
		starView.release();
	}
	
	/**
	 * Hides the overlay and releases the stars, while stopStars releases them without hiding.
	 */
	public void hideEgg() {
    	this.setVisibility(View.GONE);
    	starView.release();
	}

	private void playEggAnimation() {
		// start shake animation

		startShakeAnimation();
		
	}
	
	private void startShakeAnimation() {
		// Rotates between -10 and 10 degrees about the image centre. Each pass takes 50 ms, and a
		// repeat count of 5 in reverse mode gives 6 passes, about 300 ms.
		final RotateAnimation shakeAnimation = new RotateAnimation(-10.0f, 10.0f,
			      Animation.RELATIVE_TO_SELF, 0.5f,
			      Animation.RELATIVE_TO_SELF, 0.5f);
		shakeAnimation.setDuration(50);
		shakeAnimation.setRepeatCount(5);
		shakeAnimation.setRepeatMode(Animation.REVERSE);
		shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end, the same animation is posted again after 2000 ms, so the egg shakes
				// about every 2.3 s with no stop in this class.
				getHandler().postDelayed(new Runnable(){
					@Override
					public void run() {
						eggImage.startAnimation(shakeAnimation);						
					}
				}, 2000);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
		});
		eggImage.startAnimation(shakeAnimation);		
	}

	public void setOnEasterEggOpenCallBack(EasterEggOpenCallback openCallback) {
		this.openCallback = openCallback;
	}
	
	public static interface EasterEggOpenCallback {
		void onOpen();
	}

	@Override
	public void onNewFilterDismissed() {
		if (openCallback != null) {
			openCallback.onOpen();
		}
	}

	@Override
	public void onUnlockDismissed() {
		if (openCallback != null) {
			openCallback.onOpen();
		}
	}	
}
