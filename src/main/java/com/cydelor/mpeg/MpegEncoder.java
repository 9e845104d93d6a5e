/*
 * Drives a native encoder library through JNI. begin opens a session and keeps its handle, the add
 * methods feed frames into it, and end closes it. decodeVideoFrame and seekToFirstFrame work
 * without the handle. Each native method is synchronized on the instance, so calls on one encoder
 * run one at a time.
 */
package com.cydelor.mpeg;

import com.melnetor.util.StreamUtil;

public class MpegEncoder  {  
	
    /**
     * 0 means no open session, and the add methods check it before any native call.
     */
    private int handle = 0;  
    
    static {
    	System.loadLibrary("ffmpegencoder");
    	System.loadLibrary("ffmpeg-jni");
    }
    
    public void begin(String mp4Name, int videoWidth, int videoHeight) {
    	handle = nativeBegin(mp4Name, videoWidth, videoHeight);    	
    }

    public void addVideoFrame(byte[] frameBytes, int timeStamp) {
    	StreamUtil.ensure(frameBytes != null);
    	StreamUtil.ensure(0 != handle);
    	nativeAddVideoFrame(handle, frameBytes, timeStamp);
    }
    
    public void addAudioFrame(byte[] samples, int sampleLen) {
    	StreamUtil.ensure(samples != null);
    	StreamUtil.ensure(0 != handle);
    	nativeAddAudioFrameBytes(handle, samples, sampleLen);
    }
    
    public void end() {
    	if(0 != handle) {
    		nativeEnd(handle);
    		// Resetting to 0 makes a repeated end call do nothing.
    		handle = 0;
    	}
    }
    
    public int decodeVideoFrame(String videoPath, byte[] frameBytes) {
    	return nativeDecodeVideoFrame(videoPath, frameBytes);
    	
    }
    
    public void seekToFirstFrame() {
    	nativeSeek2VideoFirstFrame();
    }
    
 // JNI Native Method
    private synchronized native int nativeBegin(String mp4Name, int videoWidth, int videoHeight);
    private synchronized native int nativeAddVideoFrame(int handle, byte[] frameBytes, int timeStamp);
    private synchronized native int nativeAddAudioFrameBytes(int handle, byte[] frameBytes, int size);
    private synchronized native int nativeEnd(int handle);
    private synchronized native int nativeDecodeVideoFrame(String videoPath, byte[] frameBytes);
    private synchronized native void nativeSeek2VideoFirstFrame();
 
}
