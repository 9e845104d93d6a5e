/*
 * Holds a host ad layout: a root view and the ids of its headline, body, call-to-action, image,
 * logo and extra container, set through Builder. An id of 0, the Builder default, marks a slot as
 * absent. The constructor looks up each positive id under rootView once and collects the results
 * in views. MoPubNativeAd attaches click handlers to that list and skips binding when it is empty.
 * The fields are package-private and final, and the renderer and ad classes read them directly.
 */
package com.cydelor.ad.nativead;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeViewBinder {

    final View rootView;
    final int headlineId;
    final int bodyId;
    final int callToActionId;
    final int imageId;
    final int logoId;
    /**
     * Not added to views; it names the container that receives the AdChoices view.
     */
    final int extraViewId;

    /**
     * Filled in the order headline, body, call to action, logo, image, then extra ids. An id not
     * found under rootView adds a null entry.
     */
    final List<View> views;

    /**
     * Each positive value is looked up and added to views like the fixed ids.
     */
    final Map<String, Integer> extraIds;

    private NativeViewBinder(Builder builder) {
        this.views = new ArrayList<View>();

        this.rootView = builder.rootView;
        this.headlineId = builder.headlineId;
        this.bodyId = builder.bodyId;
        this.callToActionId = builder.callToActionId;
        this.imageId = builder.imageId;
        this.logoId = builder.logoId;
        this.extraViewId = builder.extraViewId;
        this.extraIds = builder.extraIds;

        // rootView must be non-null whenever any id is positive, since it is searched here.
        if (headlineId > 0) {
            views.add(rootView.findViewById(headlineId));
        }
        if (bodyId > 0) {
            views.add(rootView.findViewById(bodyId));
        }
        if (callToActionId > 0) {
            views.add(rootView.findViewById(callToActionId));
        }
        if (logoId > 0) {
            views.add(rootView.findViewById(logoId));
        }
        if (imageId > 0) {
            views.add(rootView.findViewById(imageId));
        }
        if (extraIds != null) {
            for (Map.Entry<String, Integer> entry : extraIds.entrySet()) {
                if (entry.getValue() > 0) {
                    views.add(rootView.findViewById(entry.getValue()));
                }
            }
        }
    }

    public static final class Builder {
        private final View rootView;
        private int headlineId;
        private int bodyId;
        private int callToActionId;
        private int imageId;
        private int logoId;
        private int extraViewId;

        private Map<String, Integer> extraIds = Collections.emptyMap();

        /**
         * Every setter returns the builder for chaining; an id that is never set stays 0 and is
         * left out of views and rendering.
         */
        public Builder(View rootView) {
            this.rootView = rootView;
            this.extraIds = new HashMap<String, Integer>();
        }

        public final Builder setHeadlineId(int headlineId) {
            this.headlineId = headlineId;
            return this;
        }

        public final Builder setBodyId(int bodyId) {
            this.bodyId = bodyId;
            return this;
        }

        public final Builder setCallToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public final Builder setImageId(int imageId) {
            this.imageId = imageId;
            return this;
        }

        public final Builder setLogoId(int logoId) {
            this.logoId = logoId;
            return this;
        }

        public final Builder setExtraViewId(int extraViewId) {
            this.extraViewId = extraViewId;
            return this;
        }

        public final NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}
