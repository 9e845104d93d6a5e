/*
 * Runs the photo editor screen. It loads the image from the launching intent's data Uri into a
 * FilterView and lets the user pick a filter from a horizontal list or by swiping, set that
 * filter's strength, and switch blur and vignette. Each list item owns a slot in filterLevels
 * holding a percentage. selectedIndex names the slot the strength bar edits, or is -100 while the
 * bar is hidden and seek changes are ignored. Saving and sharing both write the filtered image to
 * the camera folder, register it with the media store and broadcast a scan. Saving then shows a
 * toast whose hide task finishes the activity, and finish() hands the saved photo back to the
 * caller.
 */
package com.torlanor.photoeditor.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import camerapro.jdk.ads.SdkAds;

import com.torlanor.photoeditor.BaseActivity;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterListItemView;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.util.AppUsageUtil;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.StreamUtil;
import com.melnetor.util.ToastUtil;
import com.cydelor.share.helper.ShareHelper2;
import com.cydelor.share.module.ShareItem;
import com.cydelor.share.ui.adapter.ShareItemAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import com.camera360.selfieplus.R;

public class EditorActivity extends BaseActivity implements OnClickListener, OnSeekBarChangeListener, TouchEditorControlView.OnSwipeListener
{
	// Saved photo
	private String savedPath = null;
	/**
	 * Filled only after a save that wrote a file; finish() returns it to the caller under
	 * "savePathResult".
	 */
	private GalleryUtil.PhotoInfo savedPhoto = null;
	private Uri savedUri = null;
	/**
	 * True once the save button has written a file; finish() sets a result only then.
	 */
	private boolean saved = false;
	
	// Image view
	private FilterView filterView = null;
    /**
     * Starts as the launching intent's data; a share that writes a file replaces it with that
     * file's Uri.
     */
    private Uri imageUri = null;

	// Filters
	private LinearLayout filterListLayout = null;
    /**
     * Items in display order. The position in this list is also the slot in filterLevels. View ids
     * match positions for every item but the last, whose id is -1.
     */
    private ArrayList<FilterListItemView> filterItems = new ArrayList<FilterListItemView>();
	private FilterListItemView selectedItem = null;
    private HorizontalScrollView filterScroll;

	// Other operations
	private ImageView vignetteButton = null;
	private ImageView blurButton = null;
	
	// Edit bar
	private ImageView cancelButton = null;
	private ImageView shareButton = null;
	private ImageView saveButton = null;
	
	// Strength bar
	private SeekBar strengthBar = null;
	/**
	 * One percentage from 0 to 100 per list item, each starting at 70. selectedIndex never becomes
	 * length-1, so the bar never edits the last slot, and swiping onto the last filter applies
	 * 0.7.
	 */
	private int[] filterLevels;
	/**
	 * Slot the strength bar edits, or -100 while the bar is hidden; onProgressChanged ignores
	 * changes while it is -100.
	 */
	private int selectedIndex = 0;

	/**
	 * Toggle states for the vignette and blur buttons, flipped on each click.
	 */
	private boolean vignetteOn = false;
	private boolean blurOn = false;

	// Share
    private PopupWindow sharePopup;
    private String shareFilePath = null;
	private ShareHelper2 shareHelper = null;

	// Toast
	private TextView toastText = null;
	
	// identifier stored in the saved photo info
	private static final int SAVE_PATH_IDENTIFIER = 233;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
	    SdkAds sdkAds = new SdkAds();
	    sdkAds.init(this.getApplicationContext());
        setContentView(R.layout.editor_activity);

        // load image uri
        imageUri = getIntent().getData();
        // Without a data Uri the activity finishes before initViews, so no view is looked up or
        // wired.
        if (imageUri == null)
        {
            ToastUtil.showResource(EditorActivity.this, R.string.invalid_file);
            finish();
        }
        else
        {
            initViews();
        }
    }

    private void initViews()
    {
		// initiate filter UI
        filterScroll = (HorizontalScrollView)findViewById(R.id.edit_filter_scroll);
		filterListLayout = (LinearLayout)findViewById(R.id.edit_filter_list_layout);
		initFilters();
		
		// initiate filter levels
		filterLevels = new int[filterItems.size()];
		for (int i = 0; i < filterLevels.length; i++)
		{
			filterLevels[i] = 70;
		}
		
		// initiate image view
		filterView = (FilterView)findViewById(R.id.edit_filter_view);
		// initFilters has already selected item 0, so the view starts on that filter.
		filterView.setFilter(selectedItem.getFilter());
		filterView.setStrength(0.7f);
		// The image is loaded through runWithDialog with messageHandler rather than inline.
		AppUsageUtil.runWithDialog(this, new Runnable() {
	
			@Override
			public void run() {
				loadImageIntoFilter();
			}
		}, messageHandler);
		
		// Vignette & Blur
		vignetteButton = (ImageView)findViewById(R.id.edit_vignette_image);
		blurButton = (ImageView)findViewById(R.id.edit_blur_image);
		vignetteButton.setOnClickListener(this);
		blurButton.setOnClickListener(this);
		
		// edit bar
		cancelButton = (ImageView)findViewById(R.id.edit_cancel_image);
		shareButton = (ImageView)findViewById(R.id.edit_share_image);
		saveButton = (ImageView)findViewById(R.id.edit_save_image);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// strength bar
		strengthBar = (SeekBar)findViewById(R.id.edit_seekbar);
		strengthBar.setOnSeekBarChangeListener(this);

		TextView progressText = (TextView)findViewById(R.id.edit_progress_text);
		progressText.setTextSize(30);

		toastText = (TextView)findViewById(R.id.edit_save_toast_text);
		
		( (TouchEditorControlView)findViewById(R.id.edit_touch_controller)).setTouchEditorControlListener(this);

		BeautyUtil.beautifyUnInit();
		BeautyUtil.beautifySetIsEditor(true);
    }
    
    /**
     * Builds one list item per filter across all groups and needs at least one filter. With five
     * filters the items get ids 0, 1, 2, 3 and -1, and item 0 starts selected.
     */
    private void initFilters()
    {
    	// set up filter click listener
    	OnClickListener listener = new OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// A second tap on the selected item toggles the strength bar. The -1 item never
				// passes this test, so tapping it again re-runs the selection branch.
				if (v.getId() != -1 && selectedItem.getId() == v.getId())
				{
					if (strengthBar.getVisibility() == View.GONE)
					{
						updateStrengthBar(v.getId());
					}
					else
					{
						updateStrengthBar(-100);
					}
				}
				else
				{
					// Switching items hides the bar first. The new filter's level is applied to
					// the view, but the bar only appears after a second tap.
					selectedItem.hideCover();
					selectedItem = (FilterListItemView)v;
					updateStrengthBar(-100);
					
					filterView.setFilter(selectedItem.getFilter());
					// For the -1 item this is briefly -1, and updateStrengthBar(-100) below
					// replaces it, so slot -1 is never edited.
					selectedIndex = v.getId();
					if (selectedItem.getId() != -1)
					{
						selectedItem.showSelected();
						// Moves the hidden bar and the view strength to the level stored for this
						// item.
						setFilterLevel(selectedIndex);
					}
					else
					{
						selectedItem.resetCover();
						updateStrengthBar(-100);
					}

					showProgressText(selectedItem.getFilterName());
			        HashMap<String, String> eventMap = new HashMap<String, String>();
			        eventMap.put("filter_name", selectedItem.getFilterName());
			        AnalyticsHub.logEventWithParams(appConfig.context,
			        	"editor_event", eventMap);
				}
			}
    		
    	};
    	
    	// collect the filters of all groups
        ArrayList<Filter> filterList = new ArrayList<Filter>();
    	// Groups are joined in order, so a list position follows group order first, then filter
    	// order within the group.
    	for (int j = 0; j < FilterManager.getFilterGroups().length; j++)
    	{
    		filterList.addAll(FilterManager.getFilterGroups()[j].getFilters());
    	}
    	
    	// set up the horizontal scroll filter UI
    	int i;
        // Stops one short so the final filter can be added separately below with its own id.
        for (i = 0; i < filterList.size() - 1; i++)
        {
        	Filter filter = filterList.get(i);
	        FilterListItemView itemView = new EditorFilterItemView(this);
			itemView.setFilterThumb(filter.getThumbnail());
			itemView.setFilterName(filter.getName());
			itemView.setFilter(filter);
			itemView.setId(i);
			filterItems.add(itemView);
	        filterListLayout.addView(itemView);
	        itemView.setOnClickListener(listener);
        }
        
        // the last filter gets id -1 and no strength level
        Filter filter = filterList.get(i);
        FilterListItemView itemView = new EditorFilterItemView(this);
        itemView.setFilterThumb(filter.getThumbnail());
        itemView.setFilterName(filter.getName());
		itemView.setFilter(filter);
		itemView.setId(-1);
		filterItems.add(itemView);
        filterListLayout.addView(itemView);
        itemView.setOnClickListener(listener);
        
        selectedItem = filterItems.get(0);
        selectedItem.showSelected();
    }
    
    /**
     * Returns false only when there is no Uri; otherwise it loads the image and applies a fixed
     * beauty level of 0.5.
     */
    private boolean loadImageIntoFilter()
    {
        if (imageUri == null)
        {
        	return false;
        }
    	
    	filterView.loadImage(imageUri);
    	filterView.setBeauty(0.5f);

    	return true;
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    protected void onResume()
    {
    	// The filter view is resumed before and paused before the activity's own lifecycle calls.
    	filterView.resume();
    	super.onResume();
    }

    @Override
    protected void onPause()
    {
    	filterView.pause();
    	super.onPause();
    }
    
    /**
     * Set when a save starts and not cleared in this class, so every later click returns early.
     * The save toast's hide task then finishes the activity.
     */
    private boolean saving = false;
    
	@Override
	public void onClick(View v)
	{
		if (saving)
		{
			return;
		}
        // Holds the blur or vignette state for a single analytics event; other buttons log the
        // event with an empty map.
        HashMap<String, String> eventMap = new HashMap<String, String>();
		switch (v.getId())
		{
		case R.id.edit_cancel_image:
			finish();
			break;
		
		case R.id.edit_share_image:
			toggleSharePopup();
			break;
			
		case R.id.edit_save_image:
			saving = true;
			AppUsageUtil.runWithDialog(this, new Runnable() {

				@Override
				public void run()
				{
			        // Milliseconds here; dateAdded divides by 1000, so 12,345 ms becomes 12 s.
			        long dateTaken = System.currentTimeMillis();
			    	// An unchanged image is not written: saved stays false, the toast still shows,
			    	// and finish() then sets no result.
			    	if (filterView.isDirty())
			    	{
						MediaStoreUtil.ensureCameraDir();
						String fileName = FileNameUtil.buildImagePath(dateTaken);
	                    savedPath = fileName;
						// captureBitmap supplies the watermark bitmap, or null when watermarks are
						// off.
						Point point = filterView.saveBitmapToFile(
								fileName, captureBitmap());
				        int orientation = ExifUtil.getOrientation(savedPath);
				        // The size argument is the returned point's x times y; for example 1080
				        // and 1920 give 2,073,600.
				        Uri uri = MediaStoreUtil.insertImage(
				        		savedPath, dateTaken, orientation, point.x * point.y, null, getContentResolver());
				        savedUri = uri;
				        // Asks the media scanner to index the new file under its Uri.
				        Intent mediaScanIntent = new Intent( "android.intent.action.MEDIA_SCANNER_SCAN_FILE" , uri);
				        sendBroadcast(mediaScanIntent);
				        savedPhoto = new GalleryUtil.PhotoInfo();
				        savedPhoto.dateAdded = dateTaken / 1000;
				        savedPhoto.path = savedPath;
				        savedPhoto.mediaId = SAVE_PATH_IDENTIFIER;
				        saved = true;
			    	}

			        // The toast is posted through messageHandler instead of being shown from
			        // inside this runnable.
			        messageHandler.post(new Runnable()
		        	{
						@Override
						public void run()
						{
							showSaveToast();
						}
			        });
				}
    			
    		}, messageHandler);
			break;
			
		case R.id.edit_blur_image:
			// Blur switches between 1.0 and 0, and both branches hide the strength bar below.
			if (blurOn == false)
			{
				blurButton.setImageDrawable(getResources().getDrawable(R.drawable.blur_on));
				filterView.setBlur(1.0f);
				showProgressText(getResources().getString(R.string.blur));
				blurOn = true;
                eventMap.put("blur_event", "on");
			}
			else
			{
				blurButton.setImageDrawable(getResources().getDrawable(R.drawable.blur_off));
				filterView.setBlur(0);
				blurOn = false;
                eventMap.put("blur_event", "off");
			}
			updateStrengthBar(-100);
			break;
			
		case R.id.edit_vignette_image:
			// Vignette switches between 1 and 0; the button image changes with it, and the bar is
			// hidden afterwards.
			if (vignetteOn == false)
			{
				vignetteButton.setImageDrawable(
						getResources().getDrawable(R.drawable.vignette_pressed));
				filterView.setVignette(1);
				showProgressText(getResources().getString(R.string.vignette));
				vignetteOn = true;
                eventMap.put("vignette_event", "on");
			}
			else
			{
				vignetteButton.setImageDrawable(
						getResources().getDrawable(R.drawable.vignette_selector));
				filterView.setVignette(0);
				vignetteOn = false;
                eventMap.put("vignette_event", "off");
			}
			updateStrengthBar(-100);
			break;
			
		default:
			break;
		}
        AnalyticsHub.logEventWithParams(appConfig.context,
                "editor_event", eventMap);
	}
	
	/**
	 * Returns the watermark drawn into saved images, or null when the app config turns watermarks
	 * off.
	 */
	private Bitmap captureBitmap()
	{
		if (!appConfig.isWatermarkEnabled())
		{
            return null;
		}
		return BitmapFactory.decodeResource(getResources(), R.mipmap.wartermark_01);
	}
	
	/**
	 * Slides the toast up from 100 dp below its place while fading it from 0.1 to 1 over 150 ms,
	 * then schedules hideToastTask one second later. Removing the pending task first makes a
	 * repeat call restart that second.
	 */
	private void showSaveToast()
	{
		TextView text = toastText;
		text.setVisibility(View.VISIBLE);
		int distance = DensityUtil.dpToPx(this, 100);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, distance, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        translateAnimation.setDuration(150);
        alphaAnimation.setDuration(150);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillEnabled(true);
        text.setAnimation(animationSet);
        animationSet.startNow();

		handler.removeCallbacks(hideToastTask);
		handler.postDelayed(hideToastTask, 1000);
	}
	
	/**
	 * Shows the text with a 500 ms fade-in and hides it one second later; a newer call cancels the
	 * pending hide, so only the latest text's countdown runs.
	 */
	private void showProgressText(String text)
	{
		final TextView textView = (TextView)findViewById(R.id.edit_progress_text);
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
		textView.setTextSize(30);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillEnabled(true);
        findViewById(R.id.edit_progress_text).setAnimation(animationSet);
        animationSet.startNow();

		handler.removeCallbacks(hideProgressTask);
		handler.postDelayed(hideProgressTask, 1000);
	}
	
	/**
	 * -100 hides the bar and marks no slot as edited. Any other id shows the bar and loads that
	 * slot's level, so the id must be a valid index into filterLevels.
	 */
	private void updateStrengthBar(int id)
	{
		selectedIndex = id;
		
		if (selectedIndex == -100)
		{
			strengthBar.setVisibility(View.GONE);
		}
		else
		{
			strengthBar.setVisibility(View.VISIBLE);
			setFilterLevel(id);
		}
	}
	
	/**
	 * Moves the bar and the view to the slot's stored level and logs it; a level of 45 gives
	 * strength 0.45.
	 */
	private void setFilterLevel(int id)
	{
		selectedIndex = id;
		strengthBar.setProgress(filterLevels[selectedIndex]);
		// A bar already at this level reports no change, so the view gets the level as well.
		filterView.setStrength(filterLevels[selectedIndex] / 100.0f);
        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("filter_level", filterLevels[selectedIndex] + "");
        AnalyticsHub.logEventWithParams(appConfig.context,
        	"editor_event", eventMap);
	}
	
	/**
	 * Hides the progress text and plays a 500 ms fade from 1 to 0 on it.
	 */
	private final Runnable hideProgressTask = new Runnable()
	{
		@Override
		public void run()
		{
			findViewById(R.id.edit_progress_text).setVisibility(View.GONE);
	        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
	        alphaAnimation.setDuration(500);
	        AnimationSet animationSet = new AnimationSet(true);
	        animationSet.addAnimation(alphaAnimation);
	        animationSet.setFillEnabled(true);
	        findViewById(R.id.edit_progress_text).setAnimation(animationSet);
	        animationSet.startNow();
		}
	};

	/**
	 * Hides the toast with a 150 ms slide down of 100 dp and a fade, then finishes the activity. A
	 * completed save leaves the editor this way.
	 */
	private final Runnable hideToastTask = new Runnable()
	{
		@Override
		public void run()
		{
			findViewById(R.id.edit_save_toast_text).setVisibility(View.GONE);
			int distance = DensityUtil.dpToPx(EditorActivity.this, 100);
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, distance);
	        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
	        translateAnimation.setDuration(150);
	        alphaAnimation.setDuration(150);
	        AnimationSet animationSet = new AnimationSet(true);
	        animationSet.addAnimation(translateAnimation);
	        animationSet.addAnimation(alphaAnimation);
	        animationSet.setFillEnabled(true);
	        findViewById(R.id.edit_save_toast_text).setAnimation(animationSet);
	        animationSet.startNow();
	        finish();
		}
	};

	/**
	 * At progress 45 the text reads "45%", slot selectedIndex stores 45 and the view strength
	 * becomes 0.45. This also runs for setProgress calls made in code, not only for drags.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		if (selectedIndex == -100)
		{
			return;
		}
		
		((TextView)findViewById(R.id.edit_progress_text)).setText(progress + "%");
		filterLevels[selectedIndex] = progress;
		filterView.setStrength(progress / 100.0f);
	}

	/**
	 * Keeps the percentage visible for the whole drag by cancelling any hide that is still
	 * pending.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		findViewById(R.id.edit_progress_text).setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillEnabled(true);
        findViewById(R.id.edit_progress_text).setAnimation(animationSet);
        animationSet.startNow();
		handler.removeCallbacks(hideProgressTask);
	}

	/**
	 * Hides the text as soon as the drag ends instead of after the usual second.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		handler.removeCallbacks(hideProgressTask);
		handler.post(hideProgressTask);
	}
	
	/**
	 * Cancel and the save toast's hide task both come here. A result is set only after the save
	 * button has written a file, and it carries the photo info, the file's Uri and its path.
	 */
	@Override
	public void finish()
	{
        if (saved)
        {
        	Intent result = new Intent();
        	result.putExtra("savePathResult", savedPhoto);
        	// The gallery reads the saved photo's Uri and path to share it.
        	result.setData(savedUri);
        	result.putExtra("shareImagePath", savedPath);
        	setResult(RESULT_OK, result);
        }
		super.finish();
	}
	
	/**
	 * A tap while the popup shows dismisses it; otherwise a new popup and grid are inflated on
	 * each open.
	 */
	private void toggleSharePopup()
	{
		if (sharePopup != null && sharePopup.isShowing())
		{
			sharePopup.dismiss();
			return;
		}

		LayoutInflater layoutInflater
			= (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = layoutInflater.inflate(R.layout.share_popup, null);
        setupShareGrid(contentView);

		// Full width, content height and focusable, with a white background and outside touches
		// allowed.
		sharePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		sharePopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		sharePopup.setOutsideTouchable(true);
		
		View bottomLayout = findViewById(R.id.edit_bottom_layout);

		// Anchored to the bottom of the filter view layout and raised by the bottom bar's height
		// plus 1 px, so it sits just above that bar.
		sharePopup.showAtLocation((View) findViewById(R.id.edit_filter_view_layout), Gravity.BOTTOM, 0, 1 + bottomLayout.getHeight());
	}

    /**
     * Static handler shared by the hide tasks and the delayed list scroll. Its removeCallbacks
     * calls work because each hide task is a single final instance.
     */
    private static Handler handler = new Handler();
    /**
     * Fills the popup grid with share targets, shown without labels. A tap checks the network,
     * writes the edited image the way save does, then passes the file and imageUri to ShareHelper2
     * for the chosen target.
     */
    private void setupShareGrid(View grid)
    {
        final ShareItemAdapter adapter = new ShareItemAdapter(this);
        adapter.setShowLabel(false);

        OnItemClickListener listener = new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
        		// Without a connection the tap only shows a toast and nothing is written.
        		if (!StreamUtil.isNetworkConnected(EditorActivity.this))
        		{
        		    ToastUtil.showResource(EditorActivity.this, R.string.no_network);
        			return;
        		}
                AppUsageUtil.runWithDialog(EditorActivity.this, new Runnable() {

        			@Override
        			public void run()
        			{
                        long dateTaken = System.currentTimeMillis();
                    	// Same write as the save button, but saved stays false, so finish()
                    	// reports nothing after a share.
                    	if (filterView.isDirty())
                    	{
        					MediaStoreUtil.ensureCameraDir();
        					String fileName = FileNameUtil.buildImagePath(dateTaken);
                            savedPath = fileName;
        					Point point = filterView.saveBitmapToFile(
        							fileName, captureBitmap()); 
        			        int orientation = ExifUtil.getOrientation(savedPath);
        			        Uri uri = MediaStoreUtil.insertImage(
        			        		savedPath, dateTaken, orientation, point.x * point.y, null, getContentResolver());
        			        // imageUri is replaced with the saved picture's Uri, so later loads use the
        			        // filtered copy.
        			        imageUri = uri;
        			        Intent mediaScanIntent = new Intent( "android.intent.action.MEDIA_SCANNER_SCAN_FILE" , uri);
        			        sendBroadcast(mediaScanIntent);
                    	}
                        // wait until the saved file exists on disk
                        while (!(new File(savedPath)).exists())
                        {

                        }
                        shareFilePath = savedPath;
                        shareHelper = ShareHelper2.getInstance(EditorActivity.this, shareFilePath, imageUri);
                        // The target id is read from the adapter item at the tapped position
                        // before the share is posted.
                        final int id = ((ShareItem)adapter.getItem(position)).getId();
                        messageHandler.post(new Runnable()
        				{
        					@Override
        					public void run()
        					{
                                shareHelper.share(id);
        					}
        				});
        			}
                }, messageHandler);
            }
        };

        GridView gridView = (GridView)grid.findViewById(R.id.photopreview_gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(listener);
    }

	/**
	 * Moves the selection by offset and wraps around the list. With five items, offset -1 from
	 * item 0 gives (0-1+5)%5 = 4, the last item. Offset +1 from the last item, id -1, gives
	 * (-1+1+5)%5 = 0, the same result as its position 4 plus one.
	 */
	@Override
	public void onSwipe(int offset)
	{		
		int length = filterItems.size();
		int index = (selectedItem.getId() + offset + length) % length;
		// A list position is its level slot, as a tap's view id is. Position length-1 hides the bar.
		if (index != length - 1)
		{
			setFilterLevel(index);
		}
		else
		{
			updateStrengthBar(-100);
		}
		// The old item's cover is hidden before the new item is marked. The last item gets a reset
		// cover instead of the selected cover.
		selectedItem.hideCover();
		selectedItem = filterItems.get(index);
		if (index != length - 1)
		{
			selectedItem.showSelected();
		}
		else
		{
			selectedItem.resetCover();
		}

		filterView.setFilter(selectedItem.getFilter());
		showProgressText(selectedItem.getFilterName());
		// Set here as well so the last item, which skips setFilterLevel, still gets its slot's
		// value, 0.7 unless changed.
		filterView.setStrength(filterLevels[index] / 100.0f);
		
		// Scrolls 70 dp for each item past the third; index 6 scrolls to 3 × 70 dp. The scroll
		// runs on the static handler after 100 ms.
		final int scrollIndex = index > 3 ? index - 3 : 0;
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				filterScroll.scrollTo(scrollIndex * DensityUtil.dpToPx(EditorActivity.this, 70), 0);
			}
		}, 100);
	}
}
