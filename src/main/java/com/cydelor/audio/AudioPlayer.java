package com.cydelor.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays 16-bit mono PCM at 44100 Hz, the recorder's format, through an AudioTrack fed from its own
 * thread. The data stays readable after release.
 */
public class AudioPlayer implements Runnable {

	private static final int SAMPLE_RATE = 44100;

	private byte[] data = null;
	private AudioTrack track = null;
	private Thread feedThread = null;
	private volatile boolean playing = false;
	/** Byte offset of the next write into the track. */
	private volatile int position = 0;

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public void prepare() {
		release();
		int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		position = 0;
	}

	public synchronized void play() {
		if (track == null || data == null || playing)
			return;
		playing = true;
		track.play();
		feedThread = new Thread(this);
		feedThread.start();
	}

	public synchronized void pause() {
		playing = false;
		try {
			// Joined before track.pause, so the feed thread is no longer writing when the track
			// pauses.
			if (feedThread != null)
				feedThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		feedThread = null;
		if (track != null)
			track.pause();
	}

	public synchronized void stop() {
		pause();
		if (track != null)
			track.stop();
		position = 0;
	}

	public synchronized void release() {
		stop();
		if (track != null)
			track.release();
		track = null;
	}

	public void seekTo(int ms) {
		if (data != null)
			position = Math.min(data.length, (int) ((long) ms * SAMPLE_RATE / 1000) * 2);
	}

	@Override
	public void run() {
		// Waits at the end instead of ending, so that a seek back plays again.
		while (playing) {
			int pos = position;
			// An even length keeps each write on whole 16-bit samples; writes of at most 4096
			// bytes let a pause or seek take effect soon.
			int length = Math.min(4096, data.length - pos) & ~1;
			if (length <= 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			int written = track.write(data, pos, length);
			if (written < 0)
				return;
			// A seek made during the write has changed position; it is kept rather than
			// overwritten.
			if (position == pos)
				position = pos + written;
		}
	}
}
