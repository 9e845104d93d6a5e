/*
 * A FrameLayout that inflates an item layout holding a main image and a selection overlay image.
 * When built from XML with the two-argument constructor, the overlay drawable comes from a styled
 * attribute.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.camera360.selfieplus.R;

public class ImageItemView extends FrameLayout {
	private ImageView imageView = null;
	private ImageView selectImageView = null;

	public ImageItemView(Context context) {
		super(context);
		initViews();
	}

	public ImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		// Index 0 is the first attribute of the ImageItemView styleable. When it is unset,
		// glimage_item_selector is used.
		TypedArray a = context.obtainStyledAttributes(attrs,
				com.melnetor.res.R.styleable.ImageItemView);
		setSelectImage(a.getResourceId(
				0, R.drawable.glimage_item_selector));
		a.recycle();
	}

	public ImageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Valid only after initViews, because selectImageView is null until the layout is inflated.
	 */
	public void setSelectImage(int resId) {
		selectImageView.setImageResource(resId);
	}

	private void initViews() {
		inflate(getContext(), R.layout.gallery_image_item, this);
		imageView = (ImageView) findViewById(R.id.imageview);
		selectImageView = (ImageView) findViewById(R.id.imageview_sel);
	}
}
