/*
 * Reads the device's external image store into buckets of photos, arranges photos into per-day
 * rows for a list, and loads small thumbnails in the background. queryBuckets turns MediaStore
 * rows into BucketInfo objects holding PhotoInfo entries. groupByDate splits a photo list into
 * per-day groups, and buildRows turns each group into a date header row followed by rows of up to
 * four photos. loadImage ties a ThumbnailLoadTask to an ImageView through an AsyncDrawable, so a
 * later call for the same view can find the task and either keep it or cancel it. The task reads
 * the disk cache first, then an asset or a file, stores what it decodes, and fades the result in
 * only if the view still carries that task.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.melnetor.util.BitmapUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GalleryUtil {

    /**
     * Disk cache of thumbnails keyed by path. ThumbnailLoadTask reads it and putBitmap fills it.
     */
    public DiskBitmapCache diskCache;
    private LruCache<String, Bitmap> thumbnailCache;

    /**
     * Shared instance, created by the first getInstance call. It is public, so other code can also
     * assign it directly.
     */
    public static GalleryUtil instance;

    private Context context;

    /**
     * One image row. dateAdded holds seconds, which groupByDate multiplies by 1000 before
     * formatting.
     */
    public static class PhotoInfo implements Parcelable {
        public int mediaId;
        public long dateAdded;
        public String path;

        public static final Parcelable.Creator<PhotoInfo> CREATOR
                = new Parcelable.Creator<PhotoInfo>() {
            public PhotoInfo createFromParcel(Parcel in) {
                return new PhotoInfo(in);
            }

            public PhotoInfo[] newArray(int size) {
                return new PhotoInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(dateAdded);
            out.writeInt(mediaId);
            out.writeString(path);
        }

        public PhotoInfo() {

        }

        public PhotoInfo(Parcel in) {
            dateAdded = in.readLong();
            mediaId = in.readInt();
            path = in.readString();
        }
    }

    /**
     * Marker entry for a date header row. Its mediaId of -100 is what isEmptyOrDateHeader tests
     * for.
     */
    public static class PhotoDateInfo extends PhotoInfo {
        public PhotoDateInfo(long date) {
            dateAdded = date;
            mediaId = -100;
            path = "photoDataInfo";
        }
    }

    /**
     * Album of photos. When built by queryBuckets, photos are newest first and photoCount equals
     * photos.size().
     */
    public static class BucketInfo implements Parcelable {
        public int bucketId = -1;
        public String bucketName = "";
        public int photoCount = 0;
        public String coverPath = "";
        public List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

        public static final Parcelable.Creator<BucketInfo> CREATOR
                = new Parcelable.Creator<BucketInfo>() {
            public BucketInfo createFromParcel(Parcel in) {
                return new BucketInfo(in);
            }

            public BucketInfo[] newArray(int size) {
                return new BucketInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(bucketId);
            out.writeInt(photoCount);
            out.writeString(bucketName);
            out.writeString(coverPath);
            out.writeList(photos);
        }

        public BucketInfo() {

        }

        public BucketInfo(Parcel in) {
            bucketId = in.readInt();
            photoCount = in.readInt();
            bucketName = in.readString();
            coverPath = in.readString();
            photos = new ArrayList<PhotoInfo>();
            in.readList(photos, PhotoInfo.class.getClassLoader());
        }

        /**
         * Matches by path rather than by identity and returns the first matching index, or -1 when
         * no photo has that path.
         */
        public int indexOfPhoto(PhotoInfo photo){
            int index = -1;
            boolean done = false;
            for(int i = 0; i < photos.size(); i++){
                if(photos.get(i).path.equals(photo.path)){
                    index = i;
                    done = true;
                    break;
                }
            }
            if(!done){
                index = -1;
            }
            return index;
        }
    }

    /**
     * Rows are sorted by DATE_ADDED descending. Because of this, each bucket's cover is its newest
     * photo, its photos stay newest first, and the bucket list is ordered by each bucket's newest
     * photo. A null cursor yields an empty list.
     */
    public static List<GalleryUtil.BucketInfo> queryBuckets(ContentResolver cr) {
        LogUtil.start("temp");
        List<GalleryUtil.BucketInfo> buckets = new ArrayList<GalleryUtil.BucketInfo>();

        String columns[] = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, };
        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        } else {
            int len = c.getCount();
            HashMap<Integer, BucketInfo> map = new HashMap<Integer, BucketInfo>();

            c.moveToFirst();
            for (int i = 0; i < len; i++) {
                PhotoInfo photo = new PhotoInfo();
                // Indexes 0 to 4 follow the order of the columns array above.
                photo.path = c.getString(0);
                photo.dateAdded = c.getLong(1);
                photo.mediaId = c.getInt(2);

                int id = c.getInt(3);
                String name = c.getString(4);

                // First photo of a bucket not yet seen. The bucket is appended at the end of the
                // list and its cover is set from this photo.
                if (!map.containsKey(id)) {
                    BucketInfo info = new BucketInfo();
                    info.bucketName = name;
                    info.bucketId = id;
                    info.coverPath = photo.path;
                    info.photos = new ArrayList<PhotoInfo>();
                    info.photos.add(photo);
                    info.photoCount = info.photos.size();
                    map.put(id, info);
                    buckets.add(info);
                } else {
                    // A known bucket is removed and reinserted at the index it had. For buckets
                    // [A, B] and a new photo for A, index is 0 and the list stays [A, B]. contains
                    // and indexOf fall back to identity, because BucketInfo does not override
                    // equals.
                    BucketInfo info = map.remove(id);
                    int index = 0;
                    if (buckets.contains(info)) {
                        index = buckets.indexOf(info);
                        buckets.remove(index);
                    }
                    info.bucketName = name;
                    info.bucketId = id;
                    info.photos.add(photo);
                    info.photoCount = info.photos.size();
                    map.put(id, info);
                    buckets.add(index, info);
                }

                c.moveToNext();
            }

            try {
                c.close();
            } catch (Exception e) {
            }
            LogUtil.end("temp");
        }
        return buckets;
    }

    /**
     * Finds the media row whose DATA equals path and deletes only the first match through its
     * content URI. It then removes the file if it still exists.
     */
    public static void deleteImage(String path, ContentResolver cr) {
        String[] projection = { MediaStore.Images.ImageColumns._ID };
        String[] selectionArgs = { path };

        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + " = ?", selectionArgs, null);
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));

            cr.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
        }
        c.close();

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static GalleryUtil getInstance(Context context){
        if(instance == null){
            instance = new GalleryUtil(context);
        }
        return instance;
    }

    /**
     * Sets up the in-memory cache and a disk cache in the "thumbnails" cache location, limited to
     * 20 * 1024 * 1024.
     */
    public GalleryUtil(Context context) {
        this.context = context;
        // Entries are weighed by sizeOfBitmap in kilobytes, so the capacity is counted in the same
        // unit.
        thumbnailCache = new LruCache<String, Bitmap>(4 * 1024 * 1024){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                // Row bytes times height gives the bitmap's byte size, and dividing by 1024 gives
                // kilobytes. For a 120x120 ARGB_8888 bitmap: 480 * 120 = 57600 bytes, which gives
                // 56.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };

        diskCache = DiskBitmapCache.create(context,
                DiskBitmapCache.getCacheFile(context, "thumbnails"),
                20 * 1024 * 1024L);
    }


    /**
     * The bitmap argument is shown as a placeholder while loading, but only when it is non-null
     * and not recycled. The method returns early when the view is already loading the same path.
     */
    public void loadImage(String path, ImageView imageView, Bitmap bitmap) {
        Bitmap value = null;
        if (null != value) {
            imageView.setImageBitmap(null);
        }

        if (!needsReload(path, imageView)){
            return;
        }

        ThumbnailLoadTask task = new ThumbnailLoadTask(imageView);
        // Without a usable placeholder the drawable is empty, but it still carries the task
        AsyncDrawable ad = new AsyncDrawable(context.getResources(), bitmap != null && !bitmap.isRecycled() ? bitmap : null, task);
        // The drawable must be set before execute. This lets a later needsReload find and cancel
        // the task, and lets onPostExecute confirm that the view still belongs to it.
        imageView.setImageDrawable(ad);
        task.execute(path);
    }

    /**
     * Returns false only when the view carries a task for the same path. A task for another path
     * is cancelled with interruption. oldTask.path is set only once doInBackground starts, so a
     * task still waiting to run counts as a different path and is cancelled.
     */
    public static boolean needsReload(String path, ImageView imageView){
        boolean needsReload = true;
        final ThumbnailLoadTask oldTask = getTaskOf(imageView);
        if(oldTask != null){
            if(!path.equals(oldTask.path)){
                oldTask.cancel(true);
            } else {
                needsReload = false;
            }
        }
        return needsReload;
    }

    /**
     * Returns null for a null view, for a drawable that is not an AsyncDrawable, or when the task
     * has already been collected.
     */
    private static ThumbnailLoadTask getTaskOf(ImageView imageView){
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Holds the task weakly, so a drawable left on a view does not keep a finished task in memory.
     */
    static class AsyncDrawable extends BitmapDrawable{
        private final WeakReference<ThumbnailLoadTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailLoadTask task){
            super(res, bitmap);
            taskReference = new WeakReference<ThumbnailLoadTask>(task);
        }

        public ThumbnailLoadTask getTask(){
            return taskReference.get();
        }
    }

    /**
     * Inner class, so it uses the enclosing instance's diskCache and loaders.
     */
    public class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The view is held weakly, so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewRef;
        private String path;

        public ThumbnailLoadTask(ImageView imageView) {
            super();
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap thumbnail = null;
            // This is the value needsReload compares against.
            path = params[0];

            if(isCancelled()){
                return null;
            }

            // Lookup order: disk cache, then asset or file through loadAssetBitmap, then a file
            // decode with the last argument true. putBitmap ignores a null result.
            thumbnail = diskCache.get(path);
            if (thumbnail == null) {
                thumbnail = loadAssetBitmap(path);
                if(thumbnail == null){
                    thumbnail = BitmapUtil.decodeFile(path, 120, 120, true);
                }
                cacheBitmap(path, thumbnail);
            }
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A cancelled task discards its result, so a bitmap for a stale path is never shown.
            if(isCancelled() ){
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final ThumbnailLoadTask task = getTaskOf(imageView);

                // Recycled list views may have started a newer task, so only the task still
                // attached to the view may set the image.
                if (this == task && imageView != null) {
                    TransitionDrawable td = new TransitionDrawable(
                            new Drawable[] { new ColorDrawable(android.R.color.transparent), new BitmapDrawable(bitmap) });
                    td.setCrossFadeEnabled(true);
                    imageView.setImageDrawable(td);
                    td.startTransition(300);
                }
            }

        }
    }

    /**
     * Tries path as an asset first, decoded to 120x120. An IOException, such as an asset that does
     * not exist, falls back to decoding path as a file.
     */
    public Bitmap loadAssetBitmap(String path){
        Bitmap bmp = null;
        try {
            InputStream istr = context.getAssets().open(path);
            bmp = BitmapUtil.decodeStream(istr, 120, 120, false);
            istr.close();
        } catch (IOException e) {
            bmp = BitmapUtil.decodeFile(path, 120, 120, false);
        }
        return bmp;
    }

    public void cacheBitmap(String path, Bitmap bitmap) {
        putBitmap(path, bitmap);
    }

    /**
     * Writes only when path and bitmap are non-null and the disk cache has no entry for path.
     * Existing entries are never overwritten.
     */
    public void putBitmap(String path, Bitmap bitmap) {
        if (diskCache.get(path) != null) {
        } else if (path == null || bitmap == null){
        } else {
            diskCache.put(path, bitmap);
        }
    }

    /**
     * Consecutive photos on the same local calendar day share a group, so the input must already
     * be sorted by date, as queryBuckets provides. A day that recurs after another day starts a
     * new group. Empty input gives an empty list.
     */
    public ArrayList<ArrayList<PhotoInfo>> groupByDate(List<PhotoInfo> photos){
        ArrayList<ArrayList<PhotoInfo>> groups = new ArrayList<ArrayList<PhotoInfo>>();
        int groupIndex = -1;
        String currentDay = "";
        ArrayList<PhotoInfo> sublist = new ArrayList<PhotoInfo>();

        for(int i = 0; i < photos.size(); i++){
            // Seconds times 1000 gives the milliseconds Date expects. The day is formatted in the
            // default time zone.
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(photos.get(i).dateAdded * 1000L));
            if(!currentDay.equals(day)){
                currentDay = day;
                groups.add(new ArrayList<PhotoInfo>());
                groupIndex ++;
            }
            groups.get(groupIndex).add(photos.get(i));
        }

        return groups;
    }

    /**
     * For each group, emits a one-element header row holding a PhotoDateInfo, then rows of up to
     * four photos. A group of 9 gives a header and rows of 4, 4 and 1, because j = 3 stops the
     * loop since 12 is not less than 9. Every group must be non-empty for group.get(0), which
     * groupByDate guarantees.
     */
    public ArrayList<ArrayList<PhotoInfo>> buildRows(ArrayList<ArrayList<PhotoInfo>> groups){
        int columns = 4;
        ArrayList<ArrayList<PhotoInfo>> rows = new ArrayList<ArrayList<PhotoInfo>>();

        for(int i = 0; i < groups.size(); i++){
            ArrayList<PhotoInfo> group = groups.get(i);
            ArrayList<PhotoInfo> header = new ArrayList<PhotoInfo>();
            header.add(new PhotoDateInfo(group.get(0).dateAdded));
            rows.add(header);
            for(int j = 0; j * columns < group.size(); j++){
                ArrayList<PhotoInfo> row = new ArrayList<PhotoInfo>();
                for(int k = 0; k < columns; k++){
                    if(j * columns + k < group.size()){
                        row.add(group.get(j * columns + k));
                    } else {
                        break;
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Returns the display width in pixels divided by 44, rounded down; 1080 gives 24.
     * PhotoFragment uses it as the list divider height.
     */
    public int getThumbnailSize(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return activity.getWindowManager().getDefaultDisplay().getWidth()/44;
    }

    /**
     * True for an empty row or a header row from buildRows, detected by the -100 mediaId of its
     * first entry.
     */
    public boolean isEmptyOrDateHeader(ArrayList<PhotoInfo> photos){
        boolean flag = photos.size() <= 0;

        if(!flag){
            PhotoInfo pi = photos.get(0);
            flag |= pi.mediaId == -100;
        }

        return flag;
    }

    /**
     * Decodes path as an asset bounded to 1024x1024 and falls back to decoding it as a file with
     * the same bound. Returns null when both fail.
     */
    public Bitmap decodeSampledBitmap(String path){
        Bitmap bmp = null;

        try {
            InputStream istr = context.getAssets().open(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(istr, null, options);
            // the bounds decode has read the stream; the image is decoded from its start
            istr.reset();

            bmp = BitmapUtil.decodeStream(istr, 1024, 1024, true);
            istr.close();
            if (null != bmp) {
                return bmp;
            }
        } catch (IOException e) {
        }

        // Reached when the asset attempt threw or decoded nothing. Any exception here leaves bmp
        // null.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            ExifUtil.getOrientation(path);
            bmp = BitmapUtil.decodeFile(path, 1024, 1024, true);
        } catch (Exception e) {
        }

        return bmp;
    }

}
