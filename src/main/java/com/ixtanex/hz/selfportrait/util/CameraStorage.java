/*
 * Saves pictures to the public DCIM/Camera folder and registers them with MediaStore. saveImage
 * writes the bitmap through saveBitmap, adds an EXIF orientation tag when needed, then calls
 * insertImage to build the MediaStore row. On Android 10 and later insertImage also copies the
 * file's bytes, through copyFile, into the entry MediaStore creates. ensureCameraDir creates the
 * folder these paths point into, and the folder constants are computed once when the class loads.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.melnetor.util.LogUtil;

public class CameraStorage {
    public static final String dcimDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString();

    public static final String cameraDir = dcimDir + "/Camera";

    // The bucket id of the camera directory.
    public static final String bucketId =
            String.valueOf(cameraDir.toLowerCase().hashCode());

    /**
     * The path needs a '/' before its last '.' for the title cut: '/x/DCIM/Camera/IMG_1.jpg' gives
     * title 'IMG_1' and display name 'IMG_1.jpg'. Display name and MIME type are JPEG whatever the
     * extension. Returns the new row's URI, or null when the insert fails.
     */
    public static Uri insertImage(String filePath, long dateTaken,
            int degree, long size, Location loc, ContentResolver resolver) {
        Uri uri = null;
        String title = filePath.substring(filePath.lastIndexOf("/") + 1, filePath
                .lastIndexOf("."));
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, degree);
        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
        values.put(MediaStore.Images.ImageColumns.SIZE, size);
        // This query over the whole table only serves to learn whether an optional column exists,
        // and its cursor is closed before the insert.
        Cursor query = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (query != null) {
            // "path_type" only exists on some vendor MediaStore builds
            int index = query.getColumnIndex("path_type");
            Log.d("kemal", "index===========" +index);
            query.close();
            // getColumnIndex gives -1 for an absent column, so path_type is added only where the
            // provider has it.
            if(index != -1) {
                    values.put("path_type", 1);
            }
        }

        // Location is optional; without it no coordinates are stored.
        if (loc != null) {
            values.put(MediaStore.Images.Media.LATITUDE, loc.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, loc.getLongitude());
        }

        // From Android 10 MediaStore names the file itself and refuses DATA: the row is placed in
        // the camera folder and the picture's bytes are copied into the file that it opens.
        boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (scoped) {
            values.remove(MediaStore.Images.ImageColumns.DATA);
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera/");
        }

        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A failed copy is only logged, so the caller still receives the URI even though its file
        // may hold incomplete content.
        if (uri != null && scoped) {
            try {
                copyFile(resolver, filePath, uri);
            } catch (IOException e) {
                LogUtil.logException("CameraStorage", "Failed to copy image", e);
            }
        }
        if (uri == null) {
            LogUtil.logError("CameraStorage", "Failed to write MediaStore");

        }
        return uri;
    }

    /** Copies the file at path into the one that uri opens. */
    public static void copyFile(ContentResolver resolver, String path, Uri uri) throws IOException {
        // Moves 8192-byte chunks from the file into the MediaStore stream until read reports the
        // end of the file.
        InputStream in = new FileInputStream(path);
        OutputStream out = resolver.openOutputStream(uri);
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Writes the bitmap to the given path and registers it in MediaStore.
     * Returns null if either step fails.
     */
    public static Uri saveImage(ContentResolver resolver, String path,
            long dateTaken, Location loc, int orientation, Bitmap bmp) {
        Uri uri = null;
        if (saveBitmap(path, bmp)) {
            try {
                // Zero means upright, so no EXIF tag is set in that case; the degrees (90, 180,
                // 270) are written as EXIF's orientation codes.
                if (orientation != 0) {
                    ExifInterface exif = new ExifInterface(path);
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                            String.valueOf(orientation == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                                    : orientation == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                                    : ExifInterface.ORIENTATION_ROTATE_270));
                    exif.saveAttributes();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Size goes in as 0, and an EXIF failure is only printed, so a written bitmap is still
            // registered.
            uri = insertImage(path, dateTaken, orientation, 0, loc, resolver);
        }
        return uri;
    }

    /**
     * Chooses PNG for a '.png' or '.PNG' suffix and JPEG otherwise, at quality 80, which PNG
     * ignores as a lossless format. True means the file opened and compress ran without throwing;
     * an exception while opening or writing is logged and gives false.
     */
    public static boolean saveBitmap(String fileName, Bitmap bmp) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (fileName.endsWith(".png") || fileName.endsWith(".PNG")) {
            format = Bitmap.CompressFormat.PNG;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            bmp.compress(format, 80, fos);
            return true;
        } catch (Exception e) {
            LogUtil.logException("CameraStorage", "Failed to write image", e);
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                // ignore exception
            }
        }
        return false;
    }

    /**
     * mkdirs also creates missing parent folders; a failure is only logged, so later writes into
     * the folder can still fail.
     */
    public static void ensureCameraDir() {
        File dir = new File(cameraDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                LogUtil.logError("CameraStorage", "Failed to create "
                        + dir.getPath());
            }
        }
    }
}
