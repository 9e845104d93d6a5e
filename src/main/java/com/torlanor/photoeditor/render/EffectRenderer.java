/*
 * Shows a bitmap in an ImageView as a BitmapDrawable made with the held Resources, and can fade it
 * in over 300 ms. bind swaps the view, so later setThumbnail calls draw into whichever view was
 * bound last.
 */
package com.torlanor.photoeditor.render;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Draws the last photo's thumbnail into the gallery button.
 */
public class EffectRenderer {
	private final Resources resources;
	/**
	 * Not final because bind replaces it.
	 */
	private ImageView target;

	public EffectRenderer(Resources resources, ImageView target, ContentResolver resolver) {
		this.resources = resources;
		this.target = target;
	}

	public void bind(ImageView target) {
		this.target = target;
	}

	/**
	 * With animate set, the new thumbnail fades in.
	 */
	public void setThumbnail(Uri uri, Bitmap bitmap, boolean animate) {
		// Passing Resources lets the drawable scale the bitmap to the screen density.
		target.setImageDrawable(new BitmapDrawable(resources, bitmap));
		if (animate) {
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(300);
			target.startAnimation(fadeIn);
		}
	}
}
