/*
 * Robolectric tests of GiftBoxAds, an overlay inside a container that a bound trigger view opens
 * when tapped. The overlay stays up while an interstitial loads and shows. It hides when that ad
 * closes, or after a timeout when no network answers, with a toast naming the missing network.
 */
package com.melnetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.ad.AdManager;
import com.google.android.gms.ads.InterstitialAd;
import com.melnetor.res.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftBoxAdsTest {
    private Activity activity;
    private GiftBoxAds giftBox;
    private ImageView trigger;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().init(activity.getApplicationContext());
        FrameLayout container = new FrameLayout(activity);
        // The container starts invisible, so showing the gift box depends on the overlay itself.
        container.setVisibility(View.INVISIBLE);
        activity.setContentView(container);
        giftBox = new GiftBoxAds(activity, container);
        trigger = new ImageView(activity);
        // The trigger's click is what starts the overlay and the ad request; "test" is passed
        // through as given.
        giftBox.bindTrigger(trigger, "test");
    }

    @Test
    public void tapShowsTheOverlayAndClosingTheAdHidesIt() {
        // slot 175 (assets/AdConfig.json): Facebook, then Google, which fills
        InterstitialAd.fill();
        assertFalse(giftBox.isShowing());
        trigger.performClick();
        assertTrue(giftBox.isShowing());

        InterstitialAd.closeShowing();
        assertFalse(giftBox.isShowing());
    }

    @Test
    public void overlayHidesAfterItsTimeoutWhenNoAdAnswers() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are reported as disconnected, so no ad network can answer.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        trigger.performClick();
        assertTrue(giftBox.isShowing());

        // Advancing the main looper by 30 seconds runs the overlay's delayed timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(giftBox.isShowing());
        assertEquals(activity.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
