package com.melnetor.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melnetor.res.R;

/**
 * Image view that redraws bitmap content into a copy with rounded corners of the styled radius.
 */
public class RoundImageView extends android.support.v7.widget.AppCompatImageView {
    private float radius;

    // The rounded copy this view made, the one bitmap of its own; a drawable's bitmap may be shared
    // with other users of its resource
    private Bitmap roundBitmap;

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // The radius defaults to 0, which leaves bitmaps unrounded.
        radius = typedArray.getDimension(R.styleable.RoundImageView_radius, 0);
        Drawable drawable = typedArray.getDrawable(R.styleable.RoundImageView_src);
        super.setImageDrawable(drawable);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a BitmapDrawable is rounded; other drawables are shown as they are. The image is
        // rounded again on every measure pass.
        if( getDrawable() instanceof BitmapDrawable ) {
            setImageBitmap(((BitmapDrawable)getDrawable()).getBitmap());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {

        // A null or recycled bitmap leaves the current image unchanged. When rounding succeeds,
        // the bitmap passed in is left to its caller; only the view's own earlier copy is recycled.
        bitmap = toRoundBitmap(bitmap);
        if(bitmap != null)
            super.setImageBitmap(bitmap);

    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            setImageBitmap(bitmap);
        } catch(Exception e) {
            // decodeResource returns null for an undecodable image instead of throwing, and then
            // nothing is set; this fallback shows the resource unrounded and runs only on thrown
            // exceptions.
            super.setImageResource(resId);
        }
    }

    private Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Before the first measure the width is 0; the image is rounded once it is measured
            if(radius != 0 && getMeasuredWidth() != 0) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                try {
                    // scale the radius from view size to bitmap size
                    float scaledRadius = radius * width / getMeasuredWidth();
                    Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // CLAMP with a round rect the size of the bitmap maps pixels one to one; the
                    // area outside the corners stays transparent in ARGB_8888.
                    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                    paint.setAntiAlias(true);
                    RectF rectF = new RectF(0, 0, width, height);
                    canvas.drawRoundRect(rectF, scaledRadius, scaledRadius, paint);
                    // The view's own copy is recycled only after a successful draw; on an exception
                    // the original is returned as is.
                    if (bitmap == roundBitmap) {
                        bitmap.recycle();
                    }
                    roundBitmap = output;
                    return output;
                } catch (Exception ignored) {

                }
            }
        } else {
            return null;
        }
        return bitmap;
    }
}
