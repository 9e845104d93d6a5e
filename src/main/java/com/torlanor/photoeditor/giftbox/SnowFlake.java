/*
 * Models one falling flake. create places it at a random point with a heading near straight down
 * and a speed from DensityUtil, and init picks one frame drawable at random and keeps a half-size
 * copy. Each draw call advances the position, turns the flake one degree and paints the bitmap at
 * its new spot. A flake that leaves the canvas bounds is moved back to the top edge at a random x.
 */
package com.torlanor.photoeditor.giftbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.melnetor.util.DensityUtil;
import com.camera360.selfieplus.R;

class SnowFlake {
	private Context context;
    private final RandomUtil random;

    private final Point position;
    private Matrix matrix;
    private  Bitmap bitmap; 
    private final Paint paint;
    private float heading;
    private final float speed;
    private float spinSpeed;
    private int angle =0;
    private boolean rotatingClockwise;
    
    private static final int[] frameIds = {
			R.drawable.load_01,
			R.drawable.load_02,
			R.drawable.load_03,
			R.drawable.load_04,
			R.drawable.load_05,
			R.drawable.load_06,
			R.drawable.load_07,
			R.drawable.load_08
			,R.drawable.load_09
			,R.drawable.load_10
			,R.drawable.load_11,
	        R.drawable.load_12,
		R.drawable.load_13
            , R.drawable.load_14
            , R.drawable.load_15
            , R.drawable.load_16
            , R.drawable.load_17
            , R.drawable.load_18
            , R.drawable.load_19
            , R.drawable.load_20
            , R.drawable.load_21
            , R.drawable.load_22
            , R.drawable.load_23};

    SnowFlake(RandomUtil sys, Point position, float heading, float speed, Paint paint,Context context) {
        this.random = sys;
        this.position = position;
        this.heading = heading;
        this.speed = speed;
        this.paint = paint;
      
        this.context = context;
        init();
    }

    public static SnowFlake create(int maxX, int maxY, Paint paint,Context context) {
        RandomUtil random = new RandomUtil();

        int x = random.randomInt(maxX);
        int y = random.randomInt(maxY);
        Point position = new Point(x, y);

        // randomFloat(25)/25 lies in [0, 1), so after scaling by 0.1 and offsetting by π/2 − 0.05
        // the heading stays within 0.05 radians of π/2, which points down on a canvas whose y
        // grows downward.
        float heading = random.randomFloat(25) / 25 * 0.1f
                + (float) Math.PI / 2 - 0.05f;
        // The per-frame step is half of what DensityUtil returns for a random 2 to 4 dp.
        float speed = DensityUtil.dpToPx(context, random.randomBetween(2, 4))/2;

        return new SnowFlake(random, position, heading, speed, paint,context);
    }
    
    private void init() {
    	// Truncating a float below frameIds.length yields an index from 0 to frameIds.length − 1.
    	int index = (int) random.randomBetween(0, frameIds.length);
		Bitmap temp = BitmapFactory.decodeResource(this.context.getResources(), frameIds[index]);

		matrix = new Matrix()	;
		matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
		bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
        spinSpeed = random.randomBetween(0, 10)/10;
        rotatingClockwise = (random.randomBetween(0, 1) > 0.5);
    }

    private void move(int maxX, int maxY) {
        // Near π/2 the cosine term is close to zero, so the sideways step comes mostly from
        // spinSpeed (0 to under 1). The vertical step is about twice speed, so with speed 3 a
        // flake drops about 6 px per frame.
        double addX = speed * Math.cos(heading) + spinSpeed;
        double addY = speed * Math.sin(heading)*2;

        double newX = position.x + addX;
        double newY = position.y + addY;
        // Nudges heading by at most ±0.0025 radians per frame, so the path wanders slightly.
        heading += random.randomBetween(-25, 25) / 10000.0f;

        position.set((int) newX, (int) newY);
        if (!isOnScreen(maxX, maxY)) {
            respawn(maxX);
        }
    }

    private boolean isOnScreen(int maxX, int maxY) {
        int x = position.x;
        int y = position.y;

        // y = -1 counts as on screen, which lets a flake respawned at the top pass its next check.
        return x >= -1 && x <= maxX && y >= -1 && y < maxY;
    }

    private void respawn(int maxX) {
        position.x = random.randomInt(maxX);
        position.y = -1;
        heading = random.randomFloat(25) / 25 * 0.1f
                + (float) Math.PI / 2 - 0.05f;
    }

    public void draw(Canvas canvas) {
        move(canvas.getWidth(), canvas.getHeight());
       
        if (rotatingClockwise) {
        	angle ++;
        } else {
        	angle--;
        }
        // The half-size scale is already baked into bitmap, so the matrix is cleared. The flake is
        // then rotated about the bitmap's top-left corner and only afterwards moved to position.
        matrix.reset();
        matrix.postRotate(angle);
        matrix.postTranslate(position.x, position.y);
        canvas.drawBitmap(bitmap, matrix, paint);
        
       
    }

}
