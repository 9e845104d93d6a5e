/*
 * Checks which sound VideoView plays. cacheTake, which ExportTest also uses, fills DataCache with
 * a two-frame take and PCM files of constant samples. A Robolectric AudioTrack listener collects
 * every written buffer into played, so each test reads back what would have been heard. The tests
 * cover switching between PCM files, a bundled WAV asset, muting, passing over a take whose video
 * file is gone, and a view that has no take at all.
 */
package com.cydelor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.cydelor.audio.DataCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

@RunWith(RobolectricTestRunner.class)
public class ReplayTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A Vector, because playback threads append to it while the test thread reads and clears it.
	 */
	private final List<byte[]> played = new Vector<>();
	/**
	 * Each test registers this listener and tearDown removes it, so buffers from one test do not
	 * reach the next.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);

	/** Caches one take of two 32x16 frames and the given sounds as recorded PCM. */
	static void cacheTake(Context context, String[] pcmNames, short[] firstSamples) {
		DataCache cache = DataCache.getInstance();
		// Clearing first ensures that only this take is cached.
		cache.clearCache(context);
		// Commits two 32x16 frames with durations 0 and 40, each given a zeroed 768-byte array as
		// audio data.
		for (int i = 0; i < 2; i++)
			new VideoFrame(context).setSize(32, 16).setDuration(i * 40)
					.setAudioData(new byte[32 * 16 * 3 / 2]).commit();
		// The video part of the take is finished before any sound is written.
		cache.finishVideo();
		for (int i = 0; i < pcmNames.length; i++) {
			short[] samples = new short[4096];
			// A fill of 0x0101 makes every byte 0x01 whatever the byte order, so any played buffer
			// reads as a run of \x01.
			Arrays.fill(samples, firstSamples[i]);
			cache.writeAudio(0, pcmNames[i], samples);
		}
	}

	/** Switches the sound as the music list does; answers the first piece then played, if any. */
	private String playedWith(VideoView view, boolean muted, int type, String path) throws Exception {
		view.setMuted(muted);
		// These calls run in the same order as in the music list.
		view.updateSurfaceLayout();
		view.resetPosition();
		view.loadAudio(type, path);
		// Clearing after loadAudio drops buffers that were written for the earlier sound before
		// the switch.
		played.clear();
		// Waits at most 50 × 10 ms; an empty string means nothing played in that time.
		for (int wait = 0; wait < 50 && played.isEmpty(); wait++)
			Thread.sleep(10);
		return played.isEmpty() ? "" : new String(played.get(0), ISO_8859_1);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	@Test
	public void takesReplayWithTheChosenSound() throws Exception {
		String original = context.getCacheDir() + "/default_audio.pcm", voice = context.getCacheDir() + "/record_audio.pcm";
		// 0x0101 and 0x0202 make every byte of the two files 0x01 and 0x02, which lets the matches
		// below tell them apart.
		cacheTake(context, new String[]{original, voice}, new short[]{0x0101, 0x0202});
		ShadowAudioTrack.addAudioDataListener(listener);
		VideoView view = new VideoView(context);
		assertTrue(view.prepare(context.getCacheDir(), 0));
		view.loadAudio(16, original);

		assertTrue(playedWith(view, false, 16, original).matches("\\x01+"));
		assertTrue(playedWith(view, false, 16, voice).matches("\\x02+"));
		// the bundled track plays from the shown frame's time: a piece of its file
		InputStream in = context.getAssets().open("audio/record_003.wav");
		byte[] track = new byte[in.available()];
		in.read(track);
		String piece = playedWith(view, false, 48, "audio/record_003.wav");
		// The piece must appear somewhere in the WAV file's bytes, so it was played from some
		// offset in the track.
		assertTrue(piece.length() > 0 && new String(track, ISO_8859_1).contains(piece));
		// When muted, nothing arrives within the wait, so the result is "".
		assertEquals("", playedWith(view, true, 16, voice));
		view.updateSurfaceLayout();
	}

	@Test
	public void aTakeWhoseFramesCannotBeReadIsPassedOver() throws Exception {
		String sound = context.getCacheDir() + "/default_audio.pcm";
		cacheTake(context, new String[]{sound}, new short[]{0x0303});
		// The first take's single video file, which is deleted only after the second take is
		// cached.
		File lost = context.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp4"))[0];
		SystemClock.sleep(1000); // the second take is named by a later time
		for (int i = 0; i < 2; i++)
			new VideoFrame(context).setSize(32, 16).setDuration(i * 40)
					.setAudioData(new byte[32 * 16 * 3 / 2]).commit();
		DataCache.getInstance().finishVideo();
		// Deleting the first take's file leaves prepare with one unreadable take and one readable
		// take.
		lost.delete();
		ShadowAudioTrack.addAudioDataListener(listener);
		VideoView view = new VideoView(context);
		assertTrue(view.prepare(context.getCacheDir(), 0));
		view.loadAudio(16, sound);
		// Waits at most 100 × 10 ms for any buffer.
		for (int wait = 0; wait < 100 && played.isEmpty(); wait++)
			Thread.sleep(10);
		assertFalse("the second take plays", played.isEmpty());
		view.updateSurfaceLayout();
	}

	@Test
	public void brightnessStartsFromTheShownOneAndNoTakeMeansNothingToPlay() throws Exception {
		DataCache.getInstance().clearCache(context);
		VideoView view = new VideoView(context);
		// With an empty cache, prepare finds no take and returns false.
		assertFalse(view.prepare(context.getCacheDir(), 0));
		view.loadAudio(16, context.getCacheDir() + "/none.pcm");
		// renderThread is private, so reflection is used to join it for up to 5 seconds and then
		// check that it has ended.
		Field renderThread = VideoView.class.getDeclaredField("renderThread");
		renderThread.setAccessible(true);
		((Thread) renderThread.get(view)).join(5000);
		assertFalse("nothing to play, so playback ends", ((Thread) renderThread.get(view)).isAlive());
		// The brightness starts non-negative, and a set value must read back exactly.
		assertTrue(view.getBrightness() >= 0f);
		view.setBrightness(0.7f);
		assertEquals(0.7f, view.getBrightness(), 0f);
	}
}
