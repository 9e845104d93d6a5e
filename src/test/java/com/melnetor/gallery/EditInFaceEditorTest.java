/*
 * Follows one photo from the gallery's photo list into the face editor and on to the share screen,
 * using Robolectric's record of started activities. The editor is built from the intent the
 * gallery started, its save button is clicked, and its result intent is passed back to the gallery
 * with receiveResult. The gallery then starts ShareActivity with the saved image. A share result
 * of return type 1 then leads to IndexActivity.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import com.camera360.selfieplus.R;
import com.cydelor.share.ui.activity.ShareActivity;
import com.ixtanex.hz.selfportrait.editor.EditorActivity;
import com.torlanor.photoeditor.index.IndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EditInFaceEditorTest {
	@Before
	public void setUp() throws Exception {
		GalleryTestSupport.reset();
	}

	@Test
	public void aPhotoOpensInTheFaceEditorAndItsSavedResultGoesOnToTheShareScreen() throws Exception {
		String path = GalleryTestSupport.photo("DCIM/Camera", 1, 100, Color.rgb(220, 160, 130));
		GalleryActivity a = GalleryTestSupport.open(new Intent());
		a.findViewById(R.id.top_other_bucket).performClick();
		GalleryTestSupport.idle();
		GridView albums = (GridView) a.findViewById(R.id.gridview_bucket);
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		GalleryTestSupport.idle();
		ListView photos = (ListView) a.findViewById(R.id.listview_image);
		// Child 0 of the list is the day header and child 1 the row holding the photo.
		photos.getChildAt(1).findViewById(R.id.imageviewinchoose).performClick();

		ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		// The edit request uses code 101; the share request below uses 102.
		assertEquals(101, edit.requestCode);
		assertEquals(Uri.fromFile(new File(path)), edit.intent.getData());
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit.intent).setup().get();
		// loadThread is a private field, read by reflection; it is joined so the editor's image
		// load has finished before save is clicked, and it is skipped when null.
		Field load = EditorActivity.class.getDeclaredField("loadThread");
		load.setAccessible(true);
		if (load.get(editor) != null)
			((Thread) load.get(editor)).join();
		GalleryTestSupport.idle();
		editor.editorView.findViewById(com.melnetor.faceeditor.R.id.editor_button_save).performClick();
		// The save finishes the editor later, so the test polls up to 200 times 20 ms, four
		// seconds, idling the looper each time so posted work runs.
		for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
			Thread.sleep(20);
			GalleryTestSupport.idle();
		}
		Intent saved = shadowOf(editor).getResultIntent();
		// receiveResult delivers the editor's result to the gallery as the answer to the edit
		// request.
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, saved);

		ShadowActivity.IntentForResult share = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(102, share.requestCode);
		assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
		// The share intent must carry the same Uri and shareImagePath as the editor's result.
		assertEquals(saved.getData(), share.intent.getData());
		assertEquals(saved.getStringExtra("shareImagePath"), share.intent.getStringExtra("shareImagePath"));
		// the share screen's home button leads on to the home screen
		shadowOf(a).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 1));
		assertEquals(IndexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
