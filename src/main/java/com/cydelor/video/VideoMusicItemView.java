package com.cydelor.video;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An item of the video editor's music list: the track's thumb (normal, or pressed when chosen),
 * the selection frame of the bundled tracks, the record state icon and progress, and the name.
 */
public class VideoMusicItemView extends LinearLayout {
	/** Record states 0-3: ready, take kept, playing the take, take dropped. */
	private static final int[] RECORD_ICONS = {R.drawable.video_record_state_ready,
			R.drawable.video_record_state_kept, R.drawable.video_record_state_play,
			R.drawable.video_record_state_off};

	private ImageView iconView;
	private ImageView selectorView;
	private ImageView recordIconView;
	private ProgressBar progressBar;
	private TextView nameView;
	private int normalIcon = 0;
	private int pressedIcon = 0;

	public VideoMusicItemView(Context context) {
		this(context, null);
	}

	public VideoMusicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// 56 dp in pixels; at density 2.0 the thumb is 112 px square.
		int thumbSize = (int) (56 * getResources().getDisplayMetrics().density);
		FrameLayout thumb = new FrameLayout(context);
		iconView = new ImageView(context);
		selectorView = new ImageView(context);
		recordIconView = new ImageView(context);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		// Added in drawing order: later children draw over earlier ones, so the frame, record icon
		// and progress lie over the thumb.
		thumb.addView(iconView, new FrameLayout.LayoutParams(thumbSize, thumbSize));
		thumb.addView(selectorView, new FrameLayout.LayoutParams(thumbSize, thumbSize));
		thumb.addView(recordIconView, new FrameLayout.LayoutParams(thumbSize / 2, thumbSize / 2, Gravity.CENTER));
		thumb.addView(progressBar, new FrameLayout.LayoutParams(thumbSize, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		selectorView.setVisibility(View.GONE);
		recordIconView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		nameView = new TextView(context);
		// The name turns yellow when the item is selected and white otherwise; the empty state set
		// must come last, as the fallback.
		nameView.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
				new int[]{Color.YELLOW, Color.WHITE}));
		addView(thumb, new LayoutParams(thumbSize, thumbSize));
		addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setIcon(int normalRes, int pressedRes) {
		normalIcon = normalRes;
		pressedIcon = pressedRes;
		iconView.setImageResource(normalRes);
	}

	public void setMusicName(int stringRes) {
		nameView.setText(stringRes);
	}

	/** Mute and original sound: chosen shows the pressed thumb in place of the normal one. */
	public void setTopTwoSelect(boolean selected) {
		iconView.setImageResource(selected ? pressedIcon : normalIcon);
		// setSelected drives the name's colour state list.
		setSelected(selected);
	}

	/** Bundled tracks: chosen lays the pressed frame over the thumb. */
	public void setAfterOneIconSelector(boolean selected) {
		// The frame image is the pressed icon given to setIcon.
		selectorView.setImageResource(pressedIcon);
		selectorView.setVisibility(selected ? View.VISIBLE : View.GONE);
		setSelected(selected);
	}

	public void setmProgressBar(boolean shown) {
		// Every show or hide starts the bar again from 0.
		progressBar.setProgress(0);
		progressBar.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public void setRecordIcon(int state) {
		// State must be 0..3; any other value throws ArrayIndexOutOfBoundsException. Once shown,
		// the icon is not hidden again by this class.
		recordIconView.setImageResource(RECORD_ICONS[state]);
		recordIconView.setVisibility(View.VISIBLE);
	}

	public void updateProgress(int percent) {
		progressBar.setProgress(percent);
	}
}
