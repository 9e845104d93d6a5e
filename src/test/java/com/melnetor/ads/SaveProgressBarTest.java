package com.melnetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.res.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveProgressBarTest {

    @Test
    public void progressRunsToTheEndAndCallsBackOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SaveProgressBar bar = new SaveProgressBar(activity, null);
        final CountDownLatch done = new CountDownLatch(1);
        bar.setCallback(new SaveProgressBar.SaveProgressListener() {
            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        bar.start();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((ProgressBar) bar.findViewById(R.id.pb_progress_bar)).getProgress());
        assertEquals("100%", ((TextView) bar.findViewById(R.id.tv_progress_no)).getText().toString());
    }

    @Test
    public void stopEndsTheAnimationWithoutTheCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SaveProgressBar bar = new SaveProgressBar(activity, null);
        final CountDownLatch done = new CountDownLatch(1);
        bar.setCallback(new SaveProgressBar.SaveProgressListener() {
            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        bar.start();
        bar.stop();

        assertTrue(!done.await(5, TimeUnit.SECONDS));
    }
}
