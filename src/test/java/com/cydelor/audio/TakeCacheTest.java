/*
 * Records sound through AudioRecorder with Robolectric's ShadowAudioRecord source, then caches
 * camera frames in DataCache and reads both back. The source stamps every sample with its buffer's
 * number, so the recorded PCM must rise without jumps, except over the buffers read while paused.
 * Frames are committed in two takes separated by finishVideo and read back group by group after
 * flushEncoder. clearCache at the end must leave no audio, groups or .mp4 files.
 */
package com.cydelor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.cydelor.video.VideoFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TakeCacheTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The microphone: each buffer filled with its number, one buffer a millisecond. */
	private volatile int reads = 0;

	private void waitReads(int count) throws InterruptedException {
		// The target is fixed from the current count at the start, so this waits for count more
		// buffers.
		for (int until = reads + count; reads < until; )
			Thread.sleep(1);
	}

	static byte[] frame(int width, int height, int luma) {
		// NV21 layout: width times height luma bytes, then half as many chroma bytes; 32 by 16
		// gives 512 plus 256, 768 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, 0, width * height, (byte) luma);
		// Chroma 128 is neutral, so the frame is a flat gray of the given luma.
		Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		return nv21;
	}

	@Test
	public void takeIsCachedAsVideoAndPcmReadBackAndDiscarded() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DataCache cache = DataCache.getInstance();
		cache.clearCache(context);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// Buffer n, counting from 1, holds n in every sample, because reads rises only
				// after the fill.
				for (int i = 0; i < size; i++)
					buffer[offset + i] = (short) (reads + 1);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) { }
				reads++;
				return size;
			}
		});
		String pcm = folder.getRoot() + "/take.pcm";
		AudioRecorder recorder = new AudioRecorder(pcm);
		recorder.startRecording();
		// Waits until the recorder has written something before pausing.
		while (recorder.writeResult == 0)
			Thread.sleep(1);
		recorder.pauseRecording();
		waitReads(3);
		recorder.resumeRecording();
		waitReads(3);
		recorder.stopRecording();

		byte[] sound = cache.audioRead(pcm);
		assertEquals(recorder.writeResult, sound.length);
		int gaps = 0, last = 1;
		for (int i = 0; i < sound.length / 2; i++) {
			// Little-endian 16-bit samples: the low byte is masked to unsigned, and the high byte
			// is shifted with its sign.
			int sample = (sound[2 * i] & 0xff) | (sound[2 * i + 1] << 8);
			assertTrue(sample >= last);
			// A jump of more than one means buffers were skipped; the pause should cause exactly
			// one.
			if (sample > last + 1)
				gaps++;
			last = sample;
		}
		assertEquals("samples read while paused are dropped", 1, gaps);

		// two takes of camera frames, as the camcorder chains them
		int width = 32, height = 16;
		int[][] takes = {{40, 100, 160}, {220, 70}};
		// Each frame's duration grows by 40: 40, 80 and 120 in the first take, then 160 and 200 in
		// the second.
		int time = 0;
		for (int[] take : takes) {
			for (int luma : take)
				new VideoFrame(context).setSize(width, height).setDuration(time += 40)
						.writeFrame(frame(width, height, 0)).setIndex(0)
						.setAudioData(frame(width, height, luma)).commit();
			cache.finishVideo();
			SystemClock.sleep(1000); // takes are apart in time, and named by it
		}
		cache.finishVideo(); // a take stopped before its first frame leaves no group
		assertEquals(2, cache.getGroupCount());
		// Two groups holding 3 plus 2 frames.
		assertEquals(5, cache.getSegmentCount());
		byte[] buffer = new byte[width * height * 3 / 2];
		assertNotEquals("nothing to read before a frame is committed", 0,
				new VideoFrame(context).writeFrame(buffer).writeResult);
		cache.flushEncoder();
		for (int group = 0; group < takes.length; group++) {
			ArrayList<VideoFrame> frames = cache.getGroup(group);
			for (int i = 0; i < takes[group].length; i++) {
				assertEquals(0, frames.get(i).writeFrame(buffer).writeResult);
				// buffer[width] is the first luma byte of the second row and must be within 3
				// levels of the take's luma. The next check reads a chroma byte against 128.
				assertEquals(takes[group][i], buffer[width] & 0xff, 3);
				assertEquals(128, buffer[width * height + 1] & 0xff, 3);
			}
		}

		cache.audioDelete(recorder.writeResult, pcm);
		cache.clearCache(context);
		assertNull(cache.audioRead(pcm));
		assertEquals(0, cache.getGroupCount());
		assertNull(cache.getGroup(0));
		// No .mp4 file may remain in the cache directory.
		assertEquals(0, context.getCacheDir().list((dir, name) -> name.endsWith(".mp4")).length);
	}
}
