/*
 * Answers MediaStore.ACTION_VIDEO_CAPTURE requests. answer starts the camcorder on the request
 * through RecordClipTest.start and records until the request's limit makes the camcorder open the
 * video editor by itself. It then fakes the editor's result with a temporary file holding fixed
 * bytes and checks the result code and URI the camcorder finishes with. The cases are a
 * size-limited request with an output file, a request with no extras, an output in a folder that
 * does not exist, and an output inside the app's own files directory.
 */
package com.torlanor.photoeditor.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.camera360.selfieplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * These bytes stand for the editor's saved take and are compared byte for byte with the
	 * requested output.
	 */
	private final byte[] video = "ftypisom video".getBytes();

	/** Records until the request's limit opens the editor, which saves the take; the camcorder answers with the result. */
	private void answer(Intent request, int result) throws Exception {
		CamcorderActivity activity = RecordClipTest.start(request);

		activity.previewPanel.takePicButton.performClick();
		// For a capture request, confirm is already enabled once recording starts.
		assertTrue(activity.findViewById(R.id.video_btn_right).isEnabled());
		// Feeds in 50 ms slices, at most 60, until an activity start is queued.
		for (int i = 0; i < 60 && shadowOf(activity).peekNextStartedActivity() == null; i++)
			RecordClipTest.feed(activity, 50);
		Intent editor = shadowOf(activity).getNextStartedActivity();
		// call_video_interface is true when the limit, not a click, opened the editor.
		assertTrue("the limit opens the editor", editor.getBooleanExtra("call_video_interface", false));
		assertTrue(editor.getIntExtra("max_record_time", 0) >= 1000);

		File saved = folder.newFile();
		Files.write(saved.toPath(), video);
		// The editor's answer carries the saved temporary file as its data URI.
		shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
		assertTrue(activity.isFinishing());
		assertEquals(result, shadowOf(activity).getResultCode());
		// In every case the result intent's data is the saved file's URI, whether or not an output
		// was requested.
		assertEquals(Uri.fromFile(saved), shadowOf(activity).getResultIntent().getData());
	}

	@Test
	public void aCaptureRequestRecordsToItsSizeLimitAndGetsTheVideoBack() throws Exception {
		File output = new File(folder.getRoot(), "requested.mp4");
		// 250 kB allow 2 s, less one second of headroom
		answer(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_SIZE_LIMIT, 250000L)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)), Activity.RESULT_OK);
		// The requested output now holds exactly the saved bytes.
		assertArrayEquals(video, Files.readAllBytes(output.toPath()));
	}

	@Test
	public void aRequestWithNoExtrasGetsTheVideoBack() throws Exception {
		answer(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), Activity.RESULT_OK);
	}

	@Test
	public void anOutputThatCannotBeWrittenIsAFailureAndTheAppsOwnFilesAreNoOutput() throws Exception {
		// The parent folder does not exist, so the output cannot be written, and the camcorder
		// answers RESULT_CANCELED.
		File unwritable = new File(folder.getRoot(), "no such folder/requested.mp4");
		answer(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(unwritable)),
				Activity.RESULT_CANCELED);

		File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.txt");
		Files.write(own.toPath(), "kept".getBytes());
		answer(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(own)),
				Activity.RESULT_OK);
		// An output pointing into the app's files directory still gets RESULT_OK, but that file
		// keeps its content.
		assertEquals("kept", new String(Files.readAllBytes(own.toPath())));
	}
}
