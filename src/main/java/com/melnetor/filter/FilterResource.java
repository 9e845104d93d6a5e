/*
 * Base for a filter's asset folder. path names the folder, and each asset is read as path + "/" +
 * name through the overridable openStream hook, which subclasses can replace to transform the
 * bytes. On top of that sit density-scaled bitmap loading, loading with a sample size, text
 * reading, and a thumbnail cached through a weak reference. Resources with equal paths compare
 * equal.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import com.melnetor.util.LogUtil;
import com.melnetor.util.StreamUtil;

public abstract class FilterResource {
	public String path = null;
	protected Context context = null;
	/**
	 * Held weakly so the thumbnail can be collected under memory pressure; getThumbnail reloads it
	 * once it is cleared.
	 */
	protected WeakReference<Bitmap> thumbnailRef = null;
	
	public FilterResource(Context ctx, String src) {
		context = ctx;
		path = src;
	}
	
	public Bitmap getThumbnail() {
		LogUtil.start("getThumbnail");
		
		if (thumbnailRef == null || thumbnailRef.get() == null) {
			Bitmap bp = loadBitmap("thumb.jpg");
			if (bp != null) {
				thumbnailRef = new WeakReference<Bitmap>(bp);
			}
		}
		
		LogUtil.end("getThumbnail");
		// Returns null when thumb.jpg could not be loaded and no earlier bitmap is still cached.
		return (thumbnailRef != null && thumbnailRef.get() != null) ? thumbnailRef.get() : null;
	}
	
	/**
	 * The default of 1 decodes at full size. A subclass returning 2 would halve each dimension of
	 * its parameter textures.
	 */
	public int getSampleSize() {
		return 1;
	}
	
	protected InputStream openStream(String assetPath) {
	    InputStream stream = null;
		try {
			// On failure the trace is printed and null is returned. The bitmap loaders check for
			// null, while in readText a null stream throws inside its try and readText returns
			// null.
			stream = context.getAssets().open(assetPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}
	
	public Bitmap loadBitmap(String assetPath) {
		String fullPath = path + '/' + assetPath;
		InputStream stream = null;
		Bitmap bitmap = null;
		try {
			stream = openStream(fullPath);
			if (null != stream) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inScaled = true;
				// Assets are treated as 320 dpi art and scaled to the screen's density. For
				// example, a 200-px-wide image on a 480 dpi screen decodes 300 px wide.
				opts.inDensity = 320;
				opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
				bitmap = BitmapFactory.decodeStream(stream, null, opts);
			}
		} catch (Exception e) {
			// Any decode or I/O error gives null, and the finally block still closes the stream.
			return null;
		} finally {
			StreamUtil.closeQuietly(stream);
		}
		return bitmap;
	}
	
	public Bitmap loadScaledBitmap(String assetPath) {
		String fullPath = path + '/' + assetPath;
		InputStream stream = null;
		Bitmap bitmap = null;
		try {
			stream = openStream(fullPath);
			if (null != stream) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = getSampleSize();
				bitmap = BitmapFactory.decodeStream(stream, null, opts);
			}
		} catch (Exception e) {
			return null;
		} finally {
			StreamUtil.closeQuietly(stream);
		}
		return bitmap;
	}
	
	protected String readText(String assetPath) {
		String fullPath = path + '/' + assetPath;
		String json = null;
		InputStream stream = null;
		InputStreamReader reader = null;
		try {
			stream = openStream(fullPath);
			reader = new InputStreamReader(stream);
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[512];
			int readLength = 0;
			// read returns -1 at end of stream, and the loop also stops on 0.
			while ((readLength = reader.read(buffer)) > 0) {
				builder.append(buffer, 0, readLength);
			}
			json = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(reader);
			StreamUtil.closeQuietly(stream);
		}
		return json;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		} else if(obj == null) {
			return false;
		} else if(obj instanceof FilterResource) {
			FilterResource another = (FilterResource)obj;
			return this.path.equals(another.path);
		}
		return false;
	}
	
	@Override
	public String toString() {
		// Keeps the leading slash, so "filters/default/vignette" gives "/vignette".
		return this.path.substring(this.path.lastIndexOf('/'));
	}
	
	public String getPath() {
		return this.path;
	}
}
