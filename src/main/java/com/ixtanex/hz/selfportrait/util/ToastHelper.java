/*
 * Shows text messages through one reused Toast held in a static cache under a fixed key, so each
 * new message replaces the previous toast's text instead of stacking another toast; every public
 * method ends in showMessageFormatted.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.widget.Toast;

import java.util.WeakHashMap;

public class ToastHelper{
    private static WeakHashMap<String, Toast> toastCache = new WeakHashMap<String, Toast>();
    
    public static void showMessage(Context ctx, String message) {
        showMessageFormatted(ctx, Toast.LENGTH_SHORT, "%s", message);
    }

    public static void showMessageRes(Context ctx, int messageRes) {
        showMessage(ctx, ctx.getString(messageRes));
    }

    public static void showMessageResWithDuration(Context ctx, int duration, int messageRes) {
        showMessageFormatted(ctx, duration, "%s", ctx.getString(messageRes));
    }

    /**
     * The first call's context and duration create the cached toast, and later calls only change
     * its text, so their duration has no effect while it stays cached; ('%d items', 3) shows '3
     * items'.
     */
    public static void showMessageFormatted(Context ctx, int duration, String format,
            Object... args) {
        Toast toast = toastCache.get("");
        
        final String msg = String.format(format, args);
        if (null == toast) {
            toast = Toast.makeText(ctx, format, duration);
            toastCache.put("", toast);
        }
        toast.setText(msg);
        toast.show();
    }
}
