/*
 * Inflates the share layout, which holds a native ad block and a save progress bar. It builds a
 * binder that maps the ad's parts to the layout's views and sizes the ad image from the screen
 * width.
 */
package com.melnetor.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melnetor.res.R;
import com.melnetor.util.DensityUtil;
import com.cydelor.ad.nativead.NativeViewBinder;

public class ShareAdsView extends RelativeLayout {

    private NativeViewBinder viewBinder;

    private SaveProgressBar progressBar;

    public ShareAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View itemView = inflate(context, R.layout.share_ads_view, this);

        //it's needed these ids
        viewBinder = new NativeViewBinder.Builder(itemView)
                .setHeadlineId(R.id.tv_title)
                .setLogoId(R.id.iv_icon)
                .setImageId(R.id.fl_image)
                .setBodyId(R.id.tv_info)
                .setCallToActionId(R.id.tv_action)
                .setExtraViewId(R.id.ll_adchoice)
                .build();

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The image width is the display width less 90 dp, converted to pixels.
        int imageWidth = wm.getDefaultDisplay().getWidth() - DensityUtil.dpToPx(context, 90);
        View imageObject = findViewById(R.id.fl_image);
        ViewGroup.LayoutParams params = imageObject.getLayoutParams();

        // Keeps a 1.9:1 aspect. Example: on a 1080 px display at density 3, 90 dp is 270 px, the
        // width is 810 px and the height is (int)(810 / 1.9) = 426. Changing the params in place
        // before the first layout takes effect then.
        params.height = (int)(imageWidth / 1.9);

        // Exposed through getProgressBar so a caller can drive the save animation shown beside the
        // ad.
        progressBar = (SaveProgressBar)findViewById(R.id.spv_progress_bar);
    }

    public NativeViewBinder getViewBinder() {
        return viewBinder;
    }

    public SaveProgressBar getProgressBar() {
        return progressBar;
    }
}
