/*
 * Static Android helpers for closing and joining without throwing, lifting window brightness under
 * auto-brightness, a plain assertion, truncating float rectangles, running a task behind a modal
 * progress dialog, and resolving a media content URI to a file path. The progress helper shows the
 * dialog on the calling thread and runs the task on a new thread. It then posts the dismissal back
 * through the given Handler, so that Handler should run on the thread that owns the dialog.
 */
package com.ixtanex.hz.selfportrait.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.melnetor.faceeditor.R;

import java.io.Closeable;

public class AppUtils {

    /**
     * Any Throwable from close is swallowed, errors included, and a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Blocks until the thread ends; an interrupt ends the wait early with only a printed stack
     * trace.
     */
    public static void joinQuietly(Thread thread) {
        if (null != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets this window's brightness to 0.7 on the 0 to 1 scale only when the system mode is
     * automatic; in manual mode, or when the setting is missing (default 0, which is manual), the
     * window keeps its brightness.
     */
    public static void applyFixedBrightness(Window window, ContentResolver resolver) {
        if (android.provider.Settings.System.getInt(resolver,
                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 0) ==
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = 0.7F;
            window.setAttributes(params);
        }
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    /**
     * Each edge is cast, which truncates toward zero, so 1.9 becomes 1 and -1.9 becomes -1 rather
     * than being rounded.
     */
    public static Rect toRect(RectF rectF) {
        return new Rect(
                (int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    /**
     * Wraps the task so the dialog is dismissed once the task finishes, whether it returns or
     * throws.
     */
    private static class DismissingRunnable implements Runnable {
        private final Runnable dismissAction = new Runnable() {
            @Override
            public void run() {
                // Skips the dismissal when the dialog no longer has a window.
                if (dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };
        private final Dialog dialog;
        private final Runnable task;
        private final Handler handler;

        public DismissingRunnable(Activity activity,
                Runnable task, Dialog dialog, Handler handler) {
            this.dialog = dialog;
            this.task = task;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                // The finally block stops the dialog from staying up if the task throws, and
                // posting moves the dismissal off the worker thread onto the handler's thread.
                handler.post(dismissAction);
            }
        }
    }

    /**
     * Returns at once; the only sign that the task has ended is the dialog closing.
     */
    public static void runWithProgress(Activity activity,
            String title, String message, Runnable task, Handler handler) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.camera_panel_progress);
        // Not cancelable, so Back cannot close the dialog while the task runs.
        dialog.setCancelable(false);
        dialog.show();
        Thread thread = new Thread(new DismissingRunnable(activity, task, dialog, handler));
        thread.start();
    }
    
    /**
     * Reads the DATA column from the first row of the query; any exception on the way leaves the
     * result null.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = ((Activity) context).managedQuery(contentUri, proj, null, null, null);
        String path = null;
        try{
            int columnIndex = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        } catch (Exception e){
            
        }
        try{
            // Below API level 14 the cursor is closed here; otherwise it is left to the activity
            // that manages the query.
            int version = Integer.parseInt(Build.VERSION.SDK);
            if (version < 14)
               cursor.close();
        } catch (Exception e){
           
        }
		return path; 
    }

}
