/*
 * Runs a skin panel with soften, whiten and color features that share one slider, plus a grid of
 * foundation swatches shown only for the color feature. Setup loads face points for the first
 * detected face, renders softening at 50 onto the session bitmap and places the hidden swatch grid
 * above a bottom-aligned frame. Slider moves only store the chosen feature's intensity. Rendering
 * happens through MakeupEngine.ManageImgae when a drag ends, a feature button is tapped or a
 * swatch is picked. hasChanges and onConfirm read the three intensities and the chosen swatch
 * index.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewFace extends EditorViewBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private View colorPanel;
	
	/**
	 * Caches the swatch and focus-marker image views of one grid cell; it is stored as that cell
	 * view's tag.
	 */
	public class ColorViewHolder{
		ImageView colorImage;
		ImageView focusImage;
	}

	/**
	 * Feeds the swatch grid from an array of color resource ids; it has no item objects, only
	 * positions.
	 */
	private class ColorAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int[] colors;

		/**
		 * A null or empty array yields 0 cells instead of failing.
		 */
		public int getCount() {
			if (colors != null && colors.length > 0)
				return colors.length;
			else
				return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			ColorViewHolder holder = null;
			// A recycled cell reuses its tagged holder, so the layout is inflated and searched
			// only for new cells.
			if (view == null) {
				holder = new ColorViewHolder();
				view = inflater.inflate(R.layout.face_edit_color_item, null);
				holder.colorImage = (ImageView)view.findViewById(R.id.color_item_image);
				holder.focusImage = (ImageView)view.findViewById(R.id.color_item_image_focus);
				view.setTag(holder);
			} else {
				holder = (ColorViewHolder)view.getTag();
			}
			
			holder.colorImage.setImageResource(colors[position]);
			
			// Only the cell at selectedColorIndex shows the focus marker; notifyDataSetChanged
			// rebinds the cells, which moves the marker to a newly picked swatch.
			if(position == selectedColorIndex){
				holder.focusImage.setVisibility(View.VISIBLE);
			}else{
				holder.focusImage.setVisibility(View.GONE);
			}
			return view;
		}
		
	}

	private GridView colorGrid;
	private ColorAdapter colorAdapter;
	
	private RelativeLayout softenButton;
	private RelativeLayout whitenButton;
	private RelativeLayout colorButton;
	
	private Bitmap sourceBitmap = null;
	
	private FeatureInfo currentFeature = null;
	private FeatureInfo whitenInfo = null;
	private FeatureInfo softenInfo = null;
	private FeatureInfo colorInfo = null;
	
	private CommonHelpView helpView = null;
	private ImageView guideImage = null;
	private SharedPreferences prefs = null;
	
	/**
	 * Position in the swatch grid, starting at the first swatch; onConfirm reports it.
	 */
	private int selectedColorIndex = 0;
	/**
	 * Only the first two entries are used; setup passes them to setSkinColor.
	 */
	private int[] skinColors = {0x7A, 0x99, 0x6C, 0xB6, 0x92, 0x9B, 0x66, 0x8D, 0x79, 0x9E};
	
	
	public EditorViewFace(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public EditorViewFace(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews(){
		inflate(getContext(), R.layout.editor_panel_whiten_bottom,
				bottomPanel);

		MakeupEngine.Init_Lib();
		
		overlayPanel.setGravity(Gravity.BOTTOM);
		
		RelativeLayout.LayoutParams curLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		curLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		FrameLayout curFrameLayout = new FrameLayout(app.context);
		// RelativeLayout's ABOVE rule needs an anchor id, so the frame gets its hash code as an id
		// for the swatch grid to sit above.
		curFrameLayout.setId(curFrameLayout.hashCode());
		overlayPanel.addView(curFrameLayout, curLayoutParams);
		
		// The grid shows one swatch for each of the engine's foundation types.
		colorPanel = inflate(getContext(), R.layout.face_edit_color_gridview, null);
		colorGrid = (GridView)colorPanel.findViewById(R.id.color_grid);
		colorAdapter = new ColorAdapter();
		colorAdapter.inflater = LayoutInflater.from(getContext());
		colorAdapter.colors = new int[] { R.color.foundation_1, R.color.foundation_2,
				R.color.foundation_3, R.color.foundation_4, R.color.foundation_5 };
		colorGrid.setAdapter(colorAdapter);
		colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// Renders the color feature directly, whatever currentFeature holds; tapping the third
			// swatch sets foundation type 2, renders, and redraws.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedColorIndex = position;
				colorAdapter.notifyDataSetChanged();
				colorInfo.SetSkinFoundationType(position);
				MakeupEngine.ManageImgae(sourceBitmap,colorInfo);
				displayView.invalidate();
			}
		});
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		layoutParams.addRule(RelativeLayout.ABOVE, curFrameLayout.getId());
		overlayPanel
				.addView(colorPanel, layoutParams);
		
		// Stays hidden until the color button is tapped.
		colorPanel.setVisibility(View.GONE);
		
		softenButton = (RelativeLayout) findViewById(R.id.whiten_button_soften);
		softenButton.setOnClickListener(this);
		
		whitenButton = (RelativeLayout) findViewById(R.id.whiten_button_whiten);
		whitenButton.setOnClickListener(this);
		
		colorButton = (RelativeLayout) findViewById(R.id.whiten_button_color);
		colorButton.setOnClickListener(this);
		
		whitenInfo = new FeatureInfo(2);
		softenInfo = new FeatureInfo(3);
		colorInfo = new FeatureInfo(6);
		
		colorInfo.setSkinColor(skinColors[0], skinColors[1]);
		
		// Every feature starts at 50 like the slider, so hasChanges is true until all three are
		// set to 0.
		softenInfo.intensity = 50;
		colorInfo.intensity = 50;
		whitenInfo.intensity = 50;
		
		currentFeature = softenInfo;
		currentFeature.setIntensity(50);
		// The base's slider drives the feature chosen last.
		filterSeek.setMax(100);
		filterSeek.setProgress(50);
		filterSeek.setOnSeekBarChangeListener(this);
		filterSeek.setVisibility(VISIBLE);
		
		sourceBitmap = engine.getSession().getBitmap();
		
		DetectionResult[] faces = EditorFaceEngine.getInstance().getSession().getFaces();
		
		// Face data from the first detection is loaded before softening is rendered at 50.
		MakeupEngine.ReloadFaceInfo(sourceBitmap, faces[0]);
		MakeupEngine.ManageImgae(sourceBitmap, currentFeature);
		
		displayView.invalidate();
	}
	
	@SuppressLint("CommitPrefEdits")
	private void hideGuide(){
		if (guideImage != null && guideImage.getVisibility() == View.VISIBLE) {
			guideImage.clearAnimation();
			guideImage.setVisibility(View.GONE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	@Override
	public boolean hasChanges() {
		return ((whitenInfo.GetIntensity() > 0) || (softenInfo.GetIntensity() > 0) 
				|| (colorInfo.GetIntensity() > 0));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only stores the value; the image is rendered when the drag ends.
		currentFeature.setIntensity(progress);
		hideGuide();
	}

	@SuppressLint("CommitPrefEdits")
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Dismisses the guide and records that in the preference whenever the guide exists, even
		// if it is already hidden.
		if (guideImage != null) {
			guideImage.clearAnimation();
			guideImage.setVisibility(View.GONE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		MakeupEngine.ManageImgae(sourceBitmap,currentFeature);
		displayView.invalidate();
	}
	
	@SuppressWarnings("deprecation")
	public void onClick(View view){
		// Hiding the grid first means every button but color leaves it closed; the color branch
		// reopens it.
		colorPanel.setVisibility(View.GONE);
		int id = view.getId();
		if (id == R.id.whiten_button_soften) {
			currentFeature = softenInfo;
		} else if (id == R.id.whiten_button_whiten) {
			currentFeature = whitenInfo;
		} else if (id == R.id.whiten_button_color) {
			currentFeature = colorInfo;
			colorPanel.setVisibility(View.VISIBLE);
		}
		// Renders the new feature at its stored intensity; the slider keeps its old position until
		// it is moved.
		MakeupEngine.ManageImgae(sourceBitmap, currentFeature);
		displayView.invalidate();
	}


	@Override
	protected void onConfirm() {
		HashMap<String, String> statMap = new HashMap<String, String>();
		statMap.put("SkinWhiten", String.valueOf(whitenInfo.GetIntensity()));
		statMap.put("SkinSoften", String.valueOf(softenInfo.GetIntensity()));
		// Records the swatch position, 0 to 4, rather than a color value.
		statMap.put("SkinColorId", String.valueOf(selectedColorIndex));
		statMap.put("SkinColorStength", String.valueOf(colorInfo.GetIntensity()));
	}

	public boolean handleBack() {
		return super.handleBack();
	}
	
	
}
