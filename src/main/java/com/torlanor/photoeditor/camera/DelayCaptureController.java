/*
 * Runs a self-timer on a background thread and reports its progress to a CaptureCallback through a
 * Handler. Because the Handler is made when the controller is made, callbacks arrive on the
 * constructing thread rather than on the timer thread. startDelayCapture posts a start message,
 * then the thread posts one tick per second with the seconds left, a final tick of 0 and, if not
 * cancelled and the callback allows it, a trigger message. cancelDelayCapture raises the cancelled
 * flag, drops pending tick and trigger messages, waits for the thread to finish and then calls
 * onCancelled. The capturing flag is shared by the caller, the timer thread and the handler.
 */
package com.torlanor.photoeditor.camera;

import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DelayCaptureController {
    /**
     * Static counter used only to tag each timer thread's log lines.
     */
    private static int threadCounter = 0;
    /**
     * Starts at -1, so hasCountdown is false until a positive number of seconds is set.
     */
    private int countdown = -1;
    private boolean capturing = false;
    private Thread captureThread = null;
    private boolean cancelled = false;
    private boolean silent = false;
    private ToneGenerator toneGenerator = null;
    private CaptureCallback callback = null;
    private CaptureHandler handler = new CaptureHandler();

    public DelayCaptureController(CaptureCallback callback) {
        this.callback = callback;
    }

    private void initToneGenerator() {
    }

    public boolean isCapturing() {
        return this.capturing;
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    /**
     * The thread re-reads this value as its loop bound on every step, so changing it during a
     * countdown changes how many ticks are left.
     */
    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public boolean hasCountdown() {
        return this.countdown > 0;
    }

    public synchronized void playTone(int toneType) {
        // Plays only when there is no callback or the callback allows sound; synchronized because
        // the timer thread calls it.
        if ((this.callback == null) || (this.callback.canPlaySound())) {
            if (this.toneGenerator == null) {
                initToneGenerator();
            }
            toneGenerator.startTone(toneType);
        }
    }

    public void startDelayCapture() {
        // A call while capturing is already true is ignored, so only one timer thread runs at a
        // time.
        if (!isCapturing()) {
            this.capturing = true;
            // Posted before the thread starts, so onCaptureStart is queued ahead of any tick.
            if (this.handler != null) {
                this.handler.sendEmptyMessage(1);
            }
            captureThread = new Thread(new Runnable() {
                // Nothing ever counts this latch down, so each await simply waits its full
                // timeout, and the thread's wait can still be broken by an interrupt.
                CountDownLatch latch = new CountDownLatch(1);

                @Override
                public void run() {
                    int j = DelayCaptureController.threadCounter++;
                    Log.d("devlog", "DelayCaptureThread Start" + j);
                    capturing = true;
                    // Counts down separately from i so each tick carries the seconds remaining,
                    // for example 5, 4, 3, 2, 1.
                    int countdownValue = DelayCaptureController.this.countdown;
                    int i = 0;
                    while (i < DelayCaptureController.this.countdown) {
                        Log.d("devlog", "DelayCaptureThread LOop" + j + " i:" + i + " cancel:" + DelayCaptureController.this.cancelled);
                        if (!DelayCaptureController.this.cancelled) {
                            if ((i <= DelayCaptureController.this.countdown - 1) && (!DelayCaptureController.this.silent)) {
                                DelayCaptureController.this.playTone(24);
                            }
                            if (DelayCaptureController.this.handler != null) {
                                Message message = DelayCaptureController.this.handler.obtainMessage(2, countdownValue, 0);
                                DelayCaptureController.this.handler.sendMessage(message);
                                countdownValue -= 1;
                            }
                            try {
                                // Trace for a 5-second countdown: ticks 5 and 4 each wait 1000 ms
                                // with one tone. Ticks 3, 2 and 1 wait 500 ms, play a second tone
                                // and wait another 500 ms. That makes about 5 seconds in total.
                                if (DelayCaptureController.this.countdown - i > 3) {
                                    this.latch.await(1000L, TimeUnit.MILLISECONDS);
                                } else {
                                    this.latch.await(500L, TimeUnit.MILLISECONDS);
                                    if (!DelayCaptureController.this.silent) {
                                        DelayCaptureController.this.playTone(24);
                                    }
                                    this.latch.await(500L, TimeUnit.MILLISECONDS);
                                }
                                i += 1;
                                continue;
                            } catch (InterruptedException e) {
                                sendCountdownReset();
                                capturing = false;
                                return;
                            }
                        }
                        // Reached only when cancelled is set; it leaves the loop without further
                        // ticks.
                        break;
                    }
                    // The 0 tick is sent whether the loop finished or was cancelled, so the
                    // callback can clear its display.
                    sendCountdownReset();
                    if (!DelayCaptureController.this.cancelled) {
                        if (callback != null) {
                            if (callback.canCapture()) {
                                if (!DelayCaptureController.this.silent) {
                                    DelayCaptureController.this.playTone(28);
                                }
                                // After the trigger message, capturing stays true; it is cleared
                                // only by setCapturing, cancelDelayCapture or a message 4.
                                if (DelayCaptureController.this.handler != null) {
                                    DelayCaptureController.this.handler.sendEmptyMessage(3);
                                } else {
                                    capturing = false;
                                }
                            }
                        } else {
                            capturing = false;
                        }
                    }
                    Log.d("devlog", "DelayCaptureThread End" + j);
                }

                // Posts a tick of 0 seconds.
                public void sendCountdownReset() {
                    if (DelayCaptureController.this.handler != null) {
                        Message message = DelayCaptureController.this.handler.obtainMessage(2, 0, 0);
                        DelayCaptureController.this.handler.sendMessage(message);
                    }
                }
            });
            captureThread.setName("Delay Capture Thread");
            // Cleared before start, so a flag left over from an earlier cancel cannot stop the new
            // thread at once.
            this.cancelled = false;
            captureThread.start();
        }
    }

    /**
     * Does nothing before the first start. captureThread stays set after a run ends by itself, so
     * a later cancel still joins, which returns at once, and calls onCancelled.
     */
    public void cancelDelayCapture() {
        if (captureThread != null) {
            this.cancelled = true;
            this.capturing = false;
            if (this.handler != null) {
                // Drops ticks and a trigger that were posted but not yet handled, so the callback
                // sees neither after cancelling.
                handler.removeMessages(2);
                handler.removeMessages(3);
            }
            if (captureThread != null) {
                try {
                    Log.d("devlog", "DelayCaptureThread Cancel");
                    this.cancelled = true;
                    this.capturing = false;
                    // Blocks the caller until the thread notices cancelled, which can take up to
                    // the longest single wait of 1000 ms.
                    captureThread.join();
                } catch (InterruptedException e) {
                    Log.e("DelayCaptureProcess", "Thread.join:" + e.getMessage());
                }
            }
            this.captureThread = null;
            if (this.toneGenerator != null) {
                this.toneGenerator.release();
                this.toneGenerator = null;
            }
            if (callback != null) {
                callback.onCancelled();
            }
        }
    }

    /**
     * Receives the start (1), tick (2) and trigger (3) messages on the handler's thread.
     * canPlaySound and canCapture are queried from the timer thread.
     */
    public  interface CaptureCallback {
        void onCaptureStart();

        void onCountdownTick(int remaining);

        boolean canPlaySound();

        boolean canCapture();

        void onCaptureTriggered();

        void onCancelled();
    }

    /**
     * Maps message codes to callbacks: 1 start, 2 tick with the seconds in arg1, 3 trigger, and 4
     * clears capturing. Nothing is delivered while callback is null.
     */
    class CaptureHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (callback != null) {
                switch (message.what) {
                    case 1:
                        callback.onCaptureStart();
                        break;
                    case 2:
                        callback.onCountdownTick(message.arg1);
                        break;
                    case 3:
                        callback.onCaptureTriggered();
                        break;
                    case 4:
                        capturing = false;
                        break;

                }
                super.handleMessage(message);
            }
        }
    }
}
