/*
 * Shared store for recording data. Audio reads, writes and deletes go to native methods from the
 * Audio_Jni library. The video side drives an MpegEncoder: startVideo opens an output file in the
 * cache directory and a new frame list, addSegment appends to that list, and finishVideo ends the
 * encoder and keeps the list as a new group. clearCache resets all of this state and deletes the
 * cached .mp4 files.
 */
package com.cydelor.audio;

import android.content.Context;
import android.os.SystemClock;

import com.cydelor.mpeg.MpegEncoder;
import com.cydelor.video.VideoFrame;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class DataCache {

	static {
		System.loadLibrary("Audio_Jni");
	}

	private static DataCache instance = null;

	public static DataCache getInstance() {
		if (instance == null)
			instance = new DataCache();
		return instance;
	}

	private MpegEncoder encoder;

	public DataCache() {
		encoder = new MpegEncoder();
		videoPath = null;

		segmentGroups = new ArrayList<ArrayList<VideoFrame>>();
		currentSegments = null;
	}

	// //////////////////////////////////////////////////////////////////////////
	// audio cache
	private synchronized native int audioWrite(int index, String path,
			short[] data);

	public int writeAudio(int index, String path, short[] data) {
		return audioWrite(index, path, data);
	}

	public synchronized native byte[] audioRead(String path);

	public synchronized native int audioDelete(int index, String path);

	// //////////////////////////////////////////////////////////////////////////
	// video cache
	public String videoPath;

	public String startVideo(Context context, int width, int height) {
		// While a video is open, repeated calls return the same path and do not call encoder.begin
		// again.
		if (videoPath != null)
			return videoPath;

		if (currentSegments == null)
			currentSegments = new ArrayList<VideoFrame>();

		videoPath = context.getCacheDir().getAbsolutePath() + "/"
				+ SystemClock.uptimeMillis() + ".mp4";
		encoder.begin(videoPath, width, height);
		return videoPath;
	}

	public boolean addFrame(byte[] data, int offset) {
		encoder.addVideoFrame(data, offset);
		return true;
	}

	public boolean finishVideo() {
		encoder.end();

		// Each finished video becomes one group; a take stopped before its first frame has none.
		if (currentSegments != null)
			segmentGroups.add(currentSegments);
		currentSegments = null;
		videoPath = null;

		return true;
	}

	public int writeData(String path, byte[] data) {
		return encoder.decodeVideoFrame(path, data);
	}

	// //////////////////////////////////////////////////////////////////////////
	// segments
	private List<ArrayList<VideoFrame>> segmentGroups;
	private ArrayList<VideoFrame> currentSegments;

	public void addSegment(VideoFrame segment) {
		// currentSegments is null until startVideo runs, and again after finishVideo or
		// clearCache, so a call outside that window throws NullPointerException.
		currentSegments.add(segment);
	}

	public VideoFrame getLastSegment() {
		// Only the most recent group is checked. The method returns null when there are no groups
		// or that group holds no frames, and it does not search earlier groups.
		int groupIdx = segmentGroups.size() - 1;
		if (groupIdx < 0)
			return null;

		ArrayList<VideoFrame> lastGroup = segmentGroups.get(groupIdx);
		int segmentIdx = lastGroup.size() - 1;
		if (segmentIdx < 0)
			return null;
		return lastGroup.get(segmentIdx);
	}

	public ArrayList<VideoFrame> getGroup(int index) {
		if (index < 0 || index >= segmentGroups.size())
			return null;
		return segmentGroups.get(index);
	}

	public int getGroupCount() {
		return segmentGroups.size();
	}

	public int getSegmentCount() {
		int count = 0;
		for (ArrayList<VideoFrame> list : segmentGroups) {
			for (VideoFrame frame : list) {
				count++;
			}
		}
		return count;
	}

	// //////////////////////////////////////////////////////////////////////////
	// operations
	public void flushEncoder() {
		encoder.seekToFirstFrame();
	}

	public void clearCache(Context context) {
		flushEncoder();

		if (currentSegments != null) {
			currentSegments.clear();
			currentSegments = null;
		}
		videoPath = null;

		// group
		int count = segmentGroups.size();
		for (int i = 0; i < count; i++) {
			// Removing index 0 count times empties the outer list from front to back and clears
			// each inner list, so a list a caller got from getGroup is empty afterwards.
			ArrayList<VideoFrame> segments = segmentGroups.remove(0);
			if (segments != null)
				segments.clear();
		}
		segmentGroups.clear();
		videoPath = null;

		// delete cached .mp4 files
		String root = context.getCacheDir().getAbsolutePath();
		File cacheDir = new File(root);
		if (cacheDir == null || !cacheDir.exists())
			return;

		File[] fileList = cacheDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// Every .mp4 file in the cache directory is deleted, not only the files this
				// instance created.
				return filename.endsWith(".mp4");
			}
		});

		if (fileList != null) {
			for (File f : fileList)
				f.delete();
		}
	}

}
