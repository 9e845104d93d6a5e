/*
 * Draws a group of star bitmaps on a host view and pulses them one at a time. A Handler steps a
 * frame index up through StarParticle's scale table (message 1) and back down (message 2) every
 * 130 ms, then moves to the next star; after the group it re-randomises positions and begins again
 * (message 3). drawAll, called from the host's onDraw, uses that frame for the active star and
 * scale factor 0, which draws nothing, for the rest. stop halts the message chain and recycle
 * frees the bitmap; start reloads it if needed.
 */
package com.torlanor.photoeditor.star;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torlanor.photoeditor.AppConfig;
import com.camera360.selfieplus.R;

import java.util.Random;

public class EggStarDrawer {
	private View view;
	public int count;
	private StarParticle[] particles;
	private int frame;
	private int activeEgg;
	private boolean started = false;

	int maxY = 0;
	int maxX = 0;
	int maxSpeed = 20;
	private Random random = new Random();
	int bitmapWidth = 0;
	int bitmapHeight = 0;
	Bitmap eggBitmap = null;
	private boolean running = true;
	/**
	 * Tied to the constructing thread's looper; the running flag lets stop discard a message
	 * already being handled.
	 */
	private Handler frameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!running)
				return;
			if (msg.what == 1) {
				// Frame climbs 0 to 6 for the seven factors, so the grow phase takes six steps of
				// 130 ms, 780 ms, and shrinking takes as long.
				if (frame < particles[0].scaleFactors.length - 1) {
					frame++;
					view.postInvalidate();
					frameHandler.sendEmptyMessageDelayed(1, 130);
				} else {
					frame = particles[0].scaleFactors.length - 1;
					frameHandler.sendEmptyMessageDelayed(2, 130);
				}
			} else if (msg.what == 2) {
				if (frame > 0) {
					view.postInvalidate();
					frame--;
					frameHandler.sendEmptyMessageDelayed(2, 130);
				} else {
					frame = 0;
					// activeEgg runs from 0 up to count, one past the last index, so the final
					// pass draws no star and acts as a pause before the reset.
					if (activeEgg == count) {
						activeEgg = 0;
						frameHandler.sendEmptyMessage(3);
					} else {
						activeEgg++;
						frameHandler.sendEmptyMessageDelayed(1, 130);
					}
				}
			} else if (msg.what == 3) {
				initParticles();
				start();
			}
		}
	};
	private boolean white = false;

	public EggStarDrawer(View v, int count, int maxY, int maxX, boolean white) {
		this.view = v;
		this.count = count;
		this.maxY = maxY;
		this.maxX = maxX;
		this.white = white;
		particles = new StarParticle[count];
		eggBitmap = BitmapFactory.decodeResource(AppConfig.getInstance().context.getResources(),
				white?R.drawable.white_egg_star:R.drawable.yellow_egg_star);
		bitmapWidth = eggBitmap.getWidth();
		bitmapHeight = eggBitmap.getHeight();
		initParticles();
	}

	public void start() {
		running = true;
		if (eggBitmap == null) {
			eggBitmap = BitmapFactory.decodeResource(AppConfig.getInstance().context.getResources(),
					white?R.drawable.white_egg_star:R.drawable.yellow_egg_star);
		}
		// Begins a new grow phase for whichever star activeEgg points at.
		frameHandler.sendEmptyMessage(1);
	}

	public void stop() {
		running = false;
		frameHandler.removeMessages(1);
		frameHandler.removeMessages(2);
		frameHandler.removeMessages(3);
	}

	public void recycle() {
		if (eggBitmap != null && !eggBitmap.isRecycled()) {
			eggBitmap.recycle();
			eggBitmap = null;
		}
	}

	/**
	 * Sizes come from index: with a bitmap 100 wide, stars 0 to 4 get widths 100, 80, 60, 40, 40.
	 * The product is divided as int before the float multiply, so a width of 33 gives 33 and 26
	 * for the first two.
	 */
	public void initParticles() {
		int faceWidth = 386;
		// Horizontal band between left and right is kept clear of stars. For example, a width
		// 1000 gives left 114 and right 634.
		int left = (AppConfig.getInstance().cameraScreenWidth-faceWidth)/2 - 193;
		int right = left + faceWidth + 134;
		for (int i = 0; i < count; i++) {
			int x = (int) (maxX * random.nextFloat());
			int y = (int) (maxY * random.nextFloat());
			// Both coordinates are redrawn until x falls outside the (left, right) band.
			while (x > left && x < right) {
				x = (int) (maxX * random.nextFloat());
				y = (int) (maxY * random.nextFloat());
			}
			particles[i] = new StarParticle(x, y, random.nextInt(maxSpeed));
			int scale = 5 - i;
			if (i >= 3) {
				scale = 2;
			}
			particles[i].scale = scale * bitmapWidth / 5 * 1f;
		}
	}

	public void drawAll(Canvas canvas) {
		for (int i = 0; i < count; i++) {
			// Only this reset and initParticles change positions here; speed is not applied in
			// this class.
			if (particles[i].position.x >= maxX || particles[i].position.y >= maxY) {
				particles[i].position.y = 0;
				particles[i].position.x = random.nextInt(maxX);
			}
			int frame = 0;
			// On the very first call only star 0 is drawn at full size; after that, stars other
			// than the active one get factor 0 and so have zero size.
			if (started) {
				if (activeEgg == i) {
					frame = this.frame;
				}
			} else {
				frame = particles[0].scaleFactors.length-1;
				started = true;
			}
			drawParticle(canvas, particles[i], frame);
		}
	}

	private void drawParticle(Canvas canvas, StarParticle particle, int scaleFactorIndex) {
		if (eggBitmap != null) {
			Matrix matrix = new Matrix();
			// Dividing by bitmapWidth makes factor 1 draw the star particle.scale pixels wide; the
			// pivot is the translated bitmap's centre, so it grows about that point.
			float scale = particle.scale * particle.scaleFactors[scaleFactorIndex] * 1f / bitmapWidth * 1f;
			float x = particle.position.x;
			float y = particle.position.y;
			matrix.postTranslate(x, y);
			matrix.postScale(scale, scale, x + bitmapWidth / 2, y + bitmapHeight / 2);
			canvas.drawBitmap(eggBitmap, matrix, null);
		}
	}
}
