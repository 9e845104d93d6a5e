/*
 * Runs a full-screen gift-box overlay that loads one interstitial on demand and shows it as soon
 * as it arrives. show makes the container visible, plays a looping loading animation, arms a
 * 30-second timeout and creates a fresh loader. A load success, a load failure or the timeout then
 * decides what happens, and hide tears down the overlay, timeout and loader. bindTrigger makes a
 * clicked image view call show, and it picks that view's frame animation from a counter kept in
 * SharedPreferences under the given tag.
 */
package com.melnetor.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.melnetor.res.R;
import com.melnetor.util.ToastUtil;
import com.cydelor.ad.interstitial.InterstitialAdListener2;
import com.cydelor.ad.interstitial.InterstitialAdLoader;

public class GiftBoxAds {

    private Context context;

    protected ViewGroup container;

    private InterstitialAdLoader ad;

    protected LottieAnimationView loadingAnimation;

    private Handler handler = new Handler();

    /**
     * Runs only if no load result arrived within 30 seconds of show, because both load callbacks
     * and hide remove it first.
     */
    protected Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ToastUtil.showResource(context, R.string.sns_msg_network_unavailable);
            hide();
        }
    };

    protected View clickView;

    /**
     * The stored step selects frames[step / 2], so each of the three animations is used for two
     * consecutive calls of playFrame.
     */
    protected int[] frames = new int[] {R.drawable.anim_box, R.drawable.anim_box1, R.drawable.anim_box2};

    protected SharedPreferences prefs;

    public GiftBoxAds(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.prefs = this.context.getSharedPreferences("GiftBox", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        container.removeAllViews();
        // Consuming every touch keeps taps from reaching views behind the overlay.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ViewGroup.inflate(context, R.layout.snow_view, container);

        loadingAnimation = (LottieAnimationView) container.findViewById(R.id.giftbox_loading);
        loadingAnimation.setAnimation("lottie/giftboxLoading.json");
        loadingAnimation.loop(true);
        // Settings.Global exists from API 17 on. The animation speed follows the system animator
        // duration scale and falls back to 1 when the setting is absent.
        if (Build.VERSION.SDK_INT >= 17) {
            loadingAnimation.setSpeed(Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1));
        }
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        // Removing before posting leaves a single pending timeout when show is called again, for
        // example by a second click.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 30000);
        // Each call builds a new loader for a fixed ad id. The callbacks below read the field ad,
        // so they act on whichever loader it holds when they fire.
        ad = new InterstitialAdLoader(context, 175);
        ad.setListener(new InterstitialAdListener2() {
            @Override
            public void onAdLoaded() {
                handler.removeCallbacks(timeoutRunnable);
                // A timeout or dismissal may already have run hide and nulled the loader, and then
                // the loaded ad is not shown.
                if (ad != null) {
                    ad.show();
                }
            }

            @Override
            public void onAdFailed(String s) {
                handler.removeCallbacks(timeoutRunnable);
                ToastUtil.showResource(context, R.string.sns_msg_network_unavailable);
                // hide destroys this loader, so a failed load is not retried until show is called
                // again.
                hide();
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdDismissed() {
                // Closing the ad also closes the overlay and destroys its loader.
                hide();
            }

            @Override
            public void onAdLeftApplication() {

            }
        });
        ad.load();
    }

    public void bindTrigger(final ImageView clickView, String tag) {
        // The frame animation is chosen and started here, so every bind advances the stored step
        // by one.
        playFrame(clickView, tag);
        this.clickView = clickView;
        this.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    public boolean hide() {
        // Only a visible overlay is torn down. The result tells the caller whether anything was
        // hidden.
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.INVISIBLE);
            loadingAnimation.cancelAnimation();
            handler.removeCallbacks(timeoutRunnable);
            if (ad != null) {
                ad.destroy();
                ad = null;
            }
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the overlay, which drops its timeout and loader, and stops the trigger's animation.
     */
    public void destroy() {
        hide();
        stopAnimation();
    }

    public void stopAnimation() {
        if (clickView != null) {
            clickView.clearAnimation();
        }
    }

    private void playFrame(ImageView frameView, String tag) {
        // Example with three frames: stored steps 0 to 5 show frames 0, 0, 1, 1, 2, 2, and after
        // step 5 the saved value wraps to 0.
        int step = prefs.getInt(tag, 0);
        if (frameView != null) {
            // An out-of-range stored step keeps the view's current image, which must still be an
            // AnimationDrawable for the cast below.
            if (step >= 0 && step < frames.length * 2) {
                frameView.setImageResource(frames[step / 2]);
            }
            AnimationDrawable anim = (AnimationDrawable)frameView.getDrawable();
            anim.start();
            step ++;
            prefs.edit().putInt(tag, step >= frames.length * 2 ? 0 : step).apply();
        }
    }

    /**
     * Uses the same two-calls-per-frame counter as playFrame for any frame count and returns the
     * index without touching a view. With frameCount 4, steps 0 to 7 return 0, 0, 1, 1, 2, 2, 3, 3
     * before wrapping. An out-of-range step returns 0 and still advances.
     */
    public int nextFrame(int frameCount, String tag) {
        int step = prefs.getInt(tag, 0);
        int target = 0;
        if (step >= 0 && step < frameCount * 2) {
            target = step / 2;
        }
        step ++;
        prefs.edit().putInt(tag, step >= frameCount * 2 ? 0 : step).apply();
        return target;
    }
}
