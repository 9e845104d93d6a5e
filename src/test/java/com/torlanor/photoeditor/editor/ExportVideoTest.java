/*
 * Opens the video editor through VideoEditorTest.startEditor(3) and exports with the top share
 * button, waiting up to 200 rounds of 20 ms for ShareActivity to be started. It then checks the
 * mp4 type and that the exported file's bytes contain "vide". It reads VideoView's waterBitmaps by
 * reflection to check that the first frame has a watermark, and checks that the MediaStore content
 * URI returns exactly the file's length. Finally, a return type of 2 from the share screen must
 * finish the editor with that URI.
 */
package com.torlanor.photoeditor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.camera360.selfieplus.R;
import com.cydelor.share.ui.activity.ShareActivity;
import com.cydelor.video.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportVideoTest {
	@Test
	public void exportWritesTheWatermarkedMp4IntoMediaStoreAndOpensTheShareScreen() throws Exception {
		ActivityController<VideoActivity> editor = VideoEditorTest.startEditor(3);
		VideoActivity activity = editor.get();
		activity.findViewById(R.id.share_image).performClick(); // the top share button exports as "done" does
		for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("video/mp4", share.getType());
		File video = new File(share.getStringExtra("shareImagePath"));
		// ISO-8859-1 maps each byte to one char, so a byte pattern can be searched in binary
		// content as a string.
		assertTrue(new String(Files.readAllBytes(video.toPath()), StandardCharsets.ISO_8859_1).contains("vide"));
		Field watermarks = VideoView.class.getDeclaredField("waterBitmaps");
		watermarks.setAccessible(true);
		assertNotNull("the first frame carries the watermark", ((Object[]) watermarks.get(activity.videoView))[0]);

		InputStream stored = activity.getContentResolver().openInputStream(share.getData());
		// The buffer is one byte longer than the file, so a stream holding more than the file
		// would return a count above its length and fail the check.
		byte[] bytes = new byte[(int) video.length() + 1];
		assertEquals("MediaStore holds the video", video.length(), stored.read(bytes));
		stored.close();

		// "done" on the share screen hands the video back to the camcorder
		shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 2));
		assertTrue(activity.isFinishing());
		assertEquals(share.getData(), shadowOf(activity).getResultIntent().getData());
		editor.pause();
	}
}
