package com.ixtanex.hz.selfportrait.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.editor.FacePointDisplayView;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;

/**
 * Lets the user drag the eye and mouth markers onto the face of the image being edited. OK keeps
 * them and returns the editor mode to go on with ("target_mode", the main screen unless the
 * caller names one); cancel and back put the face back as it was.
 */
public class FacePointActivity extends Activity implements View.OnClickListener {
	private FacePointDisplayView displayView;
	private DetectionResult face;
	private Rect[] saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_point);
		displayView = (FacePointDisplayView) findViewById(R.id.face_point_display);
		displayView.setAllEnabled(true);
		// Only the session's first face is edited, so the session must hold at least one face.
		face = EditorFaceEngine.getInstance().getSession().getFaces()[0];
		// Copies taken before any drag, so back can put the face back even when its rects are
		// changed in place.
		saved = new Rect[] { new Rect(face.faceRect), new Rect(face.leftEyeRect),
				new Rect(face.rightEyeRect), new Rect(face.mouthRect) };
		findViewById(R.id.face_point_confirm).setOnClickListener(this);
		findViewById(R.id.face_point_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.face_point_confirm) {
			// Passes the caller's target_mode back unchanged; 0 when the caller gave none.
			setResult(RESULT_OK, new Intent().putExtra("target_mode",
					getIntent().getIntExtra("target_mode", 0)));
			displayView.setPointsVisible(false);
			finish();
		} else {
			// Cancel goes through the back path, so both restore the saved rects.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// The saved copies themselves are put back; saved is not read again, since finish follows.
		face.faceRect = saved[0];
		face.leftEyeRect = saved[1];
		face.rightEyeRect = saved[2];
		face.mouthRect = saved[3];
		displayView.setPointsVisible(false);
		setResult(RESULT_CANCELED);
		finish();
	}
}
