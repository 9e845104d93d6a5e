/*
 * Fills a host layout described by a NativeViewBinder from any NativeAdBase. It works through the
 * base getters only, so one path serves every ad network. Text updates and view attachments are
 * posted to the root view's message queue, while the icon load starts at once. The binder is fixed
 * at construction and reused for every render call.
 */
package com.cydelor.ad.nativead;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.ad.AdViewUtils;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.util.Logger;

/**
 * 1.render text on textview such as title / desc
 * 2.download and render image on imageview such as logo image
 * 3.attach view into viewgroup such as admob's adView
 */
public class NativeAdRenderer {

    private NativeViewBinder rendererData = null;

    public NativeAdRenderer(NativeViewBinder rendererData) {
        this.rendererData = rendererData;
    }

    /**
     * getAdChoicesView is called before registerView because the Google-based ads bind into the
     * view it creates. registerView runs synchronously, so it can run before the posted text and
     * attachment work executes.
     */
    public void render(NativeAdBase nativeAdBase) {
        Logger.verbose("NativeAdRenderer render");
        setTextOnView(rendererData.rootView, rendererData.headlineId, nativeAdBase.getTitle());
        setTextOnView(rendererData.rootView, rendererData.bodyId, nativeAdBase.getDescription());
        setTextOnView(rendererData.rootView, rendererData.callToActionId, nativeAdBase.getActionText());
        loadImageInto(rendererData.rootView, rendererData.logoId, nativeAdBase.getIconUrl());
        if (rendererData.imageId > 0) {
            attachViewInto(rendererData.rootView, rendererData.imageId, nativeAdBase.getCoverView());
        }
        if (rendererData.extraViewId > 0) {
            attachViewInto(rendererData.rootView, rendererData.extraViewId, nativeAdBase.getAdChoicesView());
        }
        nativeAdBase.registerView(rendererData);
    }

    /**
     * Skipped when the id is 0 or negative or the text is empty, so the view keeps its previous
     * text. The view found must be a TextView or the cast fails.
     */
    private void setTextOnView(final View view, final int viewId, final String text) {
        if (viewId > 0 && !TextUtils.isEmpty(text)) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ((TextView) view.findViewById(viewId)).setText(text);
                }
            });
        }
    }

    /**
     * The image view is reset even when the URL is empty, so a reused layout does not keep showing
     * the previous ad's icon.
     */
    private void loadImageInto(View view, int viewId, String imageUrl) {
        if (viewId > 0) {
            ImageView imageView = (ImageView) view.findViewById(viewId);
            AdViewUtils.resetImageView(imageView);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.loadImage(imageView, imageUrl);
            }
        }
    }

    /**
     * The container is cleared, and targetView is detached from any old parent before it is added,
     * since Android refuses to add a view that already has a parent.
     */
    private void attachViewInto(final View view, final int viewId, final View targetView) {
        if (viewId > 0 && targetView != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup viewGroup = (ViewGroup) view.findViewById(viewId);
                    viewGroup.removeAllViews();
                    if (targetView.getParent() != null) {
                        ((ViewGroup) targetView.getParent()).removeView(targetView);
                    }
                    viewGroup.addView(targetView);
                }
            });
        }
    }
}
