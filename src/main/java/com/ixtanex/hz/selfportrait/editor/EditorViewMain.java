/*
 * Builds the editor's main screen: it inflates the top and bottom tool panels, registers itself as
 * click listener on every tool button, and turns most clicks into a Message for the shared handler
 * rather than editing here. Every face tool sends what 12291 and differs only in arg1, while load,
 * save and back use their own what values, so the handler must tell the tools apart by arg1. Undo,
 * redo and the show-original toggle work directly on the EditedImageStore singleton, push the
 * resulting bitmap into the engine and redraw displayView. updateUndoRedoButtons then brings the
 * undo, redo and original buttons back in line with the store.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditedImageStore;

public class EditorViewMain extends EditorViewBase implements View.OnClickListener {
    /**
     * Starts true, so a fresh main view reports changes; only onConfirm clears it, and nothing in
     * this class sets it back.
     */
    private boolean changed = true;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView saveButton;
    private ImageView backButton;
    
    public EditorViewMain(EditorActivity activity) {
        super(activity);
        initMainPanels();
    }
    
    public EditorViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMainPanels();
    }

    private void initMainPanels() {

        // Clears whatever topPanel already holds so only the main top layout remains there;
        // bottomPanel is not cleared, and the bottom layout is appended to it.
        topPanel.removeAllViews();
        inflate(getContext(), R.layout.editor_panel_main_bottom, bottomPanel);
        inflate(getContext(), R.layout.editor_panel_main_top, topPanel);
        facePointImage.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        
        findViewById(R.id.title_txt).setVisibility(View.GONE);
        findViewById(R.id.opter_rl).setVisibility(View.VISIBLE);
        // Every id registered from here on must have a branch in onClick, which throws for any
        // view it does not recognise.
        findViewById(R.id.one_key_beautify).setOnClickListener(this);
        findViewById(R.id.editor_button_load).setOnClickListener(this);
        findViewById(R.id.editor_button_crop).setOnClickListener(this);
        findViewById(R.id.editor_button_filter).setOnClickListener(this);
        findViewById(R.id.editor_button_facewhiten).setOnClickListener(this);
        findViewById(R.id.editor_button_facesoften).setOnClickListener(this);
        findViewById(R.id.editor_button_facecolor).setOnClickListener(this);
        findViewById(R.id.editor_button_facetrim).setOnClickListener(this);
        findViewById(R.id.editor_button_eyebag).setOnClickListener(this);
        findViewById(R.id.editor_button_eyecircle).setOnClickListener(this);
        findViewById(R.id.editor_button_brighteyes).setOnClickListener(this);
        findViewById(R.id.editor_button_enlargeeyes).setOnClickListener(this);
        findViewById(R.id.editor_button_deblemish).setOnClickListener(this);
        saveButton = (ImageView)findViewById(R.id.editor_button_save);
        saveButton.setOnClickListener(this);
        backButton = (ImageView)findViewById(R.id.editor_button_back);
        backButton.setOnClickListener(this);
        findViewById(R.id.last_opter_rl).setOnClickListener(this);
        // The click listener sits on the last_opter_rl container, while the icon that changes
        // state is the last_opter image looked up inside topPanel; redo is split the same way with
        // next_opter_rl and next_opter.
        undoButton = (ImageView)topPanel.findViewById(R.id.last_opter);
        findViewById(R.id.next_opter_rl).setOnClickListener(this);
        redoButton = (ImageView)topPanel.findViewById(R.id.next_opter);
        
        // This needs undoButton, redoButton and originalButton, so it must run after the
        // lookups above.
        updateUndoRedoButtons();
        // When recordFirstLaunch returns true for the pinch_drag_help key, the help layout is
        // stretched over the whole of overlayPanel.
        if (appState.recordFirstLaunch("pinch_drag_help")) {
            final View helpView = inflate(getContext(), R.layout.edit_main_help_view, null);
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            overlayPanel.addView(helpView, layoutParam);
            // The first touch on the overlay dismisses the help: it hides the help view, empties
            // overlayPanel and hides the panel, and returning true consumes that touch.
            overlayPanel.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    helpView.setVisibility(View.GONE);
                    overlayPanel.removeAllViews();
                    overlayPanel.setVisibility(View.GONE);
                    return true;
                }
            });
        }
    }

    public void showPanels() {
        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
    }
    
    @Override 
    protected void setOriginal(boolean isOriginal) {
        engine.setShowOriginal(isOriginal);
        if (isOriginal) {
            originalButton.setBackgroundResource(R.drawable.but_original_pressed);
            originalLabel.setVisibility(View.VISIBLE);
            overlayPanel.setVisibility(View.INVISIBLE);
        } else {
            originalButton.setBackgroundResource(R.drawable.but_original_normal);
            originalLabel.setVisibility(View.GONE);
            overlayPanel.setVisibility(View.VISIBLE);
        }
        Bitmap bmp = EditedImageStore.getInstance().getDisplayBitmap(isOriginal);
        if (bmp != null) {
            engine.setDisplayBitmap(bmp);
            displayView.invalidate();
        }
    }
    
    private void launchImagePicker() {
        // Builds a GET_CONTENT intent for any image type and hands it to the handler as msg.obj
        // with what 4097 and arg1 8193, instead of starting an activity here.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Message msg = Message.obtain(handler,
                4097, 
                8193, 
                0, intent);
        handler.sendMessage(msg);
    }
    
    /**
     * Every tool method below works the same way: with no engine nothing is sent; otherwise it
     * sends what 12291 with its own arg1 (6 here, 14 smooth, 15 foundation, 7 slim, 11 eye bags, 8
     * enlarge eyes, 9 brighten eyes, 10 eye circles, 12 blemishes, 5 crop, 4 filter) and arg2 0,
     * and some of them log an analytics event after sending.
     */
    private void lightenSkin() {
        if (engine != null) {
            Message msg = Message.obtain(handler,
                    12291,
                    6,
                    0);
            handler.sendMessage(msg);
            AnalyticsHub.logEvent(appState.context, "btnLighten");
        }
    }
    
    private void smoothSkin() {
        if (engine != null) {
            Message msg = Message.obtain(handler,
                    12291,
                    14,
                    0);
            handler.sendMessage(msg);
            AnalyticsHub.logEvent(appState.context, "btnSmooth");
        }
    }
    
    private void applyFoundation() {
        if (engine != null) {
            Message msg = Message.obtain(handler, 12291,
                    15, 0);
            handler.sendMessage(msg);
            AnalyticsHub.logEvent(appState.context, "btnFoundation");
        }
    }
    
    private void slimFace() {
        if (engine != null) {
            Message msg = Message.obtain(handler,
                    12291,
                    7,
                    0);
            handler.sendMessage(msg);
            AnalyticsHub.logEvent(appState.context, "btnSlim");
        }
    }
    
    private void reduceEyeBags() {
        if (engine != null) {
            Message msg = Message.obtain(handler,
                    12291,
                    11,
                    0);
            handler.sendMessage(msg);
        }
    }
    
    private void enlargeEyes() {
        if (engine != null) {
            Message msg = Message.obtain(handler,
                    12291,
                    8,
                    0);
            handler.sendMessage(msg);
            AnalyticsHub.logEvent(appState.context, "btnBigEye");
        }
    }
    
    private void brightenEyes() {
        if (engine != null){
            Message msg = Message.obtain(handler,
                    12291,
                    9,
                    0);
            handler.sendMessage(msg);
        }
    }

    private void reduceEyeCircles() {
        if (engine != null) {
            Message msg = Message.obtain(handler,
                    12291,
                    10,
                    0);
            handler.sendMessage(msg);
        }
    }
    
    private void fixDots() {
        if (engine != null) {
            Message msg = Message.obtain(handler,
                    12291,
                    12,
                    0);
            handler.sendMessage(msg);
            AnalyticsHub.logEvent(appState.context, "btnDotsFix");
        }
    }
    
    /**
     * Uses arg1 -1, the only negative arg1 among the tool messages.
     */
    private void runOneKeyBeautify() {
        if (engine != null) {
            Message msg = Message.obtain(handler,
                    12291,
                    -1,
                    0);
            handler.sendMessage(msg);
            AnalyticsHub.logEvent(appState.context, "onKeyBeautify");
        }
    }

    /**
     * Public, unlike the other tool methods, so code holding this view can start a crop with the
     * same message the crop button sends.
     */
    public void startCrop() {
        if (engine != null) {
            Message msg = Message.obtain(handler,
                    12291,
                    5,
                    0);
            handler.sendMessage(msg); 
        }
    }
    
    private void startFilter() {
        if (engine != null) {
            Message msg = Message.obtain(handler,
                    12291,
                    4,
                    0);
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Sends only what 12290 with no arguments; onClick logs btnSave before calling this, so the
     * event is logged even when engine is null and nothing is sent.
     */
    private void saveImage() {
        if (engine != null) {
            handler.sendEmptyMessage(12290);
        }
    }
    
    private void undoEdit() {
        // undo returns the bitmap to show, or null when there is nothing to undo; on null the
        // display is left alone, but the buttons are refreshed either way.
        Bitmap bitmap = EditedImageStore.getInstance().undo();
        if (bitmap != null) {
            engine.setDisplayBitmap(bitmap);
            displayView.invalidate();
        }
        updateUndoRedoButtons();
    }
    
    private void redoEdit() {
        // Mirrors undoEdit, using the store's redo step.
        Bitmap bitmap = EditedImageStore.getInstance().redo();
        if (bitmap != null) {
            engine.setDisplayBitmap(bitmap);
            displayView.invalidate();
        }
        updateUndoRedoButtons();
    }
    
    /**
     * The original button is enabled only while the store can undo, and enabling it also sets its
     * normal background, replacing the pressed background that setOriginal(true) sets.
     */
    void updateUndoRedoButtons() {
        EditedImageStore editedImages = EditedImageStore.getInstance();
        if (editedImages.canUndo()) {
            undoButton.setImageResource(R.drawable.btn_last_do_select);
            originalButton.setBackgroundResource(R.drawable.but_original_normal);
            originalButton.setEnabled(true);
        } else {
            undoButton.setImageResource(R.drawable.btn_last_undo);
            originalButton.setBackgroundResource(R.drawable.but_original_disable);
            originalButton.setEnabled(false);
        }
        
        if (editedImages.canRedo()) {
            redoButton.setImageResource(R.drawable.btn_next_do_select);
        } else {
            redoButton.setImageResource(R.drawable.btn_next_undo);
        }
    }
    @Override
    public void onClick(View v) {
        
        // Back logs btnHome and sends what 12294; save logs btnSave and then calls saveImage. An
        // id with no branch throws RuntimeException, so a view given this listener without a
        // matching branch fails when clicked.
        int id = v.getId();
        if (id == R.id.editor_button_load) {
            launchImagePicker();
        } else if (id == R.id.editor_button_crop) {
            startCrop();
        } else if (id == R.id.editor_button_filter) {
            startFilter();
        } else if (id == R.id.editor_button_facewhiten) {
            lightenSkin();
        } else if (id == R.id.editor_button_facesoften) {
            smoothSkin();
        } else if (id == R.id.editor_button_facecolor) {
            applyFoundation();
        } else if (id == R.id.editor_button_facetrim) {
            slimFace();
        } else if (id == R.id.editor_button_eyebag) {
            reduceEyeBags();
        } else if (id == R.id.editor_button_eyecircle) {
            reduceEyeCircles();
        } else if (id == R.id.editor_button_brighteyes) {
            brightenEyes();
        } else if (id == R.id.editor_button_enlargeeyes) {
            enlargeEyes();
        } else if (id == R.id.editor_button_deblemish) {
            fixDots();
        } else if (id == R.id.one_key_beautify) {
            runOneKeyBeautify();
        } else if (id == R.id.editor_button_back) {
            AnalyticsHub.logEvent(appState.context, "btnHome");
            handler.sendEmptyMessage(12294);
        } else if (id == R.id.editor_button_save) {
            AnalyticsHub.logEvent(appState.context, "btnSave");
            saveImage();
        } else if (id == R.id.last_opter_rl) {
            undoEdit();
        } else if (id == R.id.next_opter_rl) {
            redoEdit();
        } else {
            throw new RuntimeException("onClick Not find View: " + v);
        }
    }

    @Override
    protected void onConfirm() {
        changed = false;
    }

    @Override
    public boolean hasChanges() {
        return changed;
    }

    @Override
    public boolean handleBack() {
        if (displayView.onBackPressed()){
            return true;
        }
        setBackVisible(false);
        return false;
    }
    
}
