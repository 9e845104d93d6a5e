package com.melnetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
        NativeAdManager.load(174, view.getViewBinder(), new NativeAdManager.AdLoadListener() {
            @Override
            public void onShown() {
                shown[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown[0]);
        assertEquals("Snow camera", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Selfies with snow", ((TextView) view.findViewById(R.id.description)).getText().toString());
        assertEquals("Install", ((TextView) view.findViewById(R.id.action)).getText().toString());
        assertTrue(((ViewGroup) view.findViewById(R.id.image)).getChildAt(0) instanceof ImageView);
        assertTrue(((ViewGroup) view.findViewById(R.id.adchoice)).getChildAt(0) instanceof NativeContentAdView);
        NativeAdManager.releaseAll();
    }
}
