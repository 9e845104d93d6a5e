/*
 * List row that shows a template's thumbnail selector and a lock badge. onItemClicked routes a
 * click to onCollageClick for an unlocked template, or to onLockedClick with the template's lock
 * value.
 */
package com.melnetor.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CollageListItemView extends RelativeLayout {
    private CollageTemplate collage;
    private ImageView thumbView;
    private ImageView lockView;

    private Context context;
    private OnItemClickListener listener = null;

    public CollageListItemView(Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    public CollageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initViews();
    }

    private void initViews() {
        // inflate attaches the layout to this view, so the findViewById calls below search it.
        inflate(context, R.layout.item_collage_list, this);

        thumbView = (ImageView) findViewById(R.id.collage_thumb);
        lockView = (ImageView) findViewById(R.id.collage_lock);
    }

    public void setCollage(CollageTemplate collage) {
        // A null template is ignored, which keeps the previous template, thumbnail and badge.
        if (collage != null) {
            this.collage = collage;
            thumbView.setImageDrawable(this.collage.getThumbDrawable());
            if (isLocked()) {
                lockView.setVisibility(VISIBLE);
            } else {
                lockView.setVisibility(GONE);
            }
        }
    }

    public void setCollage(CollageTemplate collage, OnItemClickListener listener) {
        this.listener = listener;

        setCollage(collage);
    }

    public boolean isLocked() {
        // A row with no template counts as locked.
        return collage == null || collage.isFbShareLocked();
    }

    public void onItemClicked() {
        // With no template or no listener set, a click does nothing.
        if (collage != null && listener != null) {
            if (isLocked()) {
                listener.onLockedClick(collage.getFbShareLock());
            } else {
                listener.onCollageClick(collage);
            }
        }
    }

    public ImageView getThumbView() {
        return thumbView;
    }

    public interface OnItemClickListener {
        void onCollageClick(CollageTemplate collage);
        void onLockedClick(int lockType);
    }
}
