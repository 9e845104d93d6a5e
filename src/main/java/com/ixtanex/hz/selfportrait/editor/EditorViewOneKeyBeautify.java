/*
 * Shows five beautify levels and applies the chosen one to the editor's session bitmap. Setup
 * hands the makeup library the first detected face and selects the third level at once. Choosing a
 * level first checks a BeautifyLoader cache of rendered results; on a miss it sends the handler a
 * what 4101 message carrying a Runnable that renders through MakeupEngine and caches the result.
 * The applying flag makes applyLevel ignore new requests until the current one finishes, and
 * tapping the selected level again cancels the edit.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.StyleInfo;
import com.ixtanex.hz.selfportrait.util.BeautifyLoader;

public class EditorViewOneKeyBeautify extends EditorViewBase implements View.OnClickListener {
    /**
     * Indexed by level 0–4 in parallel with levelButtons and levelPressedIcons; the normal icon
     * marks an unselected level.
     */
    private int[] levelNormalIcons = {R.drawable.onkey_level_1_select,R.drawable.onkey_level_2_select,
            R.drawable.onkey_level_3_select,R.drawable.onkey_level_4_select,R.drawable.onkey_level_5_select};
    private int[] levelPressedIcons = {R.drawable.level_1_pressed,R.drawable.level_2_pressed,
            R.drawable.level_3_pressed,R.drawable.level_4_pressed,R.drawable.level_5_pressed};
    private ImageView[] levelButtons = new ImageView[5];
    /**
     * -1 means no level is applied; otherwise it is a 0–4 index into levelButtons.
     */
    private int selectedLevel = -1;
    private BeautifyLoader beautifyLoader = null;
    private boolean changed = true;
    /**
     * Set at the start of applyLevel and cleared when the cached path finishes or when the
     * runnable posted by applyLevelWithStyle runs; while it is true, applyLevel returns without
     * doing anything.
     */
    private boolean applying = false;
    
    public EditorViewOneKeyBeautify(Activity activity, Handler mainHandler) {
        super(activity);
        this.setHandler(mainHandler);
        initViews();
    }
    
    public EditorViewOneKeyBeautify(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.editor_one_key_beautify, bottomPanel);
        MakeupEngine.Init_Lib();
        // faces[0] is read without a check, so the session must already hold at least one detected
        // face when this view is built; the faces come from the EditorFaceEngine singleton's
        // session, while the bitmap comes from engine's session.
        DetectionResult[] faces = EditorFaceEngine.getInstance().getSession().getFaces();
        MakeupEngine.ReloadFaceInfo(engine.getSession().getBitmap(), faces[0]);
        bindActions();
        // The buttons and beautifyLoader must be ready before applyLevel(2) below, which indexes
        // levelButtons and reads the cache.
        levelButtons[0] = (ImageView)findViewById(R.id.editor_onekey_level_1);
        levelButtons[0].setOnClickListener(this);
        levelButtons[1] = (ImageView)findViewById(R.id.editor_onekey_level_2);
        levelButtons[1].setOnClickListener(this);
        levelButtons[2] = (ImageView)findViewById(R.id.editor_onekey_level_3);
        levelButtons[2].setOnClickListener(this);
        levelButtons[3] = (ImageView)findViewById(R.id.editor_onekey_level_4);
        levelButtons[3].setOnClickListener(this);
        levelButtons[4] = (ImageView)findViewById(R.id.editor_onekey_level_5);
        levelButtons[4].setOnClickListener(this);
        beautifyLoader = new BeautifyLoader(appState.context);
        beautifyLoader.init();
        applyLevel(2);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        int newSelectLevel = -1;
        if (id == R.id.editor_onekey_level_1) {
            newSelectLevel = 0;
        } else if (id == R.id.editor_onekey_level_2) {
            newSelectLevel = 1;
        } else if (id == R.id.editor_onekey_level_3) {
            newSelectLevel = 2;
        } else if (id == R.id.editor_onekey_level_4) {
            newSelectLevel = 3;
        } else if (id == R.id.editor_onekey_level_5) {
            newSelectLevel = 4;
        }
        // Ids other than the five level buttons leave newSelectLevel at -1 and are ignored.
        // Tapping the selected level again cancels the engine edit, restores its normal icon and
        // clears the selection; either way changed becomes true.
        if (newSelectLevel > -1) {
            if (newSelectLevel == selectedLevel) {
                engine.cancelEdit();
                levelButtons[selectedLevel].setImageResource(levelNormalIcons[selectedLevel]);
                displayView.invalidate();
                selectedLevel = -1;
            } else {
                applyLevel(newSelectLevel);
            }
            changed = true;
        }
    }
    
    public void applyLevel(final int level) {
        if (!applying) {
            applying = true;
            // Face presence is read now and captured by the runnable, which passes its negation as
            // noFaces.
            final boolean hasFaces = hasDetectedFaces();
            if (selectedLevel != level) {
                if (selectedLevel != -1) {
                    levelButtons[selectedLevel].setImageResource(levelNormalIcons[selectedLevel]);
                }
                levelButtons[level].setImageResource(levelPressedIcons[level]);
                selectedLevel = level;
                // On a cache hit the bitmap is set as the edit bitmap and recycled here, and the
                // whole selection finishes synchronously.
                Bitmap cachedBitmap = beautifyLoader.getLevelBitmap(level);
                if (cachedBitmap == null) {
                    // No cached result for this level yet: render it through the handler
                    Message msg = Message.obtain(handler,
                            4101,
                            new Runnable() {
                                @Override
                                public void run() {
                                    applyLevelWithStyle(level, !hasFaces);
                                }
                            });
                    msg.sendToTarget();
                } else {
                    engine.setEditBitmap(cachedBitmap);
                    cachedBitmap.recycle();
                    displayView.invalidate();
                    applying = false;
                }
            }
        }
    }
    
    public void applyLevelWithStyle(final int level, boolean noFaces) {
        applying = true;
        int styleIndex = -1;
        // The style index is level + 1, so level 2 gives style 3; a level outside 0–4 leaves it at
        // -1.
        switch (level) {
            case 0 :
                styleIndex = 1;
                break;
            case 1:
                styleIndex = 2;
                break;
            case 2:
                styleIndex = 3;
                break;
            case 3:
                styleIndex = 4;
                break;
            case 4:
                styleIndex = 5;
                break;
            default:
                break;
        }
        
        Bitmap editBitmap = engine.getSession().getBitmap();
        // ManageImgae is given the session bitmap itself, and that same object is then set as the
        // edit bitmap.
        MakeupEngine.ManageImgae(editBitmap, new StyleInfo(styleIndex, noFaces));
        engine.setEditBitmap(editBitmap);
        // Only a bitmap that has not been recycled is cached, as PNG under this level, so the next
        // applyLevel for that level takes the cache path. The icon update and the reset of
        // applying are posted to the handler, and postInvalidate works from any thread.
        if (!editBitmap.isRecycled()) {
            beautifyLoader.saveLevelBitmap(level, editBitmap,
                    Bitmap.CompressFormat.PNG);
            displayView.postInvalidate();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    levelButtons[level].setImageResource(levelPressedIcons[level]);
                    applying = false;
                    }
            });
            selectedLevel = level;
        }
 
    }
    
    private boolean hasDetectedFaces() {
        // Both null and an empty array count as no faces.
        DetectionResult[] faces = engine.getSession().getFaces();
        if(faces != null && faces.length >= 1) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public boolean hasChanges() {
        return changed;
    }
}
