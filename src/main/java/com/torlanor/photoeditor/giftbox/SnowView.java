/*
 * Draws snow across the whole view. Whenever the size changes it builds 25 straight-falling flakes
 * and 8 swaying ones sized to the new bounds, all sharing one anti-aliased Paint. Each onDraw
 * moves and paints every flake and then posts a redraw 10 ms later, so the view keeps redrawing
 * itself.
 */
package com.torlanor.photoeditor.giftbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SnowView extends View {

    private SnowFlake[] flakes;
    private SwayingSnowFlake[] drifters;

    private Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public SnowView(Context context) {
        super(context);
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void createFlakes(int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        flakes = new SnowFlake[25];
        drifters = new SwayingSnowFlake[8];
        for (int i = 0; i < flakes.length; i++) {
            flakes[i] = SnowFlake.create(width, height, paint,getContext());
        }
        for (int i = 0; i < drifters.length; i++) {
            drifters[i] = SwayingSnowFlake.create(width, height, paint,getContext());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Flakes are rebuilt from scratch, so all positions reset whenever width or height
        // changes.
        if (w != oldw || h != oldh)
            createFlakes(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Relies on onSizeChanged having run first, since both arrays stay null until then.
        for (SnowFlake flake : flakes) {
            flake.draw(canvas);
        }

        for (SwayingSnowFlake flake : drifters) {
            flake.draw(canvas);
        }

        // Posting redrawTask instead of calling invalidate directly spaces frames at least 10 ms
        // apart.
        getHandler().postDelayed(redrawTask, 10);
    }

}
