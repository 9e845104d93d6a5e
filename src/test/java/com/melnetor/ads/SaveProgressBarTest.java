/*
 * Robolectric tests of SaveProgressBar's animation and of the save dialog started through
 * AppUsageUtil.runWithSaveProgress. The bar counts to 100% and calls its listener once on the main
 * thread; stop cancels it before the callback. The latch-and-idle loop lets the bar's steps, which
 * may run off the test thread, be posted and handled. The dialog shows a native ad card in place
 * of the bar only when the save dialog's slot fills.
 */
package com.melnetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.melnetor.res.R;
import com.melnetor.util.AppUsageUtil;
import com.torlanor.photoeditor.index.IndexActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveProgressBarTest {

    /** A bar on a new screen, started, whose callback counts done down; seen[0] is what it found on its call. */
    private static SaveProgressBar startBar(final CountDownLatch done, final String[] seen) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SaveProgressBar bar = new SaveProgressBar(activity, null);
        bar.setCallback(new SaveProgressBar.SaveProgressListener() {
            @Override
            public void onComplete() {
                seen[0] = (Looper.myLooper() == Looper.getMainLooper() ? "main thread, " : "other thread, ")
                        + ((TextView) bar.findViewById(R.id.tv_progress_no)).getText();
                done.countDown();
            }
        });
        bar.start();
        return bar;
    }

    /** Runs the main thread's posted work until done is counted down or the time is up. */
    private static boolean await(CountDownLatch done, long seconds) throws Exception {
        // Each pass waits 20 ms on the latch and then runs the main looper's queue, because the
        // bar's updates and callback are posted there and Robolectric's paused looper runs nothing
        // unless told to.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // True only if the callback ran before the deadline.
        return done.getCount() == 0;
    }

    @Test
    public void progressRunsToTheEndAndCallsBackOnce() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        String[] seen = { null };
        SaveProgressBar bar = startBar(done, seen);

        assertTrue(await(done, 10));
        // the listener may touch views, and sees the bar full
        assertEquals("main thread, 100%", seen[0]);
        // Runs any updates still posted after the callback before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((ProgressBar) bar.findViewById(R.id.pb_progress_bar)).getProgress());
        assertEquals("100%", ((TextView) bar.findViewById(R.id.tv_progress_no)).getText().toString());
    }

    @Test
    public void stopEndsTheAnimationWithoutTheCallback() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        startBar(done, new String[1]).stop();

        // Five seconds with no callback, with the main queue drained throughout, shows that stop
        // also dropped the completion.
        assertTrue(!await(done, 5));
    }

    /** The home screen starts the native ad slots; then a save runs with its progress dialog. */
    private static Dialog saveAfterHomeStarts(Activity activity) {
        // Building the home screen starts the native ad slots before the save dialog is shown.
        Robolectric.buildActivity(IndexActivity.class).setup();
        AppUsageUtil.runWithSaveProgress(activity, new Runnable() {
            @Override
            public void run() {
            }
        }, new Handler(Looper.getMainLooper()), new SaveProgressBar.SaveProgressListener() {
            @Override
            public void onComplete() {
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Ends both of the dialog's animations, so that none posts into the next test. */
    private static void stopBars(Dialog dialog) {
        ((SaveProgressBar) dialog.findViewById(R.id.spb_save_progress_bar)).stop();
        ((ShareAdsView) dialog.findViewById(R.id.sav_ads_view)).getProgressBar().stop();
    }

    @Test
    public void theSaveDialogShowsTheAdCardOnlyWhenAnAdFills() {
        // the other native slots are within their show period, so only slot 176, the save dialog's, loads
        SharedPreferences periods = RuntimeEnvironment.getApplication().getSharedPreferences("share_data", 0);
        for (int slot : new int[] { 174, 177, 178, 179 })
            periods.edit().putLong("Ad_show_period_" + slot, Long.MAX_VALUE).commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Dialog noFill = saveAfterHomeStarts(activity);
        // With no fill queued, the ad card is hidden and the plain progress bar is shown.
        assertEquals(View.GONE, noFill.findViewById(R.id.sav_ads_view).getVisibility());
        assertEquals(View.VISIBLE, noFill.findViewById(R.id.spb_save_progress_bar).getVisibility());

        // Slot 176's period is cleared so that it may load again, and a content ad is queued for
        // it to fill.
        periods.edit().remove("Ad_show_period_176").commit();
        AdLoader.fill(new NativeContentAd("Snow camera", "Selfies with snow", "Install", "http://127.0.0.1:9/logo.png", "http://127.0.0.1:9/cover.png"));
        Dialog filled = saveAfterHomeStarts(activity);
        assertEquals(View.VISIBLE, filled.findViewById(R.id.sav_ads_view).getVisibility());
        assertEquals(View.GONE, filled.findViewById(R.id.spb_save_progress_bar).getVisibility());
        // Both dialogs' animations are stopped, so none posts into the next test.
        stopBars(noFill);
        stopBars(filled);
    }
}
