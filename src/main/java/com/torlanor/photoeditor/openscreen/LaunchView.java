/*
 * Full-screen launch overlay that swallows touches and hides itself after a one-second-per-tick
 * countdown of five ticks, or earlier when ad slot 173 reports closed. Timer ticks run on the
 * timer's thread and are handed to a Handler, so the countdown and the hide happen on the looper
 * thread that built the view. Every switch to GONE also drops the ad listener, whichever path
 * caused it.
 */
package com.torlanor.photoeditor.openscreen;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdSlotManager;

import java.util.Timer;
import java.util.TimerTask;

import com.camera360.selfieplus.R;

public class LaunchView extends RelativeLayout {
	private Handler handler = new Handler();
	private Timer timer;
	private TimerTask timerTask;

	public LaunchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.launch_view, this);
		// Returning true consumes every touch, so views underneath get none while the overlay is
		// shown.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		startTimer();
		AdSlotManager.setListener(173, new AdSlotManager.AdStateListener() {
			@Override
			public void onReady() {
				AdSlotManager.showAd(173);
			}

			@Override
			public void onClosed() {
				if(getVisibility() != GONE) {
					setVisibility(GONE);
				}
			}
		});
	}

	public void startTimer() {
		timer = new Timer();
		timerTask = new TimerTask() {
			// seconds left until the view hides itself
			int countdown = 5;

			@Override
			public void run() {
				// The handler was created with the view, so posting moves the decrement and
				// setVisibility off the timer thread and onto that looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						countdown--;
						if (countdown == 0) {
							stopTimer();
							setVisibility(View.GONE);
						}
					}
				});
			}
		};
		// First tick after 1000 ms, then every 1000 ms, so countdown goes 5→0 on the fifth tick,
		// about five seconds after startTimer.
		timer.schedule(timerTask, 1000, 1000);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Covers both the countdown and the onClosed path, so the listener is cleared exactly when
		// the view goes away.
		if(GONE == visibility) {
			AdSlotManager.clearListener(173);
		}
		super.setVisibility(visibility);
	}
}
