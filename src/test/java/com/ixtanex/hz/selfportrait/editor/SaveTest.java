/*
 * Robolectric tests of leaving the editor: saving through its button, a save that fails, writing a
 * rotated image straight through CameraStorage, and the confirmation that back asks for. The
 * editor-based tests open a generated photo through EditorTestSupport and read the outcome from
 * the activity's result, its finishing state and the latest toast or dialog.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;
import com.ixtanex.hz.selfportrait.util.CameraStorage;
import com.ixtanex.hz.selfportrait.util.ToastHelper;
import com.melnetor.util.ExifUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void saveWritesThePhotoUnderTheCameraFolderAndReturnsItsUriAndPath() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		a.editorView.findViewById(R.id.editor_button_save).performClick();
		EditorTestSupport.settle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertNotNull(result.getData());
		// Besides the data Uri, the result carries the saved file's path in the "shareImagePath"
		// extra, and that file must be non-empty.
		File saved = new File(result.getStringExtra("shareImagePath"));
		assertTrue(saved.length() > 0);
		// the camera folder is found once, in the first test that saves
		assertTrue(saved.getParent().endsWith(Environment.DIRECTORY_DCIM + "/Camera"));
	}

	@Test
	public void aFailedSaveToastsAndStays() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		// Re-initialising the engine's library after the photo has loaded is what makes the
		// following save fail, as the toast assertion shows.
		EditorFaceEngine.initLibrary();
		a.editorView.findViewById(R.id.editor_button_save).performClick();
		EditorTestSupport.settle();
		assertEquals(a.getString(R.string.file_save_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A message containing a percent sign is shown exactly as given.
		ToastHelper.showMessage(a, "Saved 100% of it");
		assertEquals("Saved 100% of it", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTurnedPictureIsSavedWithItsOrientation() throws Exception {
		String path = new File(dir.getRoot(), "turned.jpg").getPath();
		// A non-null return means the image was written; 90 is the orientation stored with it.
		assertNotNull(CameraStorage.saveImage(RuntimeEnvironment.getApplication().getContentResolver(), path,
				0, null, 90, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// The EXIF orientation read back from the file is in degrees.
		assertEquals(90, ExifUtil.getOrientation(path));
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		// Back does not finish the activity directly; it shows a dialog, and only that dialog's
		// confirm button finishes it.
		a.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(a.isFinishing());
		dialog.findViewById(R.id.back_dialog_confirm).performClick();
		EditorTestSupport.idle();
		assertTrue(a.isFinishing());
	}
}
