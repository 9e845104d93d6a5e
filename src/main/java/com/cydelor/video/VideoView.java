/*
 * Previews and exports the frames held in the DataCache singleton. prepare sizes the NV21 buffers
 * from the last segment; loadAudio starts a background render loop and loads audio into an
 * AudioPlayer; updateSurfaceLayout stops that loop and releases the player. The loop fills
 * frameBuffer with each frame, waits until the frame's timestamp, applies the view's own effect
 * overrides and hands a copy to the surface. exportVideo queues a similar pass on the surface's
 * queue, waits on saveLock until it ends, then adds audio and reports progress. Both paths share
 * frameBuffer, startTime, needTimeReset, paused and muted.
 */
package com.cydelor.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterRenderer;
import com.melnetor.filter.FilterView;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.StreamUtil;
import com.cydelor.audio.AudioPlayer;
import com.cydelor.audio.DataCache;
import com.cydelor.mpeg.MpegEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VideoView extends FilterView {
    /**
     * Guards the exported flag handed between exportVideo's caller and the queued export task.
     */
    private Object saveLock = new Object();
    private Context context = null;
	private File file = null;
	private int groupIndex = 0;
	private int frameIndex = 0;
	
	private Thread renderThread = null;
	/**
	 * Volatile because the render thread reads it while updateSurfaceLayout clears it from another
	 * thread.
	 */
	private volatile boolean rendering = false;
	
	private long startTime = 0;
	/**
	 * Stays -1, as do the sizes below, until prepare finds a segment.
	 */
	private int duration = -1;
	private int videoWidth = -1;
	private int videoHeight = -1;

    private Filter filter = null;
    /**
     * A value of -1 means the view has not set it, so applyFilterSettings leaves each frame's own
     * setting alone.
     */
    private float vignette = -1f;
    private float blur = -1f;
    private float brightness = -1f;
    private float beauty = -1f;

	private boolean muted = false;
	private AudioPlayer audioPlayer = new AudioPlayer();
	/**
	 * Set when audio must be restarted; the next shown frame consumes it by playing and seeking to
	 * that frame's time.
	 */
	private boolean needTimeReset = false;
	
	private DataCache dataCache = DataCache.getInstance();
	private byte[] frameBuffer = null;
	/**
	 * Two buffers alternate so the surface keeps one copy while frameBuffer is refilled for the
	 * next frame.
	 */
	private byte[][] frameBuffers = null;

	/**
	 * 16 reads audio through DataCache.audioRead, 48 opens it from the app's assets; other values
	 * load nothing.
	 */
	public int audioType = 16;
	public String audioPath = "/sdcard/default_audio.pcm";

	private int bufferIndex = 0;
	private boolean paused = false;

    public interface SaveProgressListener{
		void onProgress(int progress);
	}
	private int saveProgress = 0;
	private SaveProgressListener progressListener = null;
    private boolean addWater;
    /**
     * Watermark images chosen by frame position within a group during export.
     */
    private int[] waterResIds = {R.drawable.water_video_01,R.drawable.water_video_02
            ,R.drawable.water_video_03,R.drawable.water_video_04
            ,R.drawable.water_video_05,R.drawable.water_video_06
            ,R.drawable.water_video_07,R.drawable.water_video_08
            ,R.drawable.water_video_09,R.drawable.water_video_10
            ,R.drawable.water_video_11,R.drawable.water_video_12
            ,R.drawable.water_video_13,R.drawable.water_video_14
            ,R.drawable.water_video_15,R.drawable.water_video_16
            ,R.drawable.water_video_17,R.drawable.water_video_18};
    /**
     * Share of progress kept for the audio pass: 5 when sound is exported, 0 when muted.
     */
    private int progressOffset;
    /**
     * Decoded lazily during export and freed by releaseWaterBitmaps.
     */
    private Bitmap[] waterBitmaps = new Bitmap[waterResIds.length];

    public VideoView(Context context) {
        super(context);
        this.context = context;
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
	}

    /**
     * Returns false and leaves sizes at -1 when the cache holds no segment.
     */
    public boolean prepare(File file, int audioType) {
        boolean result = false;

        VideoFrame frame = dataCache.getLastSegment();
        if (frame != null) {
            this.duration = frame.duration;
            if (frame.rotation % 180 == 0) {
                videoWidth = frame.width;
                videoHeight = frame.height;
            } else {
                videoWidth = frame.height;
                videoHeight = frame.width;
            }

            // NV21 frames: width * height * 3 / 2 bytes
            frameBuffers = new byte[][]{new byte[videoHeight * videoWidth * 3 / 2]
                    , new byte[videoHeight * videoWidth * 3 / 2]};
            frameBuffer = new byte[videoHeight * videoWidth * 3 / 2];

            result = true;
        }

        return result;
    }

	public void loadAudio(int audioType, String audioPath) {
		this.audioType = audioType;
		this.audioPath = audioPath;

		// The loop starts before audio loads; needTimeReset, set below, makes it start the player
		// once data is ready.
		rendering = true;
		renderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				renderLoop();
			}
		});
		renderThread.start();
		byte[] audioData = null;
		switch (audioType) {
		case 16:
            audioData = dataCache.audioRead(audioPath);
			break;
		case 48:

            InputStream is = null;
            try {
                is = context.getAssets().open(audioPath);
                // The array is sized from available() and filled by a single read.
                int size = is.available();
                audioData = new byte[size];
                is.read(audioData, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtil.closeQuietly(is);
            }
            break;
		}
		
		// With no data the player is neither given data nor prepared, and the loop runs silently.
		if (audioData != null) {
			audioPlayer.setData(audioData);
			audioPlayer.prepare();
			needTimeReset = true;
		}
	}
	
	/**
	 * Stops playback and the loop, then rewinds so the next run starts at the first frame.
	 */
	public void initSurface() {
		updateSurfaceLayout();
		groupIndex = 0;
		frameIndex = 0;
	}

	public void updateSurfaceLayout() {
		// Clearing rendering ends the loop at its next check; join waits for it so the player is
		// not released while the loop still uses it. loadAudio must have started renderThread,
		// which is otherwise null.
		rendering = false;
		try {
			renderThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioPlayer.stop();
		audioPlayer.release();
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
		// Muting pauses at once; unmuting sets needTimeReset so the loop resumes playback seeked
		// to the next frame's time.
		if (this.muted) {
			audioPlayer.pause();
		} else {
			needTimeReset = true;
		}
	}

	public boolean isMuted() {
		return muted;
	}

    @Override
    public void setFilter(Filter filter) {
        // Kept here, like the other overrides below, so applyFilterSettings can copy view settings
        // into each frame in preview and export.
        this.filter = filter;
        super.setFilter(filter);
    }

    @Override
    public void setFilter(Filter filter, int textureIndex) {
        this.filter = filter;
        super.setFilter(filter, textureIndex);
    }

    @Override
    public void setVignette(float vignetteStrength) {
        this.vignette = vignetteStrength;
        super.setVignette(vignetteStrength);
    }

    @Override
    public void setBlur(float blurStrength) {
        this.blur = blurStrength;
        super.setBlur(blurStrength);
    }

    @Override
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        super.setBrightness(brightness);
    }

    @Override
    public float getBrightness() {
        // The view's own value wins once set, since the field starts at -1.
        return brightness < 0f ? super.getBrightness() : brightness;
    }

    @Override
    public void setBeauty(float beauty) {
        this.beauty = beauty;
        super.setBeauty(beauty);
    }

	
	public int getDuration() {
		return duration;
	}
	
	public int getVideoWidth() {
		return videoWidth;
	}
	
	public int getVideoHeight() {
		return videoHeight;
	}
	
	public void resetPosition() {
		groupIndex = 0;
		frameIndex = 0;
		dataCache.flushEncoder();
	}
	
	/**
	 * Plays cached groups in a loop until rendering is cleared, or ends when no take is cached. A
	 * frame's duration is its time in ms from the start of the recording, not its length, so each
	 * frame waits until that time has passed since startTime.
	 */
	private void renderLoop() {
		while (rendering) {
			ArrayList<VideoFrame> videoFrames = dataCache.getGroup(groupIndex);
			if (videoFrames != null) {
				VideoFrame videoFrame = videoFrames.get(frameIndex);
				if (videoFrame != null) {
					// The first frame of the first group restarts the clock and the audio, so
					// each loop starts in sync, even when that frame cannot be read.
					if (groupIndex == 0 && frameIndex == 0) {
						startTime = System.currentTimeMillis();
						needTimeReset = true;
					}
					if (videoFrame.writeFrame(frameBuffer).writeResult == 0) {
						// A frame stamped 1000 ms with 950 ms elapsed sleeps 50 ms; a late frame
						// shows at once.
						int delay = videoFrame.duration - (int)(System.currentTimeMillis() - startTime);
						if (delay > 0) {
							try {
								Thread.sleep(delay);
							} catch (InterruptedException e) { }
						}
						
						if (needTimeReset) {
							if (!muted) {
								// When muted the player is not started, but it is still seeked so
								// unmuting stays in sync.
								audioPlayer.play();
							}
							audioPlayer.seekTo(videoFrame.duration);
							// Re-anchors the clock to the audio: for a frame at 2000 ms startTime
							// becomes now minus 2000, so later delays follow the audio position.
							startTime = System.currentTimeMillis() - videoFrame.duration;
							needTimeReset = false;
						}
						
                        applyFilterSettings(videoFrame);
						
						surface.setBeauty(videoFrame.beauty);
						surface.setFilter(videoFrame.filter, 0);
                        surface.setRotation(videoFrame.rotation, videoFrame.mirrored);
                        surface.setStrength(videoFrame.strength);
                        surface.setBrightness(videoFrame.brightness);
                        surface.setBlur(videoFrame.blur);
                        surface.setVignette(videoFrame.vignette);
						
						// The surface gets a copy, so the next writeFrame into frameBuffer cannot
						// change the image it holds.
						System.arraycopy(frameBuffer, 0, frameBuffers[bufferIndex], 0, frameBuffer.length);
						setImage(frameBuffers[bufferIndex], videoFrame.width, videoFrame.height);
						
						// Cycles 0, 1, 0 over the two buffers.
						bufferIndex = (bufferIndex + 1) % frameBuffers.length;
					}
				}
				// A frame that cannot be read is passed over like a shown one.
				frameIndex++;
				if (frameIndex >= videoFrames.size()) {
					frameIndex = 0;
					groupIndex++;
					// Wrapping to group 0 after the last group makes preview loop, and that first
					// frame restarts the clock.
					groupIndex %= dataCache.getGroupCount();
				}
			} else {
				// No take is cached, so there is nothing to play.
				break;
			}
		}
	}

    private void applyFilterSettings(VideoFrame videoFrame) {
        // Beauty wins at any value from 0 up, so setting 0 on the view clears a frame's beauty;
        // brightness, vignette and blur only win when above 0, so setting them to 0 leaves the
        // frame's value.
        if (beauty > -0.01f) {
            // This changes the cached frame itself, so the override stays on it after preview.
            videoFrame.beauty = beauty;
        }
        if (filter != null) {
            videoFrame.filter = filter;
        }
        if (brightness > 0f) {
            videoFrame.brightness = brightness;
        }
        if (vignette > 0f) {
            videoFrame.vignette = vignette;
        }
        if (blur > 0f) {
            videoFrame.blur = blur;
        }
    }

	public void setSaveProgressListener(SaveProgressListener listener) {
		this.progressListener = listener;
	}
	public boolean isPaused()
	{
		return paused;
	}
	@Override
	public void pause() {
		paused = true;
		super.pause();
	}
	@Override
	public void resume() {
		paused = false;
		super.resume();
	}

    public void setAddWater(boolean add) {
        addWater = add;
    }
    public void releaseWaterBitmaps() {
        for (int i = 0; i < waterResIds.length; i++) {
            if (waterBitmaps != null && waterBitmaps[i] != null && !waterBitmaps[i].isRecycled()) {
                waterBitmaps[i].recycle();
                waterBitmaps[i] = null;
            }
        }
        // With the array gone, export with addWater set skips renderFrame and encodes frames as
        // written.
        waterBitmaps = null;
    }

    public boolean exportVideo(final String path) {
        boolean result = false;

        saveProgress = 0;
        final MpegEncoder encoder = new MpegEncoder();
        final boolean[] exported = {false};
        synchronized (saveLock) { // held until wait() so that the GL thread's notify cannot come first
        surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                Matrix matrix = new Matrix();
                FilterRenderer filterRenderer = new FilterRenderer();
                // Segment count is the progress denominator, one step per exported frame.
                int count = dataCache.getSegmentCount();
                dataCache.flushEncoder();
                // This frameIndex shadows the field, so export does not move the preview position.
                int groupPos = 0, framePos = 0, frameIndex = 0;
                // Setting paused stops the export early; progress then stays below 100 and the
                // result is false. So does an empty cache or a frame that cannot be read.
                while (!paused) {
                    ArrayList<VideoFrame> videoFrames = dataCache.getGroup(groupPos);
                    if (videoFrames == null) {
                        break;
                    }
                    VideoFrame videoFrame = videoFrames.get(framePos);
                    if (videoFrame != null) {
                        if (videoFrame.writeFrame(frameBuffer).writeResult == 0) {
                            if (groupPos == 0 && framePos == 0) {
                                // Export is paced by the same clock as preview, so it takes about
                                // as long as the recording.
                                startTime = System.currentTimeMillis();
                                if (!muted) {
                                    needTimeReset = true;
                                }
                            }

                            int delay = videoFrame.duration - (int) (System.currentTimeMillis() - startTime);
                            if (delay > 0) {
                                try {
                                    Thread.sleep(delay);
                                } catch (InterruptedException e) {
                                }
                            }

                            // Plays sound during export even when needTimeReset was set earlier by
                            // preview or by unmuting.
                            if (needTimeReset) {
                                audioPlayer.play();
                                audioPlayer.seekTo(videoFrame.duration);
                                needTimeReset = false;
                            }

                            if (addWater) {
                                // one watermark image per frame; frames past the last image reuse it
                                if (framePos < waterResIds.length) {
                                    if (waterBitmaps != null && waterBitmaps[framePos] == null) {
                                        waterBitmaps[framePos] = BitmapFactory.decodeResource(getResources(), waterResIds[framePos]);
                                    }
                                    if (waterBitmaps != null && waterBitmaps[framePos] != null) {
                                        renderFrame(videoFrame, filterRenderer, matrix, waterBitmaps[framePos]);
                                    }
                                } else {
                                    if (waterBitmaps != null && waterBitmaps[waterResIds.length - 1] == null) {
                                        waterBitmaps[waterResIds.length - 1] = BitmapFactory.decodeResource(getResources(), waterResIds[waterResIds.length - 1]);
                                    }
                                    if (waterBitmaps != null && waterBitmaps[waterResIds.length - 1] != null) {
                                        renderFrame(videoFrame, filterRenderer, matrix, waterBitmaps[waterResIds.length - 1]);
                                    }
                                }
                            } else {
                                renderFrame(videoFrame, filterRenderer, matrix, null);
                            }
                            if (framePos == 0 && groupPos == 0) {
                                // The encoder starts only on the first readable frame of the first
                                // group; if that frame fails, the loop ends first.
                                encoder.begin(path, videoWidth, videoHeight);
                            }

                            if (frameBuffer != null) {
                                // frameBuffer now holds the rendered frame, because renderFrame
                                // reads pixels back into it.
                                encoder.addVideoFrame(frameBuffer, videoFrame.duration);
                            }

                            if (muted) {
                                progressOffset = 0;
                            } else {
                                progressOffset = 5;
                            }
                            frameIndex++;
                            // With sound on and 50 segments, 10 frames give 95 * 10 / 50 = 19, and
                            // all 50 give 95.
                            saveProgress = (100 - progressOffset) * frameIndex / count;
                            if (progressListener != null) {
                                progressListener.onProgress(saveProgress);
                            }

                            framePos++;
                            if (framePos >= videoFrames.size()) {
                                groupPos++;
                                if (groupPos >= dataCache.getGroupCount()) {
                                    // Unlike preview, export stops after the last group instead of
                                    // wrapping.
                                    break;
                                }
                                framePos = 0;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                filterRenderer.release();
                synchronized (saveLock) {
                    // Wakes the caller waiting in exportVideo.
                    exported[0] = true;
                    saveLock.notify();
                }
            }
        });

        try
        {
            synchronized (saveLock) {
                while (!exported[0]) {
                    // The loop guards against waking before the task has set exported.
                    saveLock.wait();
                }
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        }

        // Sound goes in only after every frame did; otherwise the export has failed.
        if (!muted && saveProgress == 100 - progressOffset) {
            byte[] audioData = audioPlayer.getData();
            // Audio goes in 2048-byte chunks; integer division drops any tail, so 5000 bytes add 2
            // chunks and skip 904 bytes.
            int frameSize = 2 * 1024;
            int audioFrameCount = audioData.length / frameSize;
            byte[] audioFrame = new byte[frameSize];
            int i = 0;
            while (i < audioFrameCount && !paused) {
                System.arraycopy(audioData, i * frameSize, audioFrame, 0, frameSize);
                i++;
                encoder.addAudioFrame(audioFrame, frameSize);
                // After the last chunk this is 95 + 5 * n / n = 100.
                saveProgress = (100 - progressOffset) + progressOffset * i / audioFrameCount;
                if (progressListener != null) {
                    progressListener.onProgress(saveProgress);
                }
            }
            // With audio shorter than one chunk, progress is set to 100 directly.
            if (audioFrameCount == 0){
                saveProgress = 100;
                if (progressListener != null) {
                    progressListener.onProgress(saveProgress);
                }
            }

        }
        // Called on every path, including a failed or paused export.
        encoder.end();
        // Pausing during the audio pass leaves progress below 100, so the result is false.
        if (saveProgress == 100) {
            result = true;
        }
        return result;
    }

    private void renderFrame(VideoFrame videoFrame, FilterRenderer filterRenderer, Matrix matrix, Bitmap waterMark) {
        applyFilterSettings(videoFrame);
        // Strength is scaled to 0–100, so 0.4 becomes 40.
        if (videoFrame.beauty > 0.01f) {
            BeautyUtil.beautifyNv21(frameBuffer,videoFrame.width,videoFrame.height,(int)(videoFrame.beauty * 100));
        }
        filterRenderer.setFrameData(frameBuffer, videoFrame.width, videoFrame.height);
        filterRenderer.setFilter(videoFrame.filter, 0);
        filterRenderer.setFilterStrength(videoFrame.strength);
        filterRenderer.setBrightnessLevel(videoFrame.brightness);
        filterRenderer.setBlurStrength(videoFrame.blur);
        filterRenderer.setVignetteStrength(videoFrame.vignette);
        matrix.reset();
        // Rotation is applied first, then a horizontal flip for mirrored frames.
        matrix.postRotate(videoFrame.rotation);
        if (videoFrame.mirrored) {
            matrix.postScale(-1, 1);
        }
        filterRenderer.setDisplayMatrix(matrix);
        if (waterMark != null) {
            filterRenderer.setWatermark(waterMark);
        }
        filterRenderer.render();
        // Reads back at the rotated video size, overwriting the source frame in frameBuffer.
        filterRenderer.readPixelsToNV21(frameBuffer,videoWidth,videoHeight);
    }
}
