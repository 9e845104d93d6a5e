/*
 * Custom view that holds five EggStarDrawer groups and draws each of them in onDraw. setBounds
 * must come before createEggs, since drawers copy the bounds when built, and createEggs before
 * startAnimation, stopAnimation, release or the first onDraw, which all index eggs directly.
 * startAnimation starts group 0 at once and groups 1 to 4 at 1000, 1500, 2000 and 2500 ms.
 */
package com.torlanor.photoeditor.star;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class StarView extends View {
	int maxX = 0;
	int maxY = 0;
	int speed = 20;

	private EggStarDrawer[] eggs = null;

	/**
	 * Messages 4 to 7 start groups 1 to 4, each once.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				eggs[1].start();
			}else if (msg.what == 5) {
				eggs[2].start();
			} else if (msg.what == 6) {
				eggs[3].start();
			}else if (msg.what == 7) {
				eggs[4].start();
			}
		}
	};

	public StarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarView(Context context) {
		super(context);
	}

	public void createEggs() {
		eggs = new EggStarDrawer[5];
		// Star count for each of the five groups; groups 1 and 4 use the white bitmap, the rest
		// yellow.
		int[] counts = { 2, 3, 2, 3, 3 };
		for (int i = 0; i < eggs.length; i++) {
			eggs[i] = new EggStarDrawer(this, counts[i], maxX, maxY, i==1||i==4);
		}
	}

	public void setBounds(int maxX, int maxY) {
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public void startAnimation() {
		eggs[0].start();
		handler.sendEmptyMessageDelayed(4, 1000);
		handler.sendEmptyMessageDelayed(5, 1500);
		handler.sendEmptyMessageDelayed(6, 2000);
		handler.sendEmptyMessageDelayed(7, 2500);
		// Requests the first draw; later redraws come from each drawer's postInvalidate.
		invalidate();
	}

	public void stopAnimation() {
		handler.removeMessages(4);
		handler.removeMessages(5);
		handler.removeMessages(6);
		handler.removeMessages(7);
		for (int i = 0; i < eggs.length; i++) {
			eggs[i].stop();
		}
	}

	public void release() {
		// Stopping first removes pending starts and frame messages, so nothing schedules drawing
		// of a group after its bitmap is freed.
		stopAnimation();
		for (int i = 0; i < eggs.length; i++) {
			eggs[i].recycle();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < eggs.length; i++) {
			eggs[i].drawAll(canvas);
		}

	}
}
