package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.util.AttributeSet;

import com.edmodo.cropper.CropImageView;
import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.FacialOutline;

/**
 * Crop panel: the working image in a frame that the user drags; confirm makes the framed part the
 * working image and finds its faces again.
 */
public class EditorViewCrop extends EditorViewBase {
    private CropImageView cropImageView = null;

    public EditorViewCrop(Context context) {
        super(context);
        this.initViews();
    }

    public EditorViewCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    private void initViews() {
        this.setTitle(R.string.edt_lbl_crop);

        // The bottom buttons go into bottomPanel; the crop view itself is added to this panel.
        inflate(this.getContext(), R.layout.editor_panel_crop_bottom, this.bottomPanel);
        inflate(this.getContext(), R.layout.editor_panel_crop, this);
        this.cropImageView = (CropImageView) this.findViewById(R.id.editor_crop_view);
        this.cropImageView.setImageBitmap(engine.getSession().getBitmap());
        // The frame shows the image itself, so the display view below it, and its Compare button, are hidden.
        this.displayLayout.setVisibility(INVISIBLE);
        this.originalButton.setVisibility(GONE);

        this.bindActions();
    }

    @Override
    protected void onConfirm() {
        // setEditBitmap copies the cropped bitmap, so the working image becomes a new mutable one.
        engine.setEditBitmap(cropImageView.getCroppedImage());
        // Faces are found again because the old coordinates no longer match the cropped image.
        engine.getSession().setFaces(FacialOutline.detect(engine.getResultBitmap()));
        // 12292: set the makeup engine up again on the cropped image and its faces
        handler.sendEmptyMessage(12292);
    }
}
