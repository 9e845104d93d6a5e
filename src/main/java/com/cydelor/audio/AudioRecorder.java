/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz on a background thread and passes each
 * buffer to the shared DataCache under outputName. startRecording starts the thread. Pause and
 * resume only flip a flag that the loop checks. stopRecording clears the loop flag and waits for
 * the thread to stop and release the recorder.
 */
package com.cydelor.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecorder implements Runnable {

	private static int[] sampleRates = { 8000, 11025, 22050, 44100 };

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private Thread recordThread = null;
	private boolean recording = false;
	private boolean paused = false;

	public DataCache cache = DataCache.getInstance();
	public String outputName = null;
	public int writeResult = 0;

	public AudioRecorder(String name) {
		outputName = name;
	}

	public void startRecording() {
		recording = true;
		recordThread = new Thread(this);
		recordThread.start();
	}

	public void stopRecording() {
		recording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		paused = false;
	}

	public void pauseRecording() {
		paused = true;
	}

	public void resumeRecording() {
		paused = false;
	}

	@Override
	public void run() {
		int samplerate = 44100;
		// init record
		int minBufferSize = AudioRecord.getMinBufferSize(samplerate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder = new AudioRecord(
				MediaRecorder.AudioSource.MIC, samplerate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize);

		// start record
		recorder.startRecording();

		while (recording) {
			// minBufferSize is in bytes and each short takes two, so 3584 bytes gives 1792 shorts;
			// the +1 rounds an odd byte count up.
			short[] buffer = new short[(minBufferSize + 1) / 2];

			recorder.read(buffer, 0, buffer.length);

			// samples read while paused are discarded
			if (paused)
				continue;

			// The value each write returns becomes the index passed to the next write, so the
			// results chain across the whole recording.
			writeResult = cache.writeAudio(writeResult, outputName, buffer);
		}

		recorder.stop();
		recorder.release();
	}

}
