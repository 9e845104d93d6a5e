/*
 * Compound view that inflates editor_item_main into itself and exposes its icon, its label and a
 * badge image that can only be made visible. The XML constructor reads the image and text resource
 * ids from the Item styleable and applies them; a missing attribute gives id 0.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.faceeditor.R;

public class MainItem extends FrameLayout {

    protected ImageView imageView = null;
    protected ImageView newImageView = null;
    protected TextView textView = null;
    protected int imageSrc = 0;

    public MainItem(Context context) {
        super(context);
        initControls();
    }

    public MainItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Item);
        // This local shadows the field; setImage is what stores the value in imageSrc.
        int imageSrc = a.getResourceId(R.styleable.Item_image, 0);
        int textSrc = a.getResourceId(R.styleable.Item_text, 0);
        setImage(imageSrc);
        setText(textSrc);
        a.recycle();
    }

    private void initControls() {
        // Must run before setImage or setText, because both use the views found here.
        inflate(getContext(), R.layout.editor_item_main, this);
        imageView = (ImageView) findViewById(R.id.editor_main_btn_image);
        textView = (TextView) findViewById(R.id.editor_main_btn_text);
        newImageView = (ImageView) findViewById(R.id.editor_image_new_icon);
    }

    public void setImage(int resId) {
        imageSrc = resId;
        imageView.setImageResource(resId);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setNewImageVisible() {
        newImageView.setVisibility(View.VISIBLE);
    }
}
