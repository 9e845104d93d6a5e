/*
 * Sets up the camera screen's top bar, photo thumbnail, collage list and "more" menu on the
 * layouts that CaptureController provides. It keeps their state in CameraConfig, so blur,
 * vignette, touch capture, delay timer and last filter are restored each time the view is built.
 * The constructor stores prefs and cameraActivity, then runs initCameraControls, which inflates
 * the layouts, binds the buttons to the shared cameraClickListener and restores saved state. Most
 * clicks flip a stored flag, swap an icon, push the change into CameraActivity or its FilterView,
 * and log an analytics event. The collage list is rebuilt from CollageLibrary whenever that
 * library reports a change, and the current selection is kept by matching paths.
 */
package com.torlanor.photoeditor.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlanor.photoeditor.SettingActivity;
import com.torlanor.photoeditor.adapter.CaptureController;
import com.torlanor.photoeditor.adapter.CollageAdapter;
import com.torlanor.photoeditor.render.EffectRenderer;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.collage.CollageLibrary;
import com.melnetor.collage.CollageListItemView;
import com.melnetor.collage.CollageTemplate;
import com.melnetor.filter.FilterView;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.util.AppUsageUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.StreamUtil;
import com.melnetor.util.ToastUtil;
import com.camera360.selfieplus.R;
import com.cydelor.share.module.platform.FacebookShare;
import com.cydelor.share.module.platform.TwitterShare;
import com.cydelor.share.module.platform.WeChatShare;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds CameraActivity by its concrete type because the handlers read and write its fields
 * directly, such as collageLayout, flashModeIndex, cameraId, capturing and delayCountdown.
 */
public class CameraTopView extends CaptureController implements CollageLibrary.OnCollagesChangedListener {
    public ImageView photoThumb;
    public ImageView collageButton;
    public ImageView moreButton;
    public ImageView flashButton;
    public ImageView switchButton;
    public View effectLayout;
    /**
     * Shared CameraConfig instance obtained from the application context; every toggle here reads
     * and writes its stored value through it.
     */
    CameraConfig prefs;
    /**
     * Indexed by cameraActivity.flashModeIndex, in step with flashModes: index 0 is off and 1 is
     * on, and the front or back set is chosen by cameraId.
     */
    private int[] flashIconsFront = {R.drawable.flash_front_off, R.drawable.flash_front_on};
    private int[] flashIconsBack = {R.drawable.flash_off, R.drawable.flash_on};
    /**
     * One icon per more-menu button, in the order touch capture, delay timer, settings; the click
     * handler relies on this order. initMoreMenuSelection overwrites entries 0 and 1 from stored
     * state before the buttons are built.
     */
    private int[] moreMenuIcons = {R.drawable.touch_screen_selector, R.drawable.delay_0, R.drawable.setting_selector};
    /**
     * delayIcons, delayLabelIcons and delaySeconds are parallel arrays indexed by the delay index
     * from getDelayIndex. Index 0 means no delay, so its label entry is 0 instead of a drawable.
     */
    private int[] delayIcons = {R.drawable.delay_0, R.drawable.delay_3, R.drawable.delay_5, R.drawable.delay_10};
    private int[] delayLabelIcons = {0, R.drawable.delay_label_3, R.drawable.delay_label_5, R.drawable.delay_label_10};
    private int[] delaySeconds = {0, 3, 5, 10};
    private int[] touchScreenIcons = {R.drawable.touch_screen_selector, R.drawable.touch_screen_pressed};
    /**
     * Strings handed to cameraActivity.setFlashMode for flash index 0 and 1; the touch-capture
     * toggle also reads them to pick its hint.
     */
    private String[] flashModes = {"off", "on"};
    /**
     * Sized from moreMenuIcons, so adding a menu entry needs an icon there and a matching case in
     * the click switch.
     */
    private ImageButton[] moreMenuButtons = new ImageButton[moreMenuIcons.length];
    private double currentZoom = 0.0;
    private CameraActivity cameraActivity;

    /**
     * Java assigns field initializers, including cameraClickListener, after super returns and
     * before the rest of this body, so the listener already exists when initCameraControls binds
     * it.
     */
    public CameraTopView(CameraActivity activity, FilterView filterView) {
        super(activity, filterView);
        prefs = CameraConfig.getInstance(activity.getApplicationContext());
        cameraActivity = activity;
        // Everything here reads prefs and cameraActivity, so both must be set before this call.
        this.initCameraControls();
    }

    /**
     * Order matters: the two inflates must come before the findViewById calls on topButtonLayout,
     * and initMoreMenu looks up its container inside topListLayout, so it must run after the
     * more-list layout is inflated there.
     */
    private void initCameraControls() {
        /* Inflate */
        View.inflate(cameraActivity, R.layout.view_mode_camera_top, topButtonLayout);
        View.inflate(cameraActivity, R.layout.view_mode_top_camera_more_list, topListLayout);
        takePicButton.setOnClickListener(cameraClickListener);
        photoThumb = (ImageView) bottomLeftLayout.findViewById(R.id.ctphoto);
        photoThumb.setOnClickListener(cameraClickListener);
        bottomLeftLayout.findViewById(R.id.ctphoto_rl).setVisibility(View.VISIBLE);
        collageButton = (ImageView) bottomRightLayout.findViewById(R.id.camera_btn_collage);
        collageButton.setOnClickListener(cameraClickListener);
        bottomRightLayout.findViewById(R.id.collage_rl).setVisibility(View.VISIBLE);
        flashButton = (ImageView) topButtonLayout.findViewById(R.id.camera_btn_flash);
        flashButton.setOnClickListener(cameraClickListener);
        switchButton = (ImageView) topButtonLayout.findViewById(R.id.camera_btn_switch);
        switchButton.setOnClickListener(cameraClickListener);
        moreButton = (ImageView) topButtonLayout.findViewById(R.id.camera_more_image);
        moreButton.setOnClickListener(cameraClickListener);
        effectLayout = rootView.findViewById(R.id.effect_ll);

        /* Initialize */
        if (appConfig.getPendingMode() == 2) {
            photoThumb.setEnabled(false);
            bottomLeftLayout.findViewById(R.id.ctphoto_rl).setVisibility(View.GONE);
        } else {
            effectRenderer = new EffectRenderer(cameraActivity.getResources(), photoThumb, cameraActivity.contentResolver);
            effectRenderer.bind(photoThumb);
        }
        blurButton.setOnClickListener(cameraClickListener);
        // Restores stored blur, and below it vignette, at full strength 1.0 with the "on" icon.
        // When the stored flag is off, the layout's default icon and the FilterView's current
        // value are left as they are.
        if (prefs.isBlur()) {
            blurButton.setImageResource(R.drawable.blur_on);
            cameraActivity.filterView.setBlur(1.0f);
        }
        vignetteButton = (ImageView) rootView.findViewById(R.id.ctvignette);
        vignetteButton.setOnClickListener(cameraClickListener);
        if (prefs.isVignette()) {
            vignetteButton.setImageResource(R.drawable.vignette_pressed);
            cameraActivity.filterView.setVignette(1.0f);
        }
        // Pushes the stored delay to the countdown before the menu icons are chosen from that same
        // stored value.
        this.applyStoredDelay();
        this.initMoreMenu();
        this.initCollageList();
        // Registration makes onCollagesChanged rebuild the list from CollageLibrary.
        CollageLibrary.getInstance(appConfig.context).addListener(this);
        // Restores the last filter without animation; the selectFilter override writes the same
        // index back to prefs.
        selectFilter(prefs.getLastFilterIndex(), false);
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
    }

    /**
     * Copies the stored delay in seconds, for example 5, into the countdown controller; it is
     * skipped while CameraActivity has no delayCountdown.
     */
    private void applyStoredDelay() {
        if (cameraActivity.delayCountdown != null) {
            cameraActivity.delayCountdown.setCountdown(prefs.getDelayCaptureTimer());
        }
    }

    /**
     * Shows a placeholder when either the uri or the bitmap is null, and otherwise hands both to
     * the renderer. It does nothing in pending mode 2, where effectRenderer was never created.
     */
    public void setCapturedPreview(Uri uri, Bitmap bitmap) {
        if (effectRenderer != null) {
            if (uri == null || bitmap == null) {
                photoThumb.setImageResource(R.drawable.photo_placeholder);
            } else {
                effectRenderer.setThumbnail(uri, bitmap, false);
            }
        }
    }

    private void initCollageList() {
        extraRecyclerView = (RecyclerView) rootView.findViewById(R.id.collage_recyclerView_view);
        previewImage = (ImageView) rootView.findViewById(R.id.camera_collage_indicator);
        // Shows the "new" tag on the collage button when saveVersionIfChanged returns true for the
        // collage_new key; opening the collage list hides the tag again.
        if (appConfig.saveVersionIfChanged("collage_new")) {
            rootView.findViewById(R.id.tag_new_btn_collage).setVisibility(View.VISIBLE);
        }
        ArrayList<CollageTemplate> collages = CollageLibrary.getInstance(appConfig.context).getCollages();
        // Keeps the current collage selected when the list is rebuilt by matching paths. With no
        // previous layout or no match, index 0 is used, so the library must hold at least one
        // collage.
        int curIndex = 0;
        if (cameraActivity.collageLayout != null) {
            for (int i = 0; i < collages.size(); i++) {
                if (collages.get(i).getPath().equals(cameraActivity.collageLayout.getPath())) {
                    curIndex = i;
                    break;
                }
            }
        }
        // Reassigns the instance from the fresh list, so cameraActivity.collageLayout always
        // points into the list the adapter shows.
        cameraActivity.collageLayout = collages.get(curIndex);
        collageAdapter = new CollageAdapter(appConfig.context, collages, curIndex, new CollageListItemView.OnItemClickListener() {
            @Override
            public void onCollageClick(CollageTemplate collage) {
                cameraActivity.collageLayout = collage;
                previewImage.setImageBitmap(cameraActivity.collageLayout.getCellImage(0));
                cameraActivity.collageLayout.loadCellPaths();
                cameraActivity.previewIsometric.setEmoji(cameraActivity.collageLayout.getCellBitmap(0));
                cameraActivity.collageIndex = 0;
                cameraActivity.retaking = false;
                setZoom(cameraActivity.collageLayout.getAspectRatio());
                // Booleans and counts are turned into strings with + "" because the analytics
                // parameters are a String-to-String map.
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("collage_path", cameraActivity.collageLayout.getPath());
                eventMap.put("water_mark", appConfig.isWatermarkEnabled() + "");
                eventMap.put("cell_count", cameraActivity.collageLayout.getCellCount() + "");
                eventMap.put("row_count", cameraActivity.collageLayout.getRowCount() + "");
                eventMap.put("col_count", cameraActivity.collageLayout.getColCount() + "");
                AnalyticsHub.logEventWithParams(appConfig.context, "camera_select_collage", eventMap);
            }

            @Override
            public void onLockedClick(int type) {
                // Only lock type 1 opens the share-to-unlock dialog; any other type is ignored.
                switch (type) {
                    case 1:
                        showUnlockDialog(cameraActivity);
                        HashMap<String, String> eventMap = new HashMap<String, String>();
                        eventMap.put("event_name", "click locked collage");
                        AnalyticsHub.logEventWithParams(appConfig.context, "share_to_unlock_collage", eventMap);
                        break;
                    default:
                        break;
                }
            }
        });
        // Horizontal list that scrolls to curIndex, so the selected collage is on screen after
        // each rebuild.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(cameraActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        extraRecyclerView.setLayoutManager(linearLayoutManager);
        extraRecyclerView.setAdapter(collageAdapter);
        extraRecyclerView.scrollToPosition(curIndex);
    }

    /**
     * Stores the ratio and applies it to the preview as a float; for example, a collage aspect
     * ratio of 0.75 makes setRatio receive 0.75f.
     */
    private void setZoom(double zoom) {
        currentZoom = zoom;
        cameraActivity.previewIsometric.setRatio((float) zoom);
    }

    @Override
    protected void hideAllPanels() {
        super.hideAllPanels();
        extraRecyclerView.setVisibility(View.GONE);
        secondaryPanel.setVisibility(View.GONE);
        moreButton.setImageResource(R.drawable.more_closed);
        collageButton.setImageResource(R.drawable.collage_btn);
    }

    @Override
    public void selectFilter(int index, boolean animate) {
        // Persists every filter selection, so the constructor's selectFilter call restores it on
        // the next build.
        super.selectFilter(index, animate);
        prefs.setLastFilterIndex(index);
    }

    private void initMoreMenu() {
        LinearLayout moreMenuLayout = (LinearLayout) topListLayout.findViewById(R.id.bottom_more_list);
        secondaryPanel = moreMenuLayout;
        // Runs before the loop so that entries 0 and 1 of moreMenuIcons already reflect stored
        // state when the buttons take their icons.
        initMoreMenuSelection();
        for (int i = 0; i < moreMenuIcons.length; i++) {
            moreMenuButtons[i] = new ImageButton(cameraActivity);
            moreMenuButtons[i].setBackgroundColor(Color.TRANSPARENT);
            moreMenuButtons[i].setImageResource(moreMenuIcons[i]);
            // The final copy of i lets each listener know which menu entry it belongs to.
            final int index = i;
            moreMenuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Menu taps are ignored while the activity is paused, the controls are locked
                    // or the camera is still opening.
                    if (!cameraActivity.paused && !controlsLocked && !cameraActivity.isCameraOpening()) {
                        String event = null;
                        switch (index) {
                            case 0:
                                // Trace: with touch capture on, selectedIndex is 0, so the button
                                // gets the normal selector icon, the flag turns off and
                                // flashModes[0] "off" picks the close hint. With it off, index 1
                                // gives the pressed icon, the flag turns on and "on" picks the
                                // open hint.
                                int selectedIndex = prefs.isTouchCapture() ? 0 : 1;
                                moreMenuButtons[index].setImageResource(touchScreenIcons[selectedIndex]);
                                prefs.setTouchCapture(!prefs.isTouchCapture());
                                if (flashModes[selectedIndex].equals("on")) {
                                    showHint(cameraActivity.getResources().getString(R.string.touch_screen_hint_open), 20);
                                } else {
                                    showHint(cameraActivity.getResources().getString(R.string.touch_screen_hint_close), 20);
                                }
                                event = "camera_click_touchscreen";
                                break;
                            case 1:
                                // Passes the current delay index and the last valid index, 3, to
                                // nextIndex. If it returns 2, the icon becomes delay_5, the
                                // overlay shows the 5-second label, 5 is stored and pushed to the
                                // countdown, and hint "5" appears. Index 0 stores 0 and shows no
                                // hint.
                                int delayIndex = nextIndex(getDelayIndex(), delayIcons.length - 1);
                                moreMenuButtons[index].setImageResource(delayIcons[delayIndex]);
                                captureOverlay.setImageResource(delayLabelIcons[delayIndex]);
                                prefs.setDelayCaptureTimer(delaySeconds[delayIndex]);
                                if (cameraActivity.delayCountdown != null) {
                                    cameraActivity.delayCountdown.setCountdown(delaySeconds[delayIndex]);
                                }
                                if (delaySeconds[delayIndex] > 0) {
                                    showHint("" + delaySeconds[delayIndex], 50);
                                }
                                event = "camera_click_delaytime";
                                break;
                            case 2:
                                // Settings only opens SettingActivity; nothing here re-reads prefs
                                // when it returns.
                                cameraActivity.startActivity(new Intent(cameraActivity, SettingActivity.class));
                                event = "camera_click_setting";
                                break;
                        }
                        if (event != null) {
                            AnalyticsHub.logEvent(appConfig.context, event);
                        }
                    }
                }
            });
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 5 dp is converted to pixels so the spacing between menu buttons stays the same on
            // any screen density.
            int margin = DensityUtil.dpToPx(cameraActivity, 5.0F);
            linearParams.setMargins(margin, 0, margin, 0);
            moreMenuLayout.addView(moreMenuButtons[i], linearParams);
        }
    }

    /**
     * Only sets the touch icon when the flag is on, because entry 0 already holds the off icon by
     * default. The delay icon and capture overlay label both come from the stored delay index.
     */
    private void initMoreMenuSelection() {
        if (prefs.isTouchCapture()) {
            moreMenuIcons[0] = R.drawable.touch_screen_pressed;
        }
        moreMenuIcons[1] = delayIcons[getDelayIndex()];
        captureOverlay.setImageResource(delayLabelIcons[getDelayIndex()]);
    }

    // Maps the stored delay in seconds to its icon index.
    private int getDelayIndex() {
        int delayTimer = prefs.getDelayCaptureTimer();
        switch (delayTimer) {
            case 3:
                delayTimer = 1;
                break;
            case 5:
                delayTimer = 2;
                break;
            case 10:
                delayTimer = 3;
                break;
            // Any other value is returned unchanged, which is how a stored 0 maps to index 0.
            default:
                break;
        }
        return delayTimer;
    }

    @Override
    public void enableControls() {
        // Extends the base class by enabling this view's four top and thumbnail buttons;
        // disableControls below is its mirror.
        super.enableControls();
        moreButton.setEnabled(true);
        photoThumb.setEnabled(true);
        flashButton.setEnabled(true);
        switchButton.setEnabled(true);
    }

    @Override
    public void disableControls() {
        super.disableControls();
        flashButton.setEnabled(false);
        switchButton.setEnabled(false);
        photoThumb.setEnabled(false);
        moreButton.setEnabled(false);
    }

    @Override
    public void hidePanels() {
        secondaryPanel.setVisibility(View.GONE);
        moreButton.setImageResource(R.drawable.more_closed);
        showPanel(0);
    }

    @Override
    public boolean isPanelVisible() {
        // True if the more menu, the collage list or any panel the base class tracks is open.
        return (secondaryPanel.getVisibility() == View.VISIBLE || extraRecyclerView.getVisibility() == View.VISIBLE || super.isPanelVisible());
    }

    private void hideOverlays() {
        // Closes every panel and makes the shuffle button visible again before capture, gallery,
        // flash or camera switch actions.
        this.hideAllPanels();
        shuffleButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by every top, bottom and effect button registered in initCameraControls; it
     * dispatches on view id and logs an analytics event for each action that sets one.
     */
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String event = null;
            switch (v.getId()) {
                case R.id.takePic:
                    // A second shutter tap while a capture is running is dropped and logs no
                    // event.
                    if (cameraActivity.capturing)
                        return;
                    hideOverlays();
                    cameraActivity.onCaptureRequested();
                    break;
                case R.id.ctphoto:
                    hideOverlays();
                    Intent intent = new Intent(cameraActivity, GalleryActivity.class);
                    cameraActivity.startActivity(intent);
                    event = "camera_click_gallery";
                    break;
                case R.id.ctblur:
                    cameraActivity.filterView.getBlur();
                    // The stored flag is read before it is flipped, so the branch sees the old
                    // state. Turning blur on sets strength 1.0 and the "on" icon, and turning it
                    // off sets 0.0. The vignette case below follows the same pattern.
                    if (!prefs.isBlur()) {
                        showHint(cameraActivity.getResources().getString(R.string.blur_hint_open), 25);
                        cameraActivity.filterView.setBlur(1.0f);
                        blurButton.setImageResource(R.drawable.blur_on);
                    } else {
                        cameraActivity.filterView.setBlur(0.0f);
                        blurButton.setImageResource(R.drawable.blur_off);
                        showHint(cameraActivity.getResources().getString(R.string.blur_hint_close), 25);
                    }
                    prefs.setBlur(!prefs.isBlur());
                    event = "camera_click_blur";
                    break;
                case R.id.ctvignette:
                    cameraActivity.filterView.getVignette();
                    if (!prefs.isVignette()) {
                        showHint(cameraActivity.getResources().getString(R.string.vignette_hint_open), 25);
                        cameraActivity.filterView.setVignette(1.0f);
                        vignetteButton.setImageResource(R.drawable.vignette_pressed);
                    } else {
                        showHint(cameraActivity.getResources().getString(R.string.vignette_hint_close), 25);
                        cameraActivity.filterView.setVignette(0.0f);
                        vignetteButton.setImageResource(R.drawable.shade_corner_selector);
                    }
                    prefs.setVignette(!prefs.isVignette());
                    event = "camera_click_vignette";
                    break;
                case R.id.camera_more_image:
                    // Toggles the more menu. Opening it first calls showPanel(0) and swaps the
                    // icon to more_open.
                    if (secondaryPanel.getVisibility() == View.VISIBLE) {
                        secondaryPanel.setVisibility(View.GONE);
                        moreButton.setImageResource(R.drawable.more_closed);
                    } else {
                        showPanel(0);
                        secondaryPanel.setVisibility(View.VISIBLE);
                        moreButton.setImageResource(R.drawable.more_open);
                    }
                    event = "camera_click_more";
                    break;
                case R.id.camera_btn_collage:
                    // Toggles the collage list through showPanel(3) and showPanel(0). The first
                    // open also hides the "new" tag for good in this view.
                    if (extraRecyclerView.getVisibility() == View.VISIBLE) {
                        showPanel(0);
                    } else {
                        showPanel(3);
                        collageButton.setImageResource(R.drawable.collage_btn_on);
                        rootView.findViewById(R.id.tag_new_btn_collage).setVisibility(View.GONE);
                    }
                    event = "camera_click_collage";
                    break;
                case R.id.camera_btn_flash:
                    hideOverlays();
                    // Steps the flash index with upper bound 1, picks the icon from the back set
                    // when cameraId is 0 and the front set otherwise, then applies the matching
                    // mode string, "off" for 0 or "on" for 1.
                    cameraActivity.flashModeIndex = nextIndex(cameraActivity.flashModeIndex, flashIconsFront.length - 1);
                    flashButton.setImageResource(cameraActivity.cameraId == 0 ?
                            flashIconsBack[cameraActivity.flashModeIndex] :
                            flashIconsFront[cameraActivity.flashModeIndex]);
                    cameraActivity.setFlashMode(flashModes[cameraActivity.flashModeIndex]);
                    event = "camera_click_flash";
                    break;
                case R.id.camera_btn_switch:
                    hideOverlays();
                    // Switching is refused while a camera is still opening, after the panels have
                    // already been closed.
                    if (cameraActivity.isCameraOpening()) {
                        return;
                    }
                    // The icon set is the reverse of the flash case: cameraId 0 shows the front
                    // icons. It is chosen before switchCamera runs and keeps the current flash
                    // index.
                    if (cameraActivity.cameraId == 0) {
                        flashButton.setImageResource(flashIconsFront[cameraActivity.flashModeIndex]);
                    } else {
                        flashButton.setImageResource(flashIconsBack[cameraActivity.flashModeIndex]);
                    }
                    event = "camera_click_switchcamera";
                    cameraActivity.switchCamera();
                    break;
            }
            if (event != null) {
                AnalyticsHub.logEvent(appConfig.context, event);
            }
        }
    };

    /**
     * Builds the share-to-unlock dialog. Each share button first checks the network and shows a
     * no-network toast if there is none. On success it unlocks collage type 1, logs the platform
     * and closes the dialog.
     */
    private void showUnlockDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.collage_unlock_dialog);
        dialog.findViewById(R.id.dialog_unlock_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.findViewById(R.id.dialog_btn_facebook_ll).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean bool = StreamUtil.isNetworkConnected(activity);
                // Facebook unlocks as soon as the share call is made, without checking a result.
                if (bool) {
                    FacebookShare.share(activity);
                    AppUsageUtil.unlockCollage(activity, 1);
                    dialog.dismiss();
                    HashMap<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("event_name", "share on facebook");
                    AnalyticsHub.logEventWithParams(appConfig.context, "share_to_unlock_collage", eventMap);
                } else {
                    ToastUtil.showResource(activity, R.string.no_network);
                }
            }
        });
        dialog.findViewById(R.id.dialog_btn_wechat_ll).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean bool = StreamUtil.isNetworkConnected(activity);
                if (bool) {
                    WeChatShare weChatApi = WeChatShare.getInstance(cameraActivity.getApplicationContext());
                    // WeChat, and Twitter below, unlock only when the share call returns true;
                    // otherwise the dialog stays open so the user can try again.
                    if (weChatApi.share()) {
                        AppUsageUtil.unlockCollage(activity, 1);
                        HashMap<String, String> eventMap = new HashMap<String, String>();
                        eventMap.put("event_name", "share on wechat");
                        AnalyticsHub.logEventWithParams(appConfig.context, "share_to_unlock_collage", eventMap);
                        dialog.dismiss();
                    }
                } else {
                    ToastUtil.showResource(activity, R.string.no_network);
                }
            }
        });
        dialog.findViewById(R.id.dialog_btn_twitter_ll).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean bool = StreamUtil.isNetworkConnected(activity);
                if (bool) {
                    boolean result = TwitterShare.getInstance().shareToTwitter(cameraActivity);
                    if (result) {
                        AppUsageUtil.unlockCollage(activity, 1);
                        HashMap<String, String> eventMap = new HashMap<String, String>();
                        eventMap.put("event_name", "share on twitter");
                        AnalyticsHub.logEventWithParams(appConfig.context, "share_to_unlock_collage", eventMap);
                        dialog.dismiss();
                    }
                } else {
                    ToastUtil.showResource(activity, R.string.no_network);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onCollagesChanged() {
        this.initCollageList();
    }
}
