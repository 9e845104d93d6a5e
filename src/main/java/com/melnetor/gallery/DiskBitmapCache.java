/*
 * Keeps compressed bitmaps as files in one directory, keyed by string and bounded by an entry
 * count and a byte total. put writes a JPEG and records it, and get decodes from a recorded path
 * or adopts a matching file already on disk. Both hold the lock on the entry map. The map's access
 * order makes the first entry the least recently used, which trim evicts first.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskBitmapCache {
    private static final FilenameFilter CACHE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith("cache_");
		}
	};
	private int entryCount = 0;
	private int totalSize = 0;
    private final File directory;
    private final int maxEntries = 64;
    private long maxSize = 10*1024*1024 / 2;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 70;
    private final int bufferSize = 4 * 1024;

    /**
     * Access-ordered: each get or put moves the key to the end, so iteration starts at the least
     * recently used entry.
     */
    private final Map<String, String> entries = Collections.synchronizedMap(
        new LinkedHashMap<String, String>(32, 0.75f, true));
    
    private DiskBitmapCache(File dir, long maxSize){
    	directory = dir;
    	this.maxSize = maxSize;
    }
    
    /**
     * Returns null when the directory cannot be created, is not a directory or is not writable, so
     * callers must check the result.
     */
    public static DiskBitmapCache create(Context con, File dir, long maxSize) {
    	if (!dir.exists()){
    		dir.mkdir();
    	}
    	
    	if ((!dir.isDirectory()) || (!dir.canWrite())){
    		return null;
    	}
 
        return new DiskBitmapCache(dir, maxSize);
    }

    public void put(String key, Bitmap bitmap) {
    	synchronized (entries) {
    		// A key already recorded is not rewritten, and this lookup also marks it as recently
    		// used.
    		if (entries.get(key) != null)
    			return;
    		
    		try{
    			String path = buildPath(directory, key);
    			if (this.writeBitmap(bitmap, path)){
    				this.addEntry(key, path);
    	    		trim();
    			}
    		}catch(FileNotFoundException e){
    		}catch(IOException e){
    		}
		}
    }
    
    private void addEntry(String key, String path){
    	entries.put(key, path);
    	entryCount = entries.size();
    	totalSize += (int)(new File(path)).length();
    	
    }
    
    private void trim(){
    	
    	// Each call evicts at most four entries, oldest first, and stops once both the count limit
    	// of 64 and maxSize are met.
    	for (int i = 0; i < 4; i++) {
    		if ((entryCount <= maxEntries) && (totalSize <= maxSize))
    			break;
    		
			Map.Entry<String, String> toEvict = entries.entrySet().iterator().next();
			File evictFile = new File(toEvict.getValue());
			long evictSize = evictFile.length();
            entries.remove(toEvict.getKey());
            evictFile.delete();
            
            entryCount = entries.size();
            totalSize -= evictSize;
        }
    }

    public Bitmap get(String key) {
    	synchronized (entries) {
    		Bitmap result = null;
    		try{
    			String path = entries.get(key);
    			if (path != null){
    				result = BitmapFactory.decodeFile(path);
    				return result;
    			}
    			
    			// A file from an earlier session can still match the key's path; it is adopted
    			// into the map and its size is added to totalSize.
    			path = buildPath(directory, key);
    			if (!(new File(path)).exists()){
    				return null;
    			}
    			
    			this.addEntry(key, path);
    			result = BitmapFactory.decodeFile(path);
    		}catch(OutOfMemoryError e){
    			return null;
    		}
    		
            return result;
		}
    }
    
    public static File getCacheFile(Context context, String url){
    	String path = context.getCacheDir().getPath();
    	File result = new File(path + File.separator + url); 
    	
    	return result;
    }
    
    public static String buildPath(File dir, String key) {
        String path = null;

        if (dir != null && key !=null){
        	try {
				// Stars are removed and the rest is URL-encoded so that any key becomes a single
				// file name; for example, key "a*b c" gives "cache_ab+c" inside dir.
				path = dir.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				path = null;
			}
        }
        
        return path;
    }

   private boolean writeBitmap(Bitmap bitmap,
            String path)
            throws IOException, FileNotFoundException {

        boolean result;

        OutputStream out = null;

        try {

            out =
                    new BufferedOutputStream(new FileOutputStream(path),
                            bufferSize);

            // Returns false when compression fails, in which case put records nothing.
            result = bitmap.compress(compressFormat, quality, out);

        } finally {

            if (out != null) {
                out.close();
            }
        }

        return result;
    }
}
