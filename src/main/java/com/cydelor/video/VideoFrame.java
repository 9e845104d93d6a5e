/*
 * Holds one recorded frame's size, timing, orientation and effect settings, with chainable setters
 * that each return this. commit registers the frame with the shared DataCache: it takes a fresh
 * cacheKey from startVideo, passes any copied audio to the cache, and adds itself as a segment.
 * writeFrame hands a buffer to DataCache.writeData under that key and keeps the status in
 * writeResult. Until commit runs, cacheKey is null.
 */
package com.cydelor.video;

import android.content.Context;

import com.melnetor.filter.Filter;
import com.cydelor.audio.DataCache;

public class VideoFrame {
	private Context context = null;
	public int width = 0;
    public int height = 0;
    public int duration = 0;
    /**
     * VideoView swaps width and height when this is not a multiple of 180, so a 640x480 frame at
     * 90 previews as 480x640.
     */
    public int rotation = 0;
    public boolean mirrored = false;
    public Filter filter = null;
    public float strength = 1f;
    /**
     * VideoView.applyFilterSettings replaces this only with a view brightness above 0.
     */
    public float brightness = .5f;
    public float vignette = 0f;
    public float blur = 0f;
    public float beauty = 0f;
    
    private int index = -1;
    private String cacheKey = null;
    /**
     * Private copy made by setAudioData; commit consumes it and clears it.
     */
    private byte[] audioData = null;
    /** What the last writeFrame answered: 0 when the frame was read. */
    public int writeResult = 0;

    public VideoFrame(Context context) {
    	this.context = context;
    }

    // Settings
    
    public VideoFrame setSize(int width, int height) {
    	this.width = width;
    	this.height = height;
    	return this;
    }

    public VideoFrame setDuration(int duration) {
    	this.duration = duration;
    	return this;
    }

    public VideoFrame setRotation(int rotation) {
    	this.rotation = rotation;
    	return this;
    }

    public VideoFrame setMirrored(boolean mirrored) {
    	this.mirrored = mirrored;
    	return this;
    }

    public VideoFrame setFilter(Filter filter) {
    	this.filter = filter;
    	return this;
    }

    public VideoFrame setStrength(float strength) {
        this.strength = strength;
        return this;
    }

    public VideoFrame setBrightness(float brightness) {
    	this.brightness = brightness;
    	return this;
    }

    public VideoFrame setVignette(float vignette) {
        this.vignette = vignette;
        return this;
    }

    public VideoFrame setBlur(float blur) {
        this.blur = blur;
        return this;
    }

    public VideoFrame setBeauty(float beauty) {
    	this.beauty = beauty;
    	return this;
    }
    
    public VideoFrame setIndex(int index) {
    	this.index = index;
    	return this;
    }

    // Data
    
    public VideoFrame writeFrame(byte[] frameData) {
    	DataCache dataCache = DataCache.getInstance();
    	// VideoView treats a zero result as frameData now holding this frame.
    	writeResult = dataCache.writeData(cacheKey, frameData);
    	return this;
    }
    
    public boolean commit() {
    	DataCache dataCache = DataCache.getInstance();
    	// Each commit replaces cacheKey with a new key from the cache.
    	this.cacheKey = dataCache.startVideo(context, width, height);
    	if (audioData != null) {
	    	dataCache.addFrame(audioData, duration);
    	}
    	// Cleared so a later commit does not add the same audio again.
    	audioData = null;
    	// VideoView.prepare later reads the last added segment to size its buffers.
    	dataCache.addSegment(this);
    	return true;
    }

    public VideoFrame setAudioData(byte[] audioData) {
        if(audioData != null) {
            // Copied so later changes to the caller's array do not reach the cache; a null
            // argument keeps any earlier audio.
            this.audioData = new byte[audioData.length];
            System.arraycopy(audioData, 0, this.audioData, 0, audioData.length);
        }
    	return this;
    }
}
