/*
 * Robolectric tests of the video editor, VideoActivity. startEditor writes a take into DataCache
 * as the camcorder would: frames, the take's sound and the extras for frame count and length. It
 * then runs the activity up to visible. The main test drives the replay through the filter and
 * beauty panels, swipes, a vertical drag for brightness, blur and vignette, and the music list,
 * ending with a voice recording. Settings reach the replay on its own frames, so each check first
 * polls through awaitFrame. With no frames, the editor must finish on its own.
 */
package com.torlanor.photoeditor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.camera360.selfieplus.R;
import com.cydelor.audio.DataCache;
import com.cydelor.video.VideoFrame;
import com.cydelor.video.VideoView;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
	private static Filter defaultFilter(int index) {
		// Filters come from the second filter group: the take is recorded with its first, and a
		// left swipe is expected to reach its second.
		return FilterManager.getFilterGroups()[1].getFilters().get(index);
	}

	/** Opens the editor as the camcorder does, on a take of frames (or none) with a filter and its sound, lasting 300 ms. */
	static ActivityController<VideoActivity> startEditor(int frames) {
		Context context = RuntimeEnvironment.getApplication();
		// The cache is cleared first, so frames left by an earlier test do not join this take.
		DataCache.getInstance().clearCache(context);
		// For 3 frames the durations are 0, 40 and 80 ms. Each carries 32 * 16 * 3 / 2 = 768 bytes
		// of audio data.
		for (int i = 0; i < frames; i++)
			new VideoFrame(context).setSize(32, 16).setDuration(i * 40).setFilter(defaultFilter(0))
					.setAudioData(new byte[32 * 16 * 3 / 2]).commit();
		// The video is finished only when frames were committed, so a zero-frame start leaves no
		// finished take; that is the case noTakeClosesTheEditor checks.
		if (frames > 0)
			DataCache.getInstance().finishVideo();
		DataCache.getInstance().writeAudio(0, "/sdcard/default_audio.pcm", new short[4096]); // the take's sound
		Intent intent = new Intent(context, VideoActivity.class).putExtra("frame_count", frames)
				.putExtra("max_record_time", 300);
		// setup() runs create, start, postCreate, resume and visible in turn.
		return Robolectric.buildActivity(VideoActivity.class, intent).setup();
	}

	/**
	 * The replay hands the view's settings to the surface again with each frame, so the frame drawn
	 * as a setting lands may put the old one back for that frame: waits up to a second for the next.
	 */
	private static void awaitFrame(Callable<Boolean> settled) throws Exception {
		// Tries up to 100 times, 10 ms apart. If the condition never holds it returns quietly,
		// leaving the assertion after it to fail.
		for (int i = 0; i < 100 && !settled.call(); i++)
			Thread.sleep(10);
	}

	private static void drag(View view, float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair becomes DOWN, the last pair UP and any middle pairs MOVE; event times
			// step 20 ms per point. Two pairs at one spot, as in drag(touch, 100, 100, 100, 100),
			// give a DOWN and an UP: a tap.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xy[i], xy[i + 1], 0));
		}
	}


	@Test
	public void replaysTheTakeWithEffectsAndTheChosenSound() throws Exception {
		ActivityController<VideoActivity> editor = startEditor(3);
		VideoActivity activity = editor.get();
		VideoView video = activity.videoView;
		View filters = activity.findViewById(R.id.camera_filter_panel), beauty = activity.findViewById(R.id.beauty_level_ll);
		View touch = activity.findViewById(R.id.touch_controller);
		// Waits until the replay has handed any filter to the view before comparing it.
		awaitFrame(() -> video.getFilter() != null);
		assertEquals("the replay shows the take's filter", defaultFilter(0), video.getFilter());
		activity.findViewById(R.id.ctfilter).performClick();
		assertTrue(filters.isShown() && !beauty.isShown());
		activity.findViewById(R.id.ctpercent).performClick();
		assertTrue(beauty.isShown() && !filters.isShown());
		activity.findViewById(R.id.beauty_level_five).performClick();
		awaitFrame(() -> video.getBeauty() == 1f);
		assertEquals(1f, video.getBeauty(), 0f);
		drag(touch, 100, 100, 100, 100); // a tap on the video closes the panels
		assertFalse(beauty.isShown() || filters.isShown());

		drag(touch, 600, 400, 400, 400, 200, 400); // a swipe to the left: the next filter
		awaitFrame(() -> video.getFilter() == defaultFilter(1));
		assertEquals(defaultFilter(1), video.getFilter());
		float brightness = video.getBrightness();
		// The finger moves up 250 px, from y 900 to 650 with the last point repeated, and
		// brightness is expected to rise by exactly 0.1.
		drag(touch, 300, 900, 300, 750, 300, 650, 300, 650);
		assertEquals(brightness + 0.1f, video.getBrightness(), 0.001f);
		activity.findViewById(R.id.ctblur).performClick();
		activity.findViewById(R.id.ctvignette).performClick();
		awaitFrame(() -> video.getBlur() + video.getVignette() == 2f);
		assertEquals(video.getBlur() + video.getVignette(), 2f, 0f);

		activity.findViewById(R.id.tb_audio).performClick();
		RecyclerView music = (RecyclerView) activity.findViewById(R.id.video_music_recycler_view);
		// The list's children exist only after its layout runs on the main looper, so getChildAt
		// would find nothing before this idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(music.isShown());
		// Music items by position: 0 mutes, 3 picks the bundled record_001.wav, and 2 returns to
		// the take's own sound written in startEditor.
		music.getChildAt(0).performClick();
		assertTrue(video.isMuted());
		music.getChildAt(3).performClick();
		assertFalse(video.isMuted());
		assertEquals("audio/record_001.wav", video.audioPath);
		music.getChildAt(2).performClick();
		assertEquals("/sdcard/default_audio.pcm", video.audioPath);

		View voiceOver = music.getChildAt(1);
		// Voice-over clicks step recordState from 1 (recording, video muted) to 2. The third click
		// leads back to 0 with the recorded file as the audio.
		voiceOver.performClick();
		assertTrue("the video plays muted while a voice is recorded", video.isMuted() && activity.recordState == 1);
		voiceOver.performClick();
		assertEquals(2, activity.recordState);
		voiceOver.performClick();
		for (int i = 0; i < 100 && video.isMuted(); i++) // recorded up to the take's length, the voice plays with the video
			Thread.sleep(10);
		assertEquals(0, activity.recordState);
		assertFalse(video.isMuted());
		assertEquals("/sdcard/record_audio.pcm", video.audioPath);
		editor.pause();
	}

	@Test
	public void noTakeClosesTheEditor() {
		// With zero frames the editor has already finished itself; pause is run before isFinishing
		// is read.
		assertTrue(startEditor(0).pause().get().isFinishing());
	}
}
