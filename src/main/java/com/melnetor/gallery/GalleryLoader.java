/*
 * Loads the device's photo buckets on a background task each time load is called, then hands the
 * result to registered listeners on the main thread. One shared instance holds the list, so later
 * lookups see whatever the most recent load stored. buckets stays null until the first load
 * finishes.
 */
package com.melnetor.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.melnetor.util.LogUtil;
import com.melnetor.util.MediaStoreUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryLoader {

	private static GalleryLoader instance = null;
	private ContentResolver contentResolver = null;
    private ArrayList<LoadListener> loadListeners = null;
	private List<GalleryUtil.BucketInfo> buckets = null;
	private GalleryLoader(Context context) {
		this.contentResolver = context.getContentResolver();
		this.loadListeners = new ArrayList<LoadListener>();
	}
	
	/**
	 * The first caller's context supplies the content resolver that every later load uses.
	 */
	public static GalleryLoader getInstance(Context context){
		if (GalleryLoader.instance == null)
			GalleryLoader.instance = new GalleryLoader(context);
		
		return GalleryLoader.instance;
	}
	
	public List<GalleryUtil.BucketInfo> getBuckets(){
		return this.buckets;
	}
	
	public GalleryUtil.BucketInfo findBucketById(int bucketId){
		GalleryUtil.BucketInfo result = null;
		
		// Needs a finished load, because buckets is null before then.
		for ( GalleryUtil.BucketInfo b : buckets ){
			if (bucketId == b.bucketId) {
				result = b;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the first bucket whose cover lies directly inside MediaStoreUtil.cameraDir, or null.
	 */
	public GalleryUtil.BucketInfo findPrimaryBucket(){

		GalleryUtil.BucketInfo result = null;
		if(buckets !=null) {
			Iterator<GalleryUtil.BucketInfo> iterator = buckets.iterator();
			while(iterator.hasNext()){
				result = iterator.next();
				if(result.coverPath.startsWith(MediaStoreUtil.cameraDir+"/")){
					return result;
				}
			}
			result = null;
		}

		return result;
	}

    /**
     * Otherwise, listeners stay registered and are called again after every later load.
     */
    public void clearListeners () {
        loadListeners.clear();
    }

	public void load() {
		LoadTask loadTask = new LoadTask();
		loadTask.execute(new Void[0]);
	}

	public void addListener(LoadListener loadListener){
		this.loadListeners.add(loadListener);
	}
	
	public interface LoadListener{
        void onBucketsLoaded (GalleryLoader loader);
    }
	
	private class LoadTask extends AsyncTask<Void, Void, Object>{

		@Override
		protected Object doInBackground(Void... arg0) {
			LogUtil.start("bug");
			// Runs off the main thread, and the whole list reference is replaced rather than
			// merged.
			buckets = GalleryUtil.queryBuckets( contentResolver );
            LogUtil.end("bug");
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so listeners can touch views; each one
			// receives the shared instance to read buckets from.
			for (LoadListener listener : loadListeners){
				if (listener != null){ // in case there is a null element in list
					listener.onBucketsLoaded( instance );
				}
			}
		}
		
	}

}
