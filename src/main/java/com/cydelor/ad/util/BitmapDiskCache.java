/*
 * Stores bitmaps as files named "cache_" plus the URL-encoded key in one directory, with an
 * in-memory LRU map from key to path. put writes the file, records it and trims, while get decodes
 * a listed file or adopts an unlisted one found on disk. put and get run inside
 * synchronized(lruMap), so calls from different threads do not interleave their map and counter
 * updates. The limits are 64 entries and the byte budget given to open.
 */
package com.cydelor.ad.util;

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
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapDiskCache {

    private final File directory;
    private final int maxEntries = 64;
    /**
     * The constructor overwrites this with the maxSize passed to open. The default 5 * 1024 * 1024
     * is 5,242,880 bytes.
     */
    private long maxSize = 5 * 1024 * 1024;
    private int entryCount = 0;
    /**
     * Sum of recorded file lengths in bytes, lowered by trimToSize as files are deleted.
     */
    private int totalSize = 0;

    /**
     * PNG is lossless and ignores the quality argument of Bitmap.compress.
     */
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

    private int quality = 70;
    private final int bufferSize = 4096;

    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File parent, String name) {
            return name.startsWith("cache_");
        }
    };

    /**
     * Access order (third argument true) moves each looked-up entry to the end, so the first entry
     * in iteration is the least recently used and is evicted first.
     */
    private final Map<String, String> lruMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

    private BitmapDiskCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        // Files left by earlier runs count toward the limits from the start.
        File[] files = directory.listFiles(cacheFileFilter);
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                // substring(6) strips the six-character "cache_" prefix, and decoding reverses the
                // encoding done in buildFilePath to recover the key.
                recordEntry(URLDecoder.decode(files[i].getName().substring(6), "UTF-8"), files[i].getAbsolutePath());
            } catch (UnsupportedEncodingException ignored) {
            }
        }
    }

    public static BitmapDiskCache open(Context context, File directory, long maxSize){
        //checkdir
        if (!directory.exists()) {
            directory.mkdir();
        }
        // Returns null when the path is still not a directory after mkdir, or cannot be written.
        // mkdir creates only the last level, so the parent must already exist.
        return  directory.isDirectory() && directory.canWrite()
                ? new BitmapDiskCache(directory, maxSize) : null;
    }

    public void put(String key, Bitmap bitmap) {
        synchronized (lruMap) {
            String file = lruMap.get(key);
            // An existing key is not rewritten, though the lookup above still marks it as recently
            // used.
            if (file == null) {
                try {
                    String fullPath = buildFilePath(directory, key);
                    if (writeBitmap(bitmap, fullPath)) {
                        recordEntry(key, fullPath);
                        trimToSize();
                    }
                } catch (FileNotFoundException fe) {
                    Logger.error("FileNotFoundException:%s", fe.getMessage());
                } catch (IOException ioe) {
                    Logger.error("IOException:%s", ioe.getMessage());
                }
            }
        }
    }

    private void recordEntry(final String key, final String fullPath) {
        lruMap.put(key, fullPath);
        // The count is read from the map size rather than incremented, so recording a key that is
        // already present does not raise it.
        entryCount = lruMap.size();
        File file = new File(fullPath);
        int length = (int) file.length();
        totalSize += length;
    }

    private void trimToSize() {
        int trimCount = 0;
        // At most four entries are evicted per call. With 70 entries after a put, one call deletes
        // the four oldest files and leaves 66, and later puts continue trimming.
        while ((entryCount > maxEntries || totalSize > maxSize) && trimCount++ < 4) {
            final Map.Entry<String, String> next = lruMap.entrySet().iterator().next();
            File victim = new File(next.getValue());
            long len = victim.length();
            lruMap.remove(next.getKey());
            victim.delete();
            entryCount = lruMap.size();
            totalSize -= len;
        }
    }

    public Bitmap get(String key) {
        synchronized (lruMap) {
            try {
                String value = lruMap.get(key);
                if (value != null) {
                    // decodeFile gives null if the file is gone or cannot be decoded, and any
                    // exception also ends in null.
                    return BitmapFactory.decodeFile(value);
                } else {
                    // A file not yet listed (left by another instance) is adopted on first access.
                    String filepath = buildFilePath(directory, key);
                    File f = new File(filepath);
                    if (f.exists()) {
                        recordEntry(key, filepath);
                        return BitmapFactory.decodeFile(filepath);
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    public static String buildFilePath(File dir, String key) {
        String filename = null;
        if(dir != null && key != null){
            try {
                // Asterisks are removed and the rest is URL-encoded, so the file name holds no
                // path separator. A null dir or key gives null.
                filename = dir.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return filename;
    }

    private boolean writeBitmap(final Bitmap bitmap, final String filename) throws IOException, FileNotFoundException {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(filename), bufferSize);
            return bitmap.compress(format, quality, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

}
