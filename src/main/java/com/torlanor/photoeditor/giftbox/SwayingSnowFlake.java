/*
 * Models a flake that is launched upward from the bottom edge and arcs back down. create places it
 * in the middle 60% of the width at y = maxY. Each draw moves it sideways at a fixed rate and adds
 * an upward step that a growing downward term gradually overtakes, then spins it one degree and
 * paints it. When it sinks back to the bottom or leaves the sides, respawn relaunches it from the
 * starting y with a fresh bitmap, direction and heading.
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

class SwayingSnowFlake {

	private Context context;
    private final RandomUtil random;

    private final Point position;
    private Matrix matrix;
    private  Bitmap bitmap; 
    private final Paint paint;
    private float heading;
    private float speed;
    private float spinSpeed;
    private int angle =0;
    private boolean rotatingRight;
    private int startX;
    /**
     * startY records the launch height passed in by create, maxY at that time, and respawn always
     * relaunches from it.
     */
    private int startY;
    private float swayPhase=0;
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

    SwayingSnowFlake(RandomUtil sys, Point position, float heading,
            float speed, Paint paint,Context context) {
        this.random = sys;
        this.position = position;
        this.heading = heading;
        this.speed = speed;
        this.context = context;
        this.paint = paint;
        this.startX = position.x;
        this.startY = position.y;
        init();
    }

    public static SwayingSnowFlake create(int maxX, int maxY, Paint paint,Context context) {
        RandomUtil random = new RandomUtil();

        // randomInt(maxX) gives 0 to maxX − 1, so with maxX 1000 the x lands between 200 and 799.
        int x =(int) ( 0.6 * random.randomInt(maxX) + 0.2 * maxX );

        int y = maxY;
        Point position = new Point(x, y);

        float heading = random.randomFloat(25) / 25 * 0.1f
                + (float) Math.PI / 2 - 0.05f;
        float speed = DensityUtil.dpToPx(context, random.randomBetween(2, 4))/2;

        return new SwayingSnowFlake(random, position, heading, speed, paint,context);
    }

    private void init() {
    	int index = (int) random.randomBetween(0, frameIds.length);
		Bitmap temp = BitmapFactory.decodeResource(this.context.getResources(), frameIds[index]);

		matrix = new Matrix()	;
		matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
		bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
		spinSpeed = random.randomBetween(0, 10)/10;
     
        rotatingRight = (random.randomBetween(0, 1) > 0.5);
    }

    private void move(int maxX, int maxY) {
    	// Sideways drift is a constant 0.6 × speed per frame, leftward when rotatingRight is true.
    	double addX = rotatingRight ? -speed*0.6 : speed*0.6;
        // sin(heading) is close to 1, so the upward step is about 1.5 × speed; the minus sign
        // moves up because canvas y grows downward.
        double addY = -speed
                * Math.sin(heading) * 1.5;
       
        double newX = position.x + addX;
        double newY = position.y + addY
                + 1.5 * swayPhase * swayPhase;
        swayPhase += 0.02f;
        heading += random.randomBetween(-25, 25) / 10000.0f;

        position.set((int) newX, (int) newY);
        if (!isOnScreen(maxX, maxY)) {
            respawn(maxX);
        }
    }

    private boolean isOnScreen(int maxX, int maxY) {
        int x = position.x;
        int y = position.y;

        // A flake at y = maxY counts as off screen, so sinking back to the launch line triggers
        // respawn. The first step up from maxY happens before this check.
        return x >= -1 && x <= maxX && y >= -1 && y < maxY;
    }

    private void respawn(int maxX) {
         position.x =(int) (0.6 * random.randomInt(maxX) + 0.2 * maxX);
        position.y = startY;
        swayPhase = 0;
        // Running init again gives each relaunch a newly decoded random frame, a new spin speed
        // and a new direction.
        init();
        heading = random.randomFloat(25) / 25 * 0.1f
                + (float) Math.PI / 2 - 0.05f;
    }

    public void draw(Canvas canvas) {
        move(canvas.getWidth(), canvas.getHeight());
        matrix.reset();
		// The angle falls one degree per frame while the flake drifts left and rises while it
		// drifts right.
		if (rotatingRight) {
			angle--;
		} else {
			angle++;
		}
		
		matrix.postRotate(angle);
		matrix.postTranslate(position.x, position.y);
		canvas.drawBitmap(bitmap, matrix, paint);
		
      
    }

}
