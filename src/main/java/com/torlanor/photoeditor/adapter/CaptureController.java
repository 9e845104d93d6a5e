/*
 * Builds the capture-mode controls on top of the base view. It inflates the left, right and bottom
 * button layouts, routes the shuffle, filter and beauty buttons through one click listener, and
 * fills two horizontal lists: filters flattened from FilterManager's groups, and music or
 * recording choices. Filter and beauty choices go straight to the shared FilterView and are
 * announced by a fading hint overlay that a Handler hides one second after the latest update.
 * Music choices drive the hosting VideoActivity's video view, so the activity must be a
 * VideoActivity for those callbacks to work. A local recordState, a 30 ms Timer and the public
 * timing fields track a voice recording's progress against maxDuration.
 */
package com.torlanor.photoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanor.photoeditor.camera.display.FilterStrengthBar;
import com.torlanor.photoeditor.editor.VideoActivity;
import com.torlanor.photoeditor.render.EffectRenderer;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterLibrary;
import com.melnetor.filter.FilterListItemView;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.camera360.selfieplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CaptureController extends CaptureModeBase {

    // Audio record states
    private final int stateIdle = 0;

    private final int stateArmed = 1;

    private final int stateRecording = 2;

    private final int stateSaving = 3;

    /**
     * Starts idle. It is changed by the record callbacks, by handleRecordStop and by onRecordTick,
     * which runs on the Timer thread.
     */
    private int recordState = stateIdle;

    protected View filterPanel;

    protected ImageView shuffleButton;

    protected ImageView filterButton;

    protected ImageView beautyButton;

    protected ImageView vignetteButton;

    protected ImageView blurButton;

    protected ImageView previewImage;

    protected FilterView filterView;

    public LinearLayout progressLayout;

    protected TextView progressText;

    protected ImageView lightImage;

    /**
     * Loaded in initPanels. Each panel that showPanel opens uses this one instance.
     */
    protected Animation slideInAnimation = null;

    protected Animation slideOutAnimation = null;

    // Beauty level panels and buttons
    protected LinearLayout beautyLevelLayout;

    /**
     * The five beauty arrays share one index, the level 0–4. The ids locate the level buttons, and
     * the unselected/selected pairs paint the level panel. beautyIcons paints the main beauty
     * button while the panel is closed, and beautyLevelIcons paints it while the panel is open.
     */
    protected int[] beautyLevelIds = {R.id.beauty_level_one, R.id.beauty_level_two, R.id.beauty_level_three,
            R.id.beauty_level_four, R.id.beauty_level_five};

    protected int[] beautyLevelUnselectedIcons = {R.drawable.beauty_level_1, R.drawable.beauty_level_2,
            R.drawable.beauty_level_3, R.drawable.beauty_level_4, R.drawable.beauty_level_5};

    protected int[] beautyLevelSelectedIcons = {R.drawable.beauty_level_1_on,
            R.drawable.beauty_level_2_on, R.drawable.beauty_level_3_on,
            R.drawable.beauty_level_4_on, R.drawable.beauty_level_5_on};

    protected int[] beautyIcons = {R.drawable.beauty_btn_1, R.drawable.beauty_btn_2,
            R.drawable.beauty_btn_3, R.drawable.beauty_btn_4,
            R.drawable.beauty_btn_5};

    protected int[] beautyLevelIcons = {R.drawable.beauty_btn_1_on,
            R.drawable.beauty_btn_2_on, R.drawable.beauty_btn_3_on,
            R.drawable.beauty_btn_4_on, R.drawable.beauty_btn_5_on};

    /**
     * Filled in initPanels in the same order as beautyLevelIds, so index i is level i.
     */
    protected ImageView[] beautyLevelViews = new ImageView[beautyLevelIds.length];

    protected RecyclerView filterRecyclerView;

    /**
     * Posted with a one-second delay by showHint and showStrengthOverlay. Each post first removes
     * the pending one, so the overlay hides one second after the most recent update rather than
     * the first.
     */
    protected Runnable hideProgressRunnable;

    protected Runnable hideStrengthRunnable;

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper. The controller
     * must therefore be built on a thread that has one, normally the UI thread.
     */
    protected Handler handler = new Handler();

    // Extra panel
    protected View secondaryPanel;

    protected RecyclerView extraRecyclerView;

    protected CollageAdapter collageAdapter;

    // Music list
    protected RecyclerView musicRecyclerView;

    protected EffectRenderer effectRenderer;

    private MusicListAdapter musicAdapter;

    // Filters
    protected ArrayList<FilterListItemView> filterViews = new ArrayList<>();

    /**
     * Every filter from every group, in group order, built by initFilterList.
     * appConfig.filterIndex and the adapter positions both index this list.
     */
    public ArrayList<Filter> filterList = null;

    protected FilterListAdapter filterAdapter;

    protected FilterListItemView selectedFilterView = null;

    /**
     * Current level 0–4, starting at the third. It indexes the beauty icon arrays and is shown to
     * the user as beautyLevel + 1.
     */
    protected int beautyLevel = 2;

    protected FilterStrengthBar leftStrengthBar = null;

    protected FilterStrengthBar rightStrengthBar = null;

    protected ImageView musicToggleButton = null;

    /**
     * The super constructor has already inflated rootView and the shared containers, so initPanels
     * can inflate into them. filterView must be non-null, because beauty and filter choices are
     * sent straight to it.
     */
    public CaptureController(Activity activity, FilterView filterView) {
        super(activity);
        this.filterView = filterView;
        this.activity = activity;
        initPanels();
    }

    /**
     * The three layouts are inflated before any lookup, because every findViewById below depends
     * on their children. The bottom camera area and the strength bars are brought to the front
     * last, so they draw above everything inflated before them.
     */
    protected void initPanels() {
        // View.inflate is static: this inflates the layout and attaches its children to
        // bottomLeftLayout.
        getView().inflate(activity, R.layout.view_mode_capture_left_btn, bottomLeftLayout);
        getView().inflate(activity, R.layout.view_mode_capture_right_btn, bottomRightLayout);
        getView().inflate(activity, R.layout.view_mode_capture_bottom_list, bottomListLayout);

        // Shuffle Button
        shuffleButton = (ImageView) bottomListLayout.findViewById(R.id.ctshuffle);
        shuffleButton.setOnClickListener(clickListener);


        // Filter Button
        filterButton = (ImageView) rootView.findViewById(R.id.ctfilter);
        filterButton.setOnClickListener(clickListener);

        // Blur Button
        blurButton = (ImageView) rootView.findViewById(R.id.ctblur);

        // Vignette Button
        vignetteButton = (ImageView) rootView.findViewById(R.id.ctvignette);

        progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);
        lightImage = (ImageView) rootView.findViewById(R.id.light_image);
        progressText = (TextView) rootView.findViewById(R.id.filter_progress_text);
        // Sets the hint overlay GONE and attaches a 500 ms fade from full to zero alpha.
        hideProgressRunnable = new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);

                Animation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(500);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(animation);
                animationSet.setFillEnabled(true);

                progressLayout.setAnimation(animationSet);
                animationSet.startNow();
            }
        };

        // Beauty level panel and buttons
        beautyLevelLayout = (LinearLayout) rootView.findViewById(R.id.beauty_level_ll);
        beautyButton = (ImageView) rootView.findViewById(R.id.ctpercent);
        beautyButton.setOnClickListener(clickListener);

        // Each button's listener captures its own index in level. A tap resets all five icons to
        // unselected, then marks only the tapped one.
        for (int i = 0; i < beautyLevelIds.length; i++) {
            beautyLevelViews[i] = (ImageView) rootView.findViewById(beautyLevelIds[i]);
            final int level = i;
            beautyLevelViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset selected color of all beauty level buttons as default
                    for (int i = 0; i < beautyLevelSelectedIcons.length; i++) {
                        beautyLevelViews[i].setImageResource(beautyLevelUnselectedIcons[i]);
                    }

                    // Set beauty level
                    float beauty = 0 + 0.25f * (level);
                    // Strength rises 0.25 per level: level 0 gives 0.0, the default level 2 gives
                    // 0.5, and level 4 gives 1.0.
                    filterView.setBeauty(beauty);

                    // set the selected color
                    beautyLevelViews[level].setImageResource(beautyLevelSelectedIcons[level]);

                    beautyButton.setImageResource(beautyLevelIcons[level]);
                    beautyLevel = level;
                    // The hint shows the level counting from one, so levels 0–4 read as 1–5.
                    showHint(
                            activity.getResources().getString(R.string.makeup_level_hint) + (beautyLevel + 1), 20);

                    // Analytics
                    Map<String, String> dataMap = new HashMap<>();
                    // Strength is logged as its string form, for example "0.5".
                    dataMap.put("beauty_strength", beauty + "");
                    AnalyticsHub.logEventWithParams(appConfig.context, "camera_select_beautify", dataMap);
                }
            });
        }

        // Both lists look up their RecyclerViews inside bottomListLayout, so they must run after
        // its layout is inflated above.
        initFilterList();
        initMusicList();

        leftStrengthBar = (FilterStrengthBar) rootView.findViewById(R.id.left_filter_strength_bar);
        rightStrengthBar = (FilterStrengthBar) rootView.findViewById(R.id.right_filter_strength_bar);

        // Hides both strength bars and starts one shared 500 ms fade-out set on both.
        hideStrengthRunnable = new Runnable() {
            @Override
            public void run() {
                leftStrengthBar.setVisibility(View.GONE);
                rightStrengthBar.setVisibility(View.GONE);

                Animation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(500);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(animation);
                animationSet.setFillEnabled(true);

                leftStrengthBar.setAnimation(animationSet);
                rightStrengthBar.setAnimation(animationSet);
                animationSet.startNow();
            }
        };

        slideInAnimation = AnimationUtils.loadAnimation(appConfig.context,
                R.anim.panel_slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(appConfig.context,
                R.anim.panel_slide_out);

        // Calls later in this order end up on top, so the strength bars end up above the bottom
        // camera area.
        rootView.findViewById(R.id.bottom_camera_rl).bringToFront();
        leftStrengthBar.bringToFront();
        rightStrengthBar.bringToFront();
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Reads one string from the private preferences file and returns "" when the key is absent.
     * Callers test it with String.contains on a filter id, so any id that appears as a substring
     * of the stored text counts as new.
     */
    protected String getNewFilterNames() {
        SharedPreferences prefs = activity.getSharedPreferences("isFilterUnlocked",
                Context.MODE_PRIVATE);
        String names = prefs.getString("newFilterNameList", "");
        return names;
    }

    /**
     * Re-enables the controls, then marks each held item view as new or consumes its flag
     * according to the stored names. Finally it reselects the current filter, which also scrolls
     * the list to it.
     */
    public void refreshViews() {
        enableControls();

        for (FilterListItemView view : filterViews) {
            if (view != null && view.getFilter() != null) {
                if (getNewFilterNames().contains(
                        view.getFilter().getId())) {
                    view.setAsNew();
                } else {
                    view.consumeNewFlag();
                }
            }
        }

        // appConfig.filterIndex holds the selected filter index, so it must stay within the range of
        // filterList.
        selectFilter(appConfig.filterIndex, true);
    }

    /**
     * Builds filterList, its adapter and the horizontal RecyclerView. It runs once from
     * initPanels, and the adapter is handed this same list object.
     */
    public void initFilterList() {

        filterPanel = rootView.findViewById(R.id.camera_filter_panel);
        FilterLibrary[] groups = FilterManager.getFilterGroups();

        // Flattens the filter groups in order; adapter positions and appConfig.filterIndex index this
        // flat list.
        filterList = new ArrayList<Filter>();
        for (FilterLibrary group : groups) {
            ArrayList<Filter> f = group.getFilters();
            for (Filter filter : f) {
                filterList.add(filter);
            }
        }

        // A tap stores the adapter position as the selected index and applies the filter at
        // strength 0.7, as selectFilter does. It does not call the adapter's selectFilter or
        // scroll the list.
        filterAdapter = new FilterListAdapter(activity, filterList, getNewFilterNames(), new FilterListAdapter.FilterClickListener() {
            @Override
            public void onFilterClick(int position, Filter filter) {
                appConfig.filterIndex = position;
                filterView.setFilter(filter, 0);
                filterView.setStrength(0.7f);
                showHint(filter.getName(), 30);

                // Analytics
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("filter_name", filter.getName());
                AnalyticsHub.logEventWithParams(appConfig.context, "camera_select_filter", dataMap);
            }

        });

        filterRecyclerView = (RecyclerView) bottomListLayout.findViewById(R.id.filter_recyclerView_view);
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(activity);
        // Horizontal so the filters form one scrolling row.
        filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecyclerView.setLayoutManager(filterLayoutManager);
        filterRecyclerView.setAdapter(filterAdapter);
    }

    /**
     * The adapter reports record, origin, mute and music choices back through recordListener.
     */
    private void initMusicList() {
        musicAdapter = new MusicListAdapter(activity, recordListener);

        musicRecyclerView = (RecyclerView) bottomListLayout.findViewById(R.id.video_music_recycler_view);
        LinearLayoutManager musicLayoutManager = new LinearLayoutManager(activity);
        musicLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        musicRecyclerView.setLayoutManager(musicLayoutManager);
        musicRecyclerView.setAdapter(musicAdapter);
    }

    /**
     * Assigned only in handleRecordSelect when recordedTime is 0. The armed branch, the tick
     * callbacks and syncRecordState dereference it, so they rely on a take having been started
     * first.
     */
    public MusicListAdapter.MusicViewHolder currentRecordHolder;

    public long startTime;

    /**
     * Public so other code can set it. onRecordTick divides by it, so it must be positive before
     * the record timer runs.
     */
    public int maxDuration;

    public int elapsed;

    public int pausedTime;

    public int recordedTime;

    public int lastTick;

    /**
     * Mirrors enableControls and disableControls.
     */
    protected boolean controlsLocked;

    private MusicListAdapter.MusicSelectListener recordListener = new MusicListAdapter.MusicSelectListener() {
        @Override
        public void onRecordSelected(MusicListAdapter.MusicViewHolder viewHolder) {
            // Every record tap first shows the music-on icon, whatever state follows.
            musicToggleButton.setImageResource(R.drawable.video_music_open_pressed);
            // Dispatches on the local recordState, not on the activity's own record state.
            switch (recordState) {
                case stateIdle:
                case stateSaving:
                    recordState = stateIdle;
                    handleRecordSelect(viewHolder);
                    break;
                case stateArmed:
                    // Armed means a take exists: this sets icon 2 and replays the recorded file
                    // with the video unmuted.
                    currentRecordHolder.musicItemView.setRecordIcon(2);
                    startAudioRecording(false, 16, "/sdcard/record_audio.pcm");

                    recordState = stateRecording;
                    break;
                case stateRecording:
                    // Zeroing the counters makes handleRecordSelect see recordedTime 0 and set up
                    // a fresh take.
                    recordState = stateIdle;
                    resetRecordTimer();
                    handleRecordSelect(viewHolder);
                    break;
            }
        }

        @Override
        public void onRecordDeselected(MusicListAdapter.MusicViewHolder viewHolder) {
            // Only idle and recording change anything in handleRecordStop. Armed and saving leave
            // the state as it is.
            handleRecordStop(viewHolder);
            musicToggleButton.setImageResource(R.drawable.video_music_open_pressed);
        }

        @Override
        public void onOriginSelected() {
            // Loads the default PCM file with the video unmuted.
            startAudioRecording(false, 16, "/sdcard/default_audio.pcm");
            musicToggleButton.setImageResource(R.drawable.video_music_open_pressed);
        }

        @Override
        public void onMuteSelected() {
            ((VideoActivity) activity).videoView.setMuted(true);

            // Mute loads no audio. It only silences the video and shows the music-off icon.
            musicToggleButton.setImageResource(R.drawable.video_music_close_pressed);
        }

        @Override
        public void onMusicSelected(String musicPath) {
            // A picked track is loaded from its own path with type 48, not 16 as the recordings
            // are.
            startAudioRecording(false, 48, musicPath);
            musicToggleButton.setImageResource(R.drawable.video_music_open_pressed);
        }
    };

    /**
     * Lets the first selectFilter call, made by refreshViews, pass without a hint.
     */
    private boolean firstSelection = true;


    /**
     * With no recorded time, this mutes the video, loads the record file, binds the tapped holder,
     * resets its icon and shows its progress bar. In every case it then toggles recording on the
     * activity. After resetRecordTimer, recordedTime is 0 and the setup runs; with time already
     * counted, only the toggle happens.
     */
    private void handleRecordSelect(MusicListAdapter.MusicViewHolder viewHolder) {

        if (recordedTime == 0) {
            startAudioRecording(true, 16, "/sdcard/record_audio.pcm");

            currentRecordHolder = viewHolder;
            currentRecordHolder.musicItemView.setRecordIcon(0);
            currentRecordHolder.musicItemView.setmProgressBar(true);
        }
        ((VideoActivity) activity).toggleRecording();
    }

    /**
     * Sets the video's mute flag to isBGM, refreshes the surface layout, rewinds, and only then
     * loads the audio, so the new audio starts from the beginning.
     */
    private void startAudioRecording(boolean isBGM, int type, String path) {
        ((VideoActivity) activity).videoView.setMuted(isBGM);
        ((VideoActivity) activity).videoView.updateSurfaceLayout();
        ((VideoActivity) activity).videoView.resetPosition();
        ((VideoActivity) activity).videoView.loadAudio(type, path);
    }

    /**
     * From idle, this stops and discards the activity's recording and resets the item icon. From
     * recording, it shows icon 1 and moves to armed.
     */
    private void handleRecordStop(MusicListAdapter.MusicViewHolder viewHolder) {
        switch (recordState) {
            case stateIdle:
                ((VideoActivity) activity).stopRecording();
                ((VideoActivity) activity).clearRecordingCache();

                viewHolder.musicItemView.setRecordIcon(0);

                break;
            case stateRecording:
                viewHolder.musicItemView.setRecordIcon(1);
                recordState = stateArmed;
                break;
        }
    }

    /**
     * Reads the activity's own state, and when it is recording, posts the view changes to the UI
     * thread. This is needed because the caller's thread is not known here.
     */
    public void syncRecordState() {
        if (((VideoActivity) activity).recordState == ((VideoActivity) activity).stateRecording) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((VideoActivity) activity).stopRecording();
                    ((VideoActivity) activity).clearRecordingCache();
                    currentRecordHolder.musicItemView.setRecordIcon(3);
                    ((VideoActivity) activity).videoView.setMuted(true);
                }
            });
        }
    }

    private Timer recordTimer;

    private TimerTask recordTimerTask;

    /**
     * The timer and task are created only when null, and a task is run every 30 ms starting at
     * once. java.util.Timer rejects a task that is already scheduled, so stopRecordTimer must run
     * before starting again.
     */
    public void startRecordTimer() {
        if (recordTimer == null) {
            recordTimer = new Timer();
        }
        if (recordTimerTask == null) {
            recordTimerTask = new TimerTask() {
                @Override
                public void run() {
                    onRecordTick();
                }
            };
        }
        recordTimer.schedule(recordTimerTask, 0, 30);
    }

    /**
     * Cancels and drops both objects, so the next start builds a fresh timer and task.
     */
    public void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    /**
     * Runs on the Timer thread every 30 ms. pausedTime holds the time already counted, so each
     * tick adds only the time since the previous tick. Example: with startTime 1000, a tick at
     * 1030 gives elapsed 30 and recordedTime 30, and a tick at 1060 gives elapsed 60 − 30 = 30 and
     * recordedTime 60.
     */
    private synchronized void onRecordTick() {
        recordState = stateIdle;
        long now = System.currentTimeMillis();
        elapsed = (int) (now - startTime) - pausedTime;
        recordedTime += elapsed;
        pausedTime += elapsed;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Integer percent: for example, 4500 × 100 / 15000 = 30. The view update is posted
                // to the UI thread because this runs off it.
                currentRecordHolder.musicItemView.updateProgress((recordedTime * 100 / maxDuration));
            }
        });

        // Once the take reaches maxDuration, this stops the timer and the activity's recording,
        // then reloads the recorded file with the video unmuted so the take can be played back.
        if (recordedTime >= maxDuration) {
            recordTimer.cancel();
            recordTimerTask.cancel();
            ((VideoActivity) activity).stopRecording();

            recordState = stateRecording;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentRecordHolder.musicItemView.setmProgressBar(false);
                    currentRecordHolder.musicItemView.setRecordIcon(2);
                }
            });
            ((VideoActivity) activity).videoView.updateSurfaceLayout();
            ((VideoActivity) activity).videoView.setMuted(false);
            ((VideoActivity) activity).videoView.resetPosition();
            ((VideoActivity) activity).videoView.loadAudio(16, "/sdcard/record_audio.pcm");
        }
    }

    /**
     * Zeros only the counters. It leaves the Timer, maxDuration and recordState untouched.
     */
    public void resetRecordTimer() {
        startTime = 0;
        elapsed = 0;
        pausedTime = 0;
        recordedTime = 0;
        lastTick = 0;
    }

    /**
     * idx must lie within filterList, or get throws. This applies the filter at strength 0.7,
     * highlights it in the adapter, shows its name except on the first call, and scrolls to it.
     */
    public void selectFilter(int idx, boolean firstTime) {
        appConfig.filterIndex = idx;
        filterView.setFilter(filterList.get(idx), 0);
        filterView.setStrength(0.7f);
        filterAdapter.selectFilter(idx);

        // Overlay
        if (!firstSelection) {
            showHint(filterList.get(idx).getName(), 30);
        } else {
            firstSelection = false;
        }

        scrollToSelectedFilter();
    }

    /**
     * Scrolls to the stored index, not to an argument, so appConfig.filterIndex must already be
     * updated.
     */
    protected void scrollToSelectedFilter() {
        int position = appConfig.filterIndex;
        filterRecyclerView.scrollToPosition(position);
    }

    /**
     * Linear search using equals. It returns the first match when filters repeat, and -1 when the
     * filter is absent or the list is empty.
     */
    public int indexOfFilter(Filter filter) {
        int position = -1;
        int size = filterList.size();
        for (int i = 0; i < size; i++) {
            if (filterList.get(i).equals(filter)) {
                return i;
            }
        }
        return position;
    }

    /**
     * Maps value 0–1 to a label from −50 to +50: for example, 0.73 becomes 73 − 50 = 23. The raw
     * value still drives the bars.
     */
    public void showBrightness(float value, boolean firstTime) {
        if (selectedFilterView == null) {
        }
        int intValue = (int) (value * 100f);
        intValue = intValue - 50;
        showStrengthOverlay(value, firstTime,
                activity.getString(R.string.camera_brightness) + ": " + intValue);
    }

    /**
     * Shows the text, light icon and both bars at value. When showAnimation is set, only the text,
     * layout and right bar fade in. Both hide runnables are rescheduled, so everything disappears
     * one second after the latest call.
     */
    protected void showStrengthOverlay(float value, boolean showAnimation, String valueDesc) {
        progressText.setTextSize(30);
        progressText.setText(valueDesc);
        progressText.setVisibility(View.VISIBLE);
        lightImage.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        leftStrengthBar.setVisibility(View.VISIBLE);
        rightStrengthBar.setVisibility(View.VISIBLE);

        leftStrengthBar.setStrength(value);
        rightStrengthBar.setStrength(value);

        // do animation
        if (showAnimation) {
            Animation animation = new AlphaAnimation(0.1f, 1f);
            animation.setDuration(500);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(animation);
            animationSet.setFillEnabled(true);

            progressText.setAnimation(animationSet);
            progressLayout.setAnimation(animationSet);
            rightStrengthBar.setAnimation(animationSet);
            animationSet.startNow();
        }

        handler.removeCallbacks(hideProgressRunnable);
        handler.postDelayed(hideProgressRunnable, 1000);

        handler.removeCallbacks(hideStrengthRunnable);
        handler.postDelayed(hideStrengthRunnable, 1000);
    }

    public void setPreviewBitmap(Bitmap bmp) {
        previewImage.setImageBitmap(bmp);
    }

    /**
     * One listener serves the shuffle, filter and beauty buttons. Each of those three logs an
     * analytics event named by action, and any other id logs nothing.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String action = null;

            switch (v.getId()) {
                case R.id.ctshuffle:
                    // nextInt throws when filterList is empty. The random pick may repeat the
                    // current filter.
                    int rndFilter = new Random().nextInt(filterList.size());
                    selectFilter(rndFilter, false);
                    // If the filter panel is open, it collapses to the shuffle-only state after a
                    // shuffle.
                    if (filterPanel.getVisibility() == View.VISIBLE) {
                        showPanel(0);
                    }
                    action = "camera_click_shuffle";
                    break;
                case R.id.ctfilter:
                    // Acts as a toggle: an open filter panel collapses to the shuffle state, and a
                    // closed one opens with the "on" icon.
                    if (filterPanel.getVisibility() == View.VISIBLE) {
                        showPanel(0);
                    } else {
                        showPanel(2);
                        filterButton.setImageResource(R.drawable.filter_btn_on);
                    }
                    action = "camera_click_filter";
                    break;
                case R.id.ctpercent:
                    // Acts as a toggle in the same way. Opening also shows the current level hint
                    // and the open-state icon for that level.
                    if (beautyLevelLayout.getVisibility() == View.VISIBLE) {
                        showPanel(0);
                    } else {
                        showHint(
                                activity.getResources().getString(R.string.makeup_level_hint) + (beautyLevel + 1),
                                20);
                        showPanel(1);

                        beautyButton.setImageResource(beautyLevelIcons[beautyLevel]);
                    }
                    action = "camera_click_beautify";
                    break;
            }
            if (action != null) {
                AnalyticsHub.logEvent(appConfig.context, action);
            }
        }
    };

    /**
     * Hides the beauty, filter, music and shuffle views and restores the closed-state icons. The
     * music toggle check is skipped while that field is still null.
     */
    protected void hideAllPanels() {
        beautyLevelLayout.setVisibility(View.GONE);
        filterPanel.setVisibility(View.GONE);
        musicRecyclerView.setVisibility(View.GONE);
        shuffleButton.setVisibility(View.GONE);

        filterButton.setImageResource(R.drawable.filter_btn);
        beautyButton.setImageResource(beautyIcons[beautyLevel]);

        if (musicToggleButton != null) {
            if (((VideoActivity) activity).videoView.isMuted()) {
                musicToggleButton.setImageResource(R.drawable.video_music_close_selector);
            } else {
                musicToggleButton.setImageResource(R.drawable.video_music_open_selector);
            }
        }
    }

    /**
     * Ids: 0 shuffle, 1 beauty level, 2 filter list, 3 extra list. Each case acts only when its
     * target is hidden, so a repeat call does not restart the slide-in. hideAllPanels runs first
     * so only one panel shows at a time. Any other id does nothing.
     */
    protected void showPanel(int panelId) {
        switch (panelId) {
            case 0: // Shuffle button
                if (shuffleButton.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    shuffleButton.setVisibility(View.VISIBLE);
                    shuffleButton.startAnimation(slideInAnimation);
                }
                break;
            case 1: // Beauty level
                if (beautyLevelLayout.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    beautyLevelLayout.setVisibility(View.VISIBLE);
                    beautyLevelLayout.startAnimation(slideInAnimation);
                }
                break;
            case 2: // Filter list
                if (filterPanel.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    filterPanel.setVisibility(View.VISIBLE);
                    filterPanel.startAnimation(slideInAnimation);
                }
                break;
            case 3: // Extra list
                if (extraRecyclerView.getVisibility() != View.VISIBLE) {
                    hideAllPanels();
                    extraRecyclerView.setVisibility(View.VISIBLE);
                    extraRecyclerView.startAnimation(slideInAnimation);
                }
                break;
        }
    }

    /**
     * Clears the lock flag and re-enables the four buttons; disableControls does the reverse.
     */
    public void enableControls() {
        controlsLocked = false;
        beautyButton.setEnabled(true);
        shuffleButton.setEnabled(true);
        filterButton.setEnabled(true);
        takePicButton.setEnabled(true);
    }

    public void disableControls() {
        controlsLocked = true;
        shuffleButton.setEnabled(false);
        filterButton.setEnabled(false);
        beautyButton.setEnabled(false);
        takePicButton.setEnabled(false);
    }

    /**
     * Shows text-only feedback: the light icon is hidden, the overlay fades in over 500 ms, and
     * only the hint-hide runnable is rescheduled.
     */
    protected void showHint(String text, int fontSize) {
        progressText.setTextSize(fontSize);
        progressText.setText(text);
        progressText.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        lightImage.setVisibility(View.GONE);

        Animation animation = new AlphaAnimation(0.1f, 1f);
        animation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.setFillEnabled(true);

        progressLayout.setAnimation(animationSet);
        animationSet.startNow();

        handler.removeCallbacks(hideProgressRunnable);
        handler.postDelayed(hideProgressRunnable, 1000);
    }

    /**
     * Wraps to 0 after maxIndex: nextIndex(2, 4) returns 3, and nextIndex(4, 4) returns 0.
     */
    protected int nextIndex(int currentIndex, int maxIndex) {
        return currentIndex == maxIndex ? 0 : currentIndex + 1;
    }

    /**
     * Only the beauty and filter panels count, so the shuffle-only state reads as no panel
     * visible.
     */
    public boolean isPanelVisible() {
        return beautyLevelLayout.getVisibility() == View.VISIBLE || filterPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * "Hidden" means the shuffle-only state, panel 0.
     */
    public void hidePanels() {
        showPanel(0);
    }

    /**
     * Also scrolls to the current filter, which the list may have scrolled away from while closed.
     */
    public void showFilterPanel() {
        showPanel(2);
        filterButton.setImageResource(R.drawable.filter_btn_on);
        scrollToSelectedFilter();
    }

}
