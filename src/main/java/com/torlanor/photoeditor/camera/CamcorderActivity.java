/*
 * Records a clip from the camera preview in stretches that can be paused and resumed, then hands
 * it to VideoActivity for editing. onCaptureRequested moves recordState between stand-by,
 * recording and paused. While recording, a Timer ticking every 30 ms advances recordedTime,
 * onPreviewFrame queues at most one VideoFrame per new recordedTime value, and a worker thread
 * started for each stretch commits queued frames and ends the recording at maxDuration.
 * recordState, recordedTime and frameQueue are shared across these threads. For a video-capture
 * intent the clip length comes from the caller's size limit, and the edited video's URI is
 * returned to the caller.
 */
package com.torlanor.photoeditor.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torlanor.photoeditor.editor.VideoActivity;
import com.melnetor.util.LogUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.StorageUtil;
import com.melnetor.util.StreamUtil;
import com.melnetor.util.ToastUtil;
import com.camera360.selfieplus.R;
import com.cydelor.audio.AudioRecorder;
import com.cydelor.audio.DataCache;
import com.cydelor.video.VideoFrame;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CamcorderActivity extends CameraActivity implements View.OnClickListener {
    private ImageView discardButton;
    private ImageView confirmButton;
    private PreviewBottomProgressView progressView;
    /**
     * Volatile because it is written on the UI thread and read by the worker loop and
     * onPreviewFrame. It goes from STAND_BY to RECORDING, between RECORDING and PAUSED, and back
     * to STAND_BY on stop.
     */
    private volatile int recordState = RECORD_STATE_STAND_BY;
    private static final int RECORD_STATE_STAND_BY = 0;
    private static final int RECORD_STATE_RECORDING = 1;
    private static final int RECORD_STATE_PAUSED = 2;

    private AudioRecorder audioRecorder = null;
    /**
     * Number of frames the worker has committed; it is passed to the editor as frame_count and
     * zeroed only by discardRecording.
     */
    private int frameCount = 0;
    /**
     * Recording cap in ms. onLayoutReady replaces it for capture intents, and reaching it ends the
     * recording and opens the editor.
     */
    private int maxDuration = 10 * 1000; // ms
    /**
     * Recorded length after which the worker enables the discard and confirm buttons.
     */
    private int minDuration = 3 * 1000; // ms
    private File cacheDir = null;
    private boolean fromVideoIntent = false;

    private TimerTask progressTask;
    private Timer timer;
    /**
     * tickDelta, pauseOffset and recordedTime are updated together by onProgressTick, which keeps
     * paused time out of recordedTime.
     */
    private int tickDelta;
    private long startTime = 0;
    private int pauseOffset;
    private int extraOffset;
    private int recordedTime;
    /**
     * Starts at -1 so that the first frame, at recordedTime 0, is still queued.
     */
    private int lastRecordedTime = -1;

    /**
     * Count of frames queued by onPreviewFrame; it is used only for logging and reset on discard.
     */
    int offeredFrames = 0;
    Thread recordThread = null;
    /**
     * Synchronized because onPreviewFrame adds frames, the worker removes them, and pause and stop
     * clear the list from the UI thread.
     */
    private List<VideoFrame> frameQueue = Collections.synchronizedList(new ArrayList<VideoFrame>());


    /**
     * Runs on its own thread per recording stretch and drains frameQueue, which the preview
     * callback fills on another thread.
     */
    Runnable recordRunnable = new Runnable() {

        @Override
        public void run() {
            // Keeps draining queued frames after a pause or stop, and only exits once the state
            // has left RECORDING and the queue is empty. An empty queue while recording is a busy
            // spin, not a wait. The check and the remove hold the queue's lock, so a pause's
            // clear cannot empty the queue between them.
            while(recordState == RECORD_STATE_RECORDING || !frameQueue.isEmpty()) {
                VideoFrame vf;
                synchronized (frameQueue) {
                    if (frameQueue.isEmpty()) {
                        continue;
                    }
                    vf = frameQueue.remove(0);
                }
                if ( vf == null ){
                    Log.d("dropFrame", "onPreviewFrame dropFrame");
                    continue;
                }
                vf.commit();
                LogUtil.log("xuan","Record frame " + frameCount + " ts " + vf.duration);
                frameCount++;
                // recordedTime is read after each commit. Once it reaches maxDuration the loop
                // ends, and stopping plus opening the editor are posted to the UI thread because
                // both touch views.
                if (recordedTime >= maxDuration) {
                    Log.d("xuan","Record frame gotoVideoEditor list.size=" + frameQueue.size());
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            stopRecording();
                            openVideoEditor();
                        }
                    });
                    break;
                }
                // Posted again for every frame committed past minDuration. In normal mode this is
                // what first enables confirm, since onLayoutReady leaves it disabled.
                if (recordedTime >= minDuration) {
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            discardButton.setEnabled(true);
                            confirmButton.setEnabled(true);
                        }
                    });
                }
            }

        }
    };

    @Override
    protected void onLayoutReady() {

        // Hides the photo-only controls and wires the discard and confirm buttons. Confirm starts
        // disabled and is enabled once enough has been recorded, or, for a capture intent, as soon
        // as recording starts.
        previewPanel.bottomLeftLayout.findViewById(R.id.ctphoto_rl).setVisibility(View.GONE);
        previewPanel.bottomRightLayout.findViewById(R.id.collage_rl).setVisibility(View.GONE);
        previewPanel.flashButton.setVisibility(View.GONE);
        previewPanel.effectLayout.setVisibility(View.GONE);
        discardButton = (ImageView) previewPanel.rootView
                .findViewById(R.id.video_btn_cancel);
        discardButton.setOnClickListener(this);
        discardButton.setVisibility(View.VISIBLE);
        discardButton.setEnabled(true);
        confirmButton = (ImageView) previewPanel.rootView
                .findViewById(R.id.video_btn_right);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        confirmButton.setVisibility(View.VISIBLE);
        previewPanel.takePicButton.setImageResource(R.drawable.video_btn_pasue);
        previewPanel.captureOverlay.setVisibility(View.GONE);

        progressView = (PreviewBottomProgressView) previewPanel.rootView.findViewById(R.id.video_progress_bar);
        progressView.setVisibility(View.VISIBLE);

        fromVideoIntent = MediaStore.ACTION_VIDEO_CAPTURE.equals(getIntent().getAction());

        if ( fromVideoIntent ) {
            long requestedSizeLimit = 0;
            requestedSizeLimit = getIntent().getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0);
            // One second of clip per 100,000 bytes of the size limit, minus one second. A limit of
            // 1,000,000 bytes gives 1000, then 10, so the cap is 9000 ms. A limit below 200,000
            // bytes, including a missing extra read as 0, keeps the 1000 ms floor.
            int maxDuration = (int)(requestedSizeLimit/1000) / 100;
            this.maxDuration = 1000;  // at least 1s
            if ( maxDuration > 1 ) {
                this.maxDuration = (maxDuration - 1) * 1000;
            }
            Log.e("xuan", "requestedSizeLimit:" + requestedSizeLimit + "," + this.maxDuration);
            // setDivider(true) hides the minimum-length marker on the bar in capture-intent mode.
            progressView.setDivider(fromVideoIntent);
        }
        // This is the field, because the local maxDuration is scoped to the if block.
        progressView.setMax(maxDuration);
    }

    @Override
    protected boolean shouldOpenCamera() {
        // Below API 23 the recorder is created here; from API 23 on, startRecording creates it on
        // first use.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            audioRecorder = new AudioRecorder("/sdcard/default_audio.pcm");
            // 测试音频传感器是否可用
            audioRecorder.startRecording();
            audioRecorder.stopRecording();
        }
        return PermissionUtil.hasCameraPermission(this);
    }

    @Override
    protected int getMaxPreviewHeight(){
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // The shorter screen side, capped at 480, or at 240 for a capture intent. A 1080x1920
        // screen gives 480, or 240 for an intent.
        int previewSize = Math.min(screenSize.x , screenSize.y);
        int max = 480;
        if ( this.fromVideoIntent ) {
            max = 240;
        }
        return previewSize <= max?previewSize:max;
    }

    @Override
    protected void onCameraSwitched() {
        // Switching cameras mid-stretch pauses; pauseRecording ignores the call unless recording.
        pauseRecording();
    }

    @Override
    public void onPreviewFrame(byte[] yuv, Camera camera) {
        if (recordState==RECORD_STATE_RECORDING) {
            // recordedTime advances only on a timer tick, so at most one frame is queued per tick
            // and preview frames in between are skipped. Each frame carries the current filter
            // settings and recordedTime as its duration.
            if ( recordedTime != lastRecordedTime ) {
                VideoFrame vf = new VideoFrame(this)
                                        .setBeauty(filterView.getBeauty())
                                        .setSize(filterView.getImageWidth(), filterView.getImageHeight())
                                        .setBlur(filterView.getBlur())
                                        .setFilter(filterView.getFilter())
                                        .setStrength(filterView.getStrength())
                                        .setBrightness(filterView.getBrightness())
                                        .setDuration(recordedTime)
                                        .setVignette(filterView.getVignette())
                                        .setRotation(filterView.getImageRotation())
                                        .writeFrame(filterView.getFrameBytes())
                                        .setIndex(frameCount)
                                        .setAudioData(yuv);
                frameQueue.add(vf);
                offeredFrames++;
                lastRecordedTime = recordedTime;
                Log.d("xuan", "offer frame countAdd=" + offeredFrames);
            }
        }
        // The superclass still receives every preview frame, whether recording or not.
        super.onPreviewFrame(yuv, camera);
    }

    /**
     * Nulls both fields so the next startProgressTimer builds a new Timer and TimerTask, since
     * neither can be scheduled again after cancel.
     */
    private void stopProgressTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.progressTask != null) {
            this.progressTask.cancel();
            this.progressTask = null;
        }
    }

    private synchronized void onProgressTick() {
        // pauseOffset holds how much of the time since startTime is already in recordedTime, so
        // each tick adds only the new part. With startTime at 0, ticks at 30 and 61 ms give deltas
        // of 30 and 31 and a recordedTime of 61. Pause and stop reset pauseOffset to 0 and resume
        // resets startTime, so paused time is never counted.
        tickDelta = (int) (System.currentTimeMillis() - startTime) - pauseOffset;
        recordedTime = recordedTime + tickDelta;
        pauseOffset = pauseOffset + tickDelta;
        Log.e("xu","timeStamp:"+tickDelta+","+pauseOffset+","+recordedTime);
        // The tick runs on the Timer's thread, so the bar update is posted through messageHandler
        // instead of being made here.
        messageHandler.post(new Runnable() {
            public void run() {
                progressView.setProgress(recordedTime);
            }
        });

        // Stops further ticks once the cap is reached; the worker loop sees the same value and
        // ends the recording.
        if (recordedTime >= maxDuration ) {
            timer.cancel();
            progressTask.cancel();

        }
    }

    /**
     * Reuses an existing timer and task if present. stopProgressTimer must have nulled them
     * first, otherwise scheduling an already scheduled task throws.
     */
    private void startProgressTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
        }

        if (this.progressTask == null) {
            this.progressTask = new TimerTask() {
                @Override
                public void run() {
                    onProgressTick();
                }
            };
        }

        // Delay 0 and a 30 ms period, so the first tick comes at once.
        this.timer.schedule(progressTask, 0, 30);
    }

    @Override
    protected void onResume() {
        previewPanel.takePicButton.setImageResource(R.drawable.video_btn_pasue);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the screen mid-stretch pauses rather than stops, so recordedTime and committed
        // frames survive and recording can resume on return.
        if (recordState == RECORD_STATE_RECORDING){
            pauseRecording();
        }
        super.onPause();
    }

	@Override
	public void onCaptureRequested() {
        // The capture button drives the whole cycle: stand-by starts, recording pauses, paused
        // resumes. Nothing happens when the SD card path is unavailable.
        if (!StorageUtil.isAvailable(MediaStoreUtil.SD_CARD_PATH)) {
            ToastUtil.showResource(this, R.string.text_no_sdcard);
        } else {
            switch (recordState){
                case RECORD_STATE_STAND_BY:
                    startRecording();break;
                case RECORD_STATE_RECORDING:
                    pauseRecording();break;
                case RECORD_STATE_PAUSED:
                    resumeRecording();break;
            }
        }
	}

    private void startRecording(){
        // A start after the cap has been reached, such as a press after the worker already opened
        // the editor, just reopens the editor with the existing frames.
        if (recordedTime >= maxDuration) {
            openVideoEditor();
            return;
        } else {
            if(recordState == RECORD_STATE_RECORDING){
                return;
            }
            recordState = RECORD_STATE_RECORDING;
            // The worker's loop needs recordState already RECORDING, which is why the state is set
            // before the thread starts.
            recordThread = new Thread(this.recordRunnable);
            recordThread.start();
            if (audioRecorder == null) {
                audioRecorder = new AudioRecorder("/sdcard/default_audio.pcm");
            }
            if (cacheDir == null) {
                cacheDir = this.getCacheDir();
            }
            audioRecorder.startRecording();

            discardButton.setEnabled(true);
            previewPanel.takePicButton.setImageResource(R.drawable.video_btn_continue);

            // startTime is taken just before the timer starts, so the first tick measures from
            // here.
            startTime = System.currentTimeMillis();
            startProgressTimer();
            // A capture intent may confirm at any length; otherwise confirm waits for minDuration.
            if (fromVideoIntent) {
                confirmButton.setEnabled(true);
            }
        }
    }

    private void stopRecording(){
        if (recordState == RECORD_STATE_STAND_BY){
            return;
        }
        // recordedTime and frameCount are kept so openVideoEditor can pass them on; the clear at
        // the end drops frames not yet committed.
        recordState = RECORD_STATE_STAND_BY;
        LogUtil.start("zhlzhl.stop()");
        audioRecorder.stopRecording();
        pauseOffset = 0;
        stopProgressTimer();
        LogUtil.end("zhlzhl.stop()");
        DataCache.getInstance().finishVideo();
        frameQueue.clear();
    }

	private void pauseRecording() {
        if (recordState != RECORD_STATE_RECORDING) {
            return;
        }
        recordState = RECORD_STATE_PAUSED;
        audioRecorder.pauseRecording();
        // Frames queued but not yet committed are dropped, which makes the worker's loop condition
        // false so that thread ends; resume starts a new one.
        frameQueue.clear();
        previewPanel.takePicButton.setImageResource(R.drawable.video_btn_pasue);
        pauseOffset = 0;
        stopProgressTimer();
	}

	private void resumeRecording() {
        if (recordState != RECORD_STATE_PAUSED){
            return;
        }
        recordState = RECORD_STATE_RECORDING;

        // A fresh startTime, with pauseOffset already 0 from the pause, makes the first tick count
        // only time since resuming.
        startTime = System.currentTimeMillis();

        recordThread = new Thread(this.recordRunnable);
        recordThread.start();
        audioRecorder.resumeRecording();

        startProgressTimer();
        previewPanel.takePicButton.setImageResource(R.drawable.video_btn_continue);
    }


    private void openVideoEditor() {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("frame_count", frameCount);
        intent.putExtra("call_video_interface", fromVideoIntent);
        intent.putExtra("max_record_time", recordedTime);
        // Request code 1; onActivityResult does not check it and reacts to any RESULT_OK.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_btn_cancel:
                discardRecording();
                break;
            case R.id.video_btn_right:
                // Confirm ends the recording with stopRecording rather than pausing, then opens
                // the editor with the counters that are left.
                stopRecording();
                openVideoEditor();
                previewPanel.takePicButton.setImageResource(R.drawable.video_btn_pasue);
                break;
        }
    }

    private void discardRecording() {
        // All four are zero only before the first recording since the last reset. So cancel or
        // back on an untouched screen closes it, while after a recording the first press resets
        // everything and a second press closes.
        if (startTime == 0 && frameCount == 0 && tickDelta == 0 && pauseOffset == 0) {
            finish();
        } else {
            offeredFrames=0;
            stopRecording();
            startTime = 0;
            tickDelta = 0;
            pauseOffset = 0;
            recordedTime = 0;
            extraOffset = 0;
            frameCount = 0;
            lastRecordedTime = -1;
            progressView.setProgress(0);
            confirmButton.setEnabled(false);
            previewPanel.takePicButton.setImageResource(R.drawable.video_btn_pasue);
            // Deletes the audio written so far and clears the DataCache cache, then zeroes
            // writeResult so onDestroy does not delete it again.
            DataCache.getInstance().audioDelete(audioRecorder.writeResult, audioRecorder.outputName);
            audioRecorder.writeResult = 0;
            DataCache.getInstance().clearCache(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first tries to hide giftBoxAds. Only when that returns false does it discard or
        // close, as discardRecording decides.
        if(!this.giftBoxAds.hide()){
            discardRecording();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( resultCode == Activity.RESULT_OK ) {
            // A successful edit resets this screen. A normal launch stays open for a new clip,
            // while a capture intent answers the caller and finishes.
            discardRecording();
            if ( this.fromVideoIntent ) {
                // Any exception, such as a null data intent, is only printed, which leaves no
                // result set and the activity open.
                try {
                    Intent ret = new Intent();
                    // Hands the editor's URI to the caller and, if the caller gave EXTRA_OUTPUT
                    // outside this app's own data folder, also copies the file there; a failed
                    // copy answers RESULT_CANCELED.
                    Uri uri = data.getData();
                    ret.setData(uri);
                    Log.e("xu", "video path:" + data.getData().getPath());
                    uri = null;
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        uri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                    }
                    if (uri != null && !isPrivateFile(uri) && !copyVideo(uri, data.getData())){
                        resultCode = Activity.RESULT_CANCELED;
                    }
                    setResult(resultCode, ret);
                    finish();
                } catch (Exception ioe) {
                    // log the error
                    ioe.printStackTrace();
                }
            }
        }
    }

    /** Returns whether the whole video reached destUri. */
    private boolean copyVideo(Uri destUri, Uri sourceUri){
        // get the resource stream
        ContentResolver resolver = this.getContentResolver();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(sourceUri);
            out = resolver.openOutputStream(destUri);

            // Copies in 512-byte chunks until read reports end of stream (-1) or returns 0.
            byte[] buffer = new byte[512];
            do {
                int numBytesRead = in.read(buffer);
                if (numBytesRead <= 0) {
                    break;
                }
                out.write(buffer, 0, numBytesRead);
            } while (true);
            // Closing inside the try means a failure while flushing the output returns false; the
            // quiet closes in finally cover the error paths.
            out.close();
            return true;
        } catch (Exception ioe) {
            // copy failed; the streams are closed below
            return false;
        } finally {
            StreamUtil.closeQuietly(in);
            StreamUtil.closeQuietly(out);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // For request code 2, granting starts the camera on a new CameraOpenThread, and
            // denying shows a toast and closes the screen.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraOpenThread = new CameraActivity.CameraOpenThread();
                    cameraOpenThread.start();
                } else {
                    Toast.makeText(this.getApplicationContext(),getString(R.string.request_for_camcorder_permission_denied),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void finish() {
        // Frees the progress bar's thumb bitmap; once it is null, onDraw stops drawing the thumb.
        progressView.recycleBitmap();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Deletes any audio a discard did not already remove. Any exception here, including a
            // null audioRecorder when none was ever created, is ignored so super.onDestroy still
            // runs.
            if ( audioRecorder.writeResult != 0 ) {
                DataCache.getInstance().audioDelete(audioRecorder.writeResult, audioRecorder.outputName);
                audioRecorder.writeResult = 0;
            }
            DataCache.getInstance().clearCache(getApplicationContext());
        } catch (Exception e) {

        } finally {
            super.onDestroy();
        }

    }

}
