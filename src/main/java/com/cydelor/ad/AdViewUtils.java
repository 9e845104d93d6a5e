package com.cydelor.ad;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Prepares the image views that native ads render into.
 */
public class AdViewUtils {

    /** Clears the image that an earlier ad left. */
    public static void resetImageView(ImageView imageView) {
        // A null drawable leaves the view empty until the next image is set.
        imageView.setImageDrawable(null);
    }

    /** A new cover view fills the container it is added to. */
    public static void prepareCoverView(ImageView imageView) {
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
