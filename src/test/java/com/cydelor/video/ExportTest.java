/*
 * Exercises VideoView.exportVideo on a take cached by ReplayTest.cacheTake. It covers a full
 * export with sound and watermark, the exact progress values reported, a muted export that has no
 * sound track, and an export with no progress listener. The second test checks that an export with
 * no take, or with deleted frame files, returns false within a time limit instead of hanging.
 */
package com.cydelor.video;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.audio.DataCache;
import com.cydelor.mpeg.MpegEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String read(String path) throws Exception {
		// ISO_8859_1 maps each byte to exactly one char, so a binary MP4 can be searched for
		// four-letter box strings.
		return new String(Files.readAllBytes(Paths.get(path)), ISO_8859_1);
	}

	@Test
	public void takesExportToOneMp4WithSoundAndWatermark() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String sound = folder.getRoot() + "/default_audio.pcm";
		// Caches one take with a single PCM file of 4096 samples, each of value 1000.
		ReplayTest.cacheTake(context, new String[]{sound}, new short[]{1000});
		VideoView view = new VideoView(context);
		// prepare must succeed before sound can be loaded and the take exported.
		assertTrue(view.prepare(context.getCacheDir(), 0));
		view.loadAudio(16, sound);
		view.setAddWater(true);
		List<Integer> progress = new ArrayList<>();
		view.setSaveProgressListener(progress::add);
		view.initSurface();

		String out = folder.getRoot() + "/video.mp4";
		assertTrue(view.exportVideo(out));
		// two frames fill 95, then four 2048-byte chunks of sound the rest
		assertEquals("[47, 95, 96, 97, 98, 100]", progress.toString());
		// "vide" and "soun" are the MP4 handler types of a video track and a sound track.
		assertTrue(read(out).contains("vide"));
		assertTrue(read(out).contains("soun"));
		// The buffer holds one 32x16 YUV 4:2:0 frame: 32*16*3/2 = 768 bytes.
		assertEquals(0, new MpegEncoder().decodeVideoFrame(out, new byte[32 * 16 * 3 / 2]));

		view.setMuted(true);
		progress.clear();
		String mutedOut = folder.getRoot() + "/muted.mp4";
		assertTrue(view.exportVideo(mutedOut));
		// With muting on, only the two frames report progress, at 50 and 100.
		assertEquals("[50, 100]", progress.toString());
		assertFalse(read(mutedOut).contains("soun"));
		view.setSaveProgressListener(null);
		assertTrue("a listener is not needed", view.exportVideo(folder.getRoot() + "/quiet.mp4"));
		view.releaseWaterBitmaps();
	}

	/** Exports on another thread, so that an export that never ends fails the test. */
	private static boolean export(VideoView view, String path) throws Exception {
		// get throws TimeoutException after 10 seconds, which fails the test; the export thread is
		// left running.
		FutureTask<Boolean> export = new FutureTask<>(() -> view.exportVideo(path));
		new Thread(export).start();
		return export.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void anExportWithNoTakeOrWithFramesThatCannotBeReadEndsAndFails() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Clearing the cache first leaves the view with no take to export.
		DataCache.getInstance().clearCache(context);
		VideoView view = new VideoView(context);
		assertFalse(export(view, folder.getRoot() + "/none.mp4"));

		// Empty arrays cache the two frames but write no sound.
		ReplayTest.cacheTake(context, new String[0], new short[0]);
		assertTrue(view.prepare(context.getCacheDir(), 0));
		// The take's .mp4 files are deleted after prepare, so the export finds them gone only when
		// it reads the frames.
		for (File take : context.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp4")))
			take.delete();
		assertFalse(export(view, folder.getRoot() + "/lost.mp4"));
	}
}
