/*
 * Shows a percent label and progress bar that callers can set directly or animate with start.
 * start runs a background thread that posts each step to a Handler bound to the thread that built
 * the view. That is why every view update and the completion callback run on that thread. stop
 * interrupts the thread.
 */
package com.melnetor.ads;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.res.R;

/**
 * Percent label and bar that start animates from 0 to 100.
 */
public class SaveProgressBar extends LinearLayout {

    private TextView percentText;

    private ProgressBar progressBar;

    private SaveProgressListener callback;

    /**
     * Created with the constructing thread's looper, so the view must be built on a thread that
     * has one, normally the main thread.
     */
    private Handler handler = new Handler();

    private Thread saveThread;

    public SaveProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.save_progress_bar, this);

        percentText = (TextView)findViewById(R.id.tv_progress_no);
        progressBar = (ProgressBar)findViewById(R.id.pb_progress_bar);
    }

    public void setProgress(int value) {
        percentText.setText(value + "%");
        progressBar.setProgress(value);
    }

    /**
     * 101 steps from 0 to 100 at 40 ms each take about four seconds before onComplete is posted.
     */
    public void start() {

        saveThread = new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i <= 100; i++) {
                    final int progress = i;
                    // Posting instead of calling setProgress keeps view access on the handler's
                    // thread. Updates already posted still run after stop.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(progress);
                        }
                    });

                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        // stopped: no further steps and no callback
                        return;
                    }
                }

                // onComplete is posted after the last update, so it runs on the handler's thread
                // once the bar shows 100%.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null) callback.onComplete();
                    }
                });
            }
        });
        saveThread.start();
    }

    /**
     * Stops the running animation without calling the callback.
     */
    public void stop() {
        if (saveThread != null) {
            saveThread.interrupt();
        }
    }

    public interface SaveProgressListener {
        void onComplete();
    }

    /**
     * The field is read only when the completion runnable runs, so a callback cleared during the
     * animation is not called.
     */
    public void setCallback(SaveProgressListener callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Resets only the display and does not stop a running animation, which keeps overwriting it.
     */
    public void reset() {
        percentText.setText("0%");
        progressBar.setProgress(0);
    }
}
