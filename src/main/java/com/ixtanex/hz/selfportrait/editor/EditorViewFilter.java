/*
 * Shows a live filter preview over the session bitmap and lets the user pick filters from a
 * horizontal list or by swiping, with a 0–100 strength slider. The flat filter list, the current
 * filter and the committed strength are the state shared by the list callback, the swipe handler
 * and setOriginal. Picking a filter resets the strength to 0.7, shows the filter's name briefly
 * and hides the slider for the last entry. showPanels swaps the display view for the FilterView
 * after the panels animate in, and hidePanels swaps them back. Confirm renders the filtered image
 * into a new bitmap and hands it to the engine.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.melnetor.faceeditor.R;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.ixtanex.hz.selfportrait.editor.engine.EditedImageStore;
import com.melnetor.util.DensityUtil;

import java.util.ArrayList;

public class EditorViewFilter extends EditorViewBase implements OnSeekBarChangeListener {
    private static final String dcimDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString();
    private static final String tempFilePath = dcimDir + "/Camera/editor_filter_temp.jpg";

    private RecyclerView recyclerView;
    private FilterView filterView = null;
    private FilterAdapter adapter;
    private TouchControlView touchControlView = null;
    private ArrayList<Filter> filters = new ArrayList<Filter>();
    private Filter currentFilter = null;
    private int currentIndex = 0;
    private TextView hintText;
    protected Handler hintHandler = new Handler();
    /**
     * Hides the hint at once and plays a 500 ms fade-out. showHint schedules this task and cancels
     * any earlier schedule of it.
     */
    private Runnable hideHintTask = new Runnable() {
        public void run() {
            hintText.setVisibility(View.GONE);
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(500);
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(animation);
            as.setFillEnabled(true);
            hintText.startAnimation(as);
        }
    };
    /**
     * The committed strength, updated only when a drag ends; setOriginal uses it to restore the
     * preview.
     */
    private float strength = 0.7f;

    public EditorViewFilter(Context context) {
        super(context);
        initViews();
    }

    public EditorViewFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        this.setTitle(R.string.edt_lbl_facetrim);

        inflate(this.getContext(), R.layout.editor_panel_filter_bottom, this.bottomPanel);

        recyclerView = (RecyclerView) this.findViewById(R.id.editor_filter_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);

        this.bindActions();

        // Must run before initFilterView, because that method passes currentFilter, which is set
        // here, to the new FilterView.
        this.loadFilters();

        initFilterView();

        this.filterSeek.setMax(100);
        filterSeek.setOnSeekBarChangeListener(this);
        filterView.setStrength(0.7f);
        // The listener is already attached, so moving from 0 to 70 fires onProgressChanged, which
        // sets the strength to 0.70 and shows "70%" on the label.
        this.filterSeek.setProgress(70);
        this.filterSeek.setVisibility(VISIBLE);

    }

    /**
     * Both views are added at index 0, so the touch layer ends up beneath the FilterView and the
     * hint text goes on top. Both share the same layout params, which keep them above the bottom
     * panel.
     */
    private void initFilterView() {
        this.filterView = new FilterView(context);
        this.filterView.setImage(this.engine.getSession().getBitmap());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        // Starts hidden; showPanels makes it visible once the overlay fade has finished.
        this.filterView.setVisibility(View.GONE);
        this.filterView.setFilter(currentFilter);
        this.addView(this.filterView, 0, params);

        touchControlView = new TouchControlView(context);
        touchControlView.setTouchControlListener(new TouchControlView.TouchControlListener() {

            @Override
            public void onSingleTap() {
            }

            @Override
            public void onDownPressed() {
            }

            @Override
            public void onSwipe(int direction) {
                //loop previous / next
                Filter filter = filterView.getFilter();
                int index = indexOfFilter(filter);
                int total = filters.size();
                // Wraps around in both directions: with 10 filters, index 0 and direction -1 give
                // 9, and index 9 and direction +1 give 0.
                index = (index + direction + total) % total;
                applyFilterAt(index, filters.get(index));
                scrollToItem(index);
            }
        });
        this.addView(touchControlView, 0, params);

        hintText = new TextView(context);
        hintText.setTextSize(30);
        hintText.setTextColor(Color.parseColor("#99ffffff"));
        hintText.setShadowLayer(3, 0, 1, Color.parseColor("#4D000000"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = DensityUtil.dpToPx(context, 150);
        this.addView(hintText, layoutParams);
    }

    /**
     * Applies the filter, resets the strength, marks the list item, shows the name and updates the
     * slider. It is shared by list taps and swipes.
     */
    private void applyFilterAt(int index, Filter filter) {
        currentFilter = filter;
        filterView.setFilter(filter, 0);
        // Each new filter starts at 0.7, and so does the strength that setOriginal brings back.
        strength = 0.7f;
        // Set directly as well, because setProgress(70) below fires no callback when the slider is
        // already at 70.
        filterView.setStrength(strength);
        adapter.selectPosition(index);

        showHint(currentFilter.getName());
        //最后一个为原图
        if (index == filters.size() - 1) {
            filterSeek.setVisibility(GONE);
        } else {
            filterSeek.setVisibility(VISIBLE);
            // If the value changes, onProgressChanged pushes 0.70 to the view again and shows the
            // label.
            filterSeek.setProgress(70);
        }
    }

    protected void scrollToItem(int index) {
        recyclerView.scrollToPosition(index);
    }

    /**
     * Linear search with equals; returns -1 when the filter is not in the list.
     */
    private int indexOfFilter(Filter filter) {
        int total = filters.size();
        for (int i = 0; i < total; i++) {
            if (filters.get(i).equals(filter)) {
                return i;
            }
        }
        return -1;
    }

    
	@Override
	protected void bindActions() {
		// Replaces the base bindings: hides the face-point button and posts message 12294 on
		// cancel.
		facePointImage.setVisibility(View.GONE);
        this.findViewById(R.id.editor_button_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(12294);
            }
        });
        this.findViewById(R.id.editor_button_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onConfirm();
                // Renders the filtered preview at the image's full size into a new ARGB_8888
                // bitmap, so the result does not depend on the on-screen view size.
                Bitmap bmp = Bitmap.createBitmap(filterView.getImageWidth(), filterView.getImageHeight(), Bitmap.Config.ARGB_8888);
                filterView.drawBitmap(bmp);
                engine.setDisplayBitmap(bmp);
                EditedImageStore.getInstance().store(engine.getSession().getBitmap());
                // Message 12291 carries arg1 0 and arg2 -1 and is sent after the engine and the
                // store have been updated.
                Message msg = Message.obtain(handler, 12291, 0, -1);
                handler.sendMessage(msg);
                
            }
        });

    }

    private void loadFilters() {
        // Flattens every group's filters in group order into one list, so positions in the adapter
        // match indexes in filters.
        for (int i = 0; i < FilterManager.getFilterGroups().length; i++) {
            filters.addAll(FilterManager.getFilterGroups()[i].getFilters());
        }
        adapter = new FilterAdapter(context, filters, new FilterAdapter.OnFilterSelectedListener() {
            public void onFilterSelected(int position, Filter filter) {
                // Tapping the filter that is already selected is ignored, so its strength is not
                // reset to 0.7.
                if (!filter.equals(currentFilter)) {
                    applyFilterAt(position, filter);
                }
            }
        });

        this.recyclerView.setAdapter(adapter);

        // The first filter is the starting selection; no hint is shown and the strength is not
        // reset for it.
        currentFilter = filters.get(0);
        adapter.selectPosition(0);
    }


    private void showHint(String text) {
        hintText.setText(text);
        hintText.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0.1f, 1);
        animation.setDuration(500);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(animation);
        as.setFillEnabled(true);
        hintText.startAnimation(as);

        // Each call cancels a pending hide and schedules a new one, so the hint stays 1 s after
        // the last call.
        hintHandler.removeCallbacks(hideHintTask);
        hintHandler.postDelayed(hideHintTask, 1000);
    }

    @Override
    public void showPanels(final AnimationListener listener) {

        // Posted, so the panel heights read below are taken on the handler's thread after the work
        // already queued there has run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                topPanel.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);

                // The top panel slides in from its own height above, and the bottom panel slides
                // in from its height below.
                final Animation at = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                at.setDuration(300);
                topPanel.startAnimation(at);
                final Animation ab = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                ab.setDuration(300);
                bottomPanel.startAnimation(ab);

                // For example, a top panel 120 px high and a bottom panel 200 px high give a
                // vertical offset of -80.
                displayView.setCropOffset(0, topPanel.getHeight() - bottomPanel.getHeight());

                final Animation animation = new AlphaAnimation(0, 1);
                animation.setDuration(300);
                overlayPanel.startAnimation(animation);

                animation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The swap waits for the 300 ms overlay fade to end, so the
                                // FilterView replaces the display view only after the panels are
                                // in.
                                filterView.setVisibility(View.VISIBLE);
                                displayView.setVisibility(View.GONE);

                                Animation animation = new AlphaAnimation(1, 0.99f);
                                animation.setDuration(600);
                                displayView.startAnimation(animation);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }
                });
            }
        });
    }

    @Override
    public void hidePanels(final AnimationListener listener) {
        // Undoes showPanels: the display view is shown again before the panels slide out, and its
        // matrix is reset.
        handler.post(new Runnable() {
            @Override
            public void run() {
                filterView.setVisibility(View.GONE);
                displayView.setVisibility(View.VISIBLE);
                final Animation at = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                at.setDuration(300);
                topPanel.startAnimation(at);
                final Animation ab = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                ab.setDuration(300);
                bottomPanel.startAnimation(ab);

                displayView.resetMatrix();

                final Animation animation = new AlphaAnimation(1, 0);
                animation.setDuration(300);
                overlayPanel.startAnimation(animation);

                // Only the overlay fade-out reports to the caller's listener, so the caller hears
                // when that 300 ms fade ends.
                if (listener != null) {
                    animation.setAnimationListener(listener);
                }
            }
        });
    }

    @Override
    protected void setOriginal(boolean ori) {
        if (ori) {
            filterView.setFilter(filters.get(this.filters.size() - 1));
        } else {
            filterView.setFilter(currentFilter);
            filterView.setStrength(strength);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Removing then re-posting 28673 means only the last change within 500 ms triggers that
        // message.
        this.barText.clearAnimation();
        if (handler != null) {
            this.handler.removeMessages(28673);
        }

        // A local that is applied to the preview only; the field is committed in
        // onStopTrackingTouch. For example, progress 35 becomes 0.35.
        float strength = progress / 100.0f;
        this.filterView.setStrength(strength);
        this.barText.setVisibility(View.VISIBLE);
        this.barText.setText(progress + "%");

        if (handler != null) {
            this.handler.sendEmptyMessageDelayed(28673, 500);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commits the final slider value, for example 70 becomes 0.7, so setOriginal(false)
        // restores it.
        this.strength = seekBar.getProgress() / 100f;
    }

    @Override
    protected void onConfirm() {
        super.onConfirm();
    }
}
