/*
 * Robolectric tests of native ads. One checks that NativeAdManager walks slot 174's networks until
 * the stubbed Google loader fills, then renders the title, description, action, image and
 * ad-choice view into a NativeAdsView's binder and reports that the ad was shown. The other checks
 * that RoundImageView rounds its image into a bitmap of its own, leaving shared resource bitmaps
 * and non-bitmap drawables alone.
 */
package com.melnetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.ad.AdManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.melnetor.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {

    @Test
    public void slotWalksItsWaterfallToTheFirstFillAndRendersItIntoTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().init(activity.getApplicationContext());
        // slot 174 (assets/AdConfig.json): Facebook, then Google, which fills
        AdLoader.fill(new NativeContentAd("Snow camera", "Selfies with snow", "Install", "http://127.0.0.1:9/logo.png", "http://127.0.0.1:9/cover.png"));
        NativeAdManager.init(activity);
        NativeAdsView view = new NativeAdsView(activity, null);
        activity.setContentView(view);
        final boolean[] shown = {false};
        NativeAdManager.load(174, view.getViewBinder(), new NativeAdManager.AdShownListener() {
            @Override
            public void onShown() {
                shown[0] = true;
            }
        });
        // Loading and rendering are posted to the main looper, so it is drained before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown[0]);
        assertEquals("Snow camera", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Selfies with snow", ((TextView) view.findViewById(R.id.description)).getText().toString());
        assertEquals("Install", ((TextView) view.findViewById(R.id.action)).getText().toString());
        assertTrue(((ViewGroup) view.findViewById(R.id.image)).getChildAt(0) instanceof ImageView);
        // The ad-choice container ends up holding the SDK's own ad view.
        assertTrue(((ViewGroup) view.findViewById(R.id.adchoice)).getChildAt(0) instanceof NativeContentAdView);
        NativeAdManager.releaseAll();
    }

    /**
     * Gives the view an exact 40x40 size, which is when rounding is done.
     */
    private static void measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void theIconViewRoundsItsImageLeavingSharedBitmapsAndOtherDrawablesWhole() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the resource's bitmap, which every drawable of that resource shares
        Bitmap shared = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.anim_box_red)).getBitmap();
        // A 10px radius with the resource as the source, set through attributes as a layout would.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.radius, "10px")
                .addAttribute(R.attr.src, "@drawable/anim_box_red").build();
        RoundImageView fromResource = new RoundImageView(activity, attrs);
        measure(fromResource);
        assertFalse(shared.isRecycled());
        // The rounded image is a new bitmap, and the shared one is not recycled, so other users of
        // the resource stay intact.
        assertTrue(((BitmapDrawable) fromResource.getDrawable()).getBitmap() != shared);

        // a drawable that holds no bitmap is shown as it is
        fromResource.setImageDrawable(new ColorDrawable(Color.BLUE));
        measure(fromResource);
        assertTrue(fromResource.getDrawable() instanceof ColorDrawable);
    }
}
