/*
 * Holds process-wide state in one lazily created instance. Screen and camera sizes, flash support,
 * the last update response, a list of image URIs, a mode value and a filter index live only in
 * memory. Boolean options and a stored version code live in the "config_pref" preferences file.
 * The accessors open that file on first use through the context field, so context must be set
 * before any of them, or getVersionCode, is called. getInstance does no locking.
 */
package com.torlanor.photoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.melnetor.util.ChannelUtil;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Locale;

public class AppConfig {
    /**
     * Evaluated once, when the class is first loaded.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Captured once in the constructor, for example "en". A later change of the device locale does
     * not update it.
     */
    public final String language;

    private static AppConfig instance = null;
    public int screenWidth, screenHeight;
    private ArrayList<Uri> imageUris = new ArrayList<Uri>();
    public boolean flashSupported = false;

    public int cameraScreenWidth = 0;
    public int cameraScreenHeight = 0;

    public UpdateResponse updateResponse = null;
    public Context context = null;

    private SharedPreferences prefs = null;
    private String versionName = null;
    private int versionCode = -1;
    private int pendingMode = 1;
    public int filterIndex = 1;
    private String lastStatus = "off";

    private AppConfig() {
        language = Locale.getDefault().getLanguage();
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void putConfigBoolean(String key, boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref", 0);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes the file synchronously before returning, so a read right after sees the
        // new value.
        editor.commit();
    }

    public boolean isWatermarkEnabled() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref", 0);
        }
        // the watermark is on by default except on restricted channels
        boolean restrictedChannel = ChannelUtil.isChannel2B(context);
        boolean watermarkDefault = true;
        if(restrictedChannel){
            watermarkDefault = false;
        }
        // The default applies only while the key has never been written. For example, on a
        // restricted channel with no stored value this returns false, but after the setting is
        // toggled the stored value wins.
        return prefs.getBoolean("set_watermark", watermarkDefault);
    }

    public boolean isSaveOriginImage() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref", 0);
        }

        return prefs.getBoolean("save_origin_image", false);
    }

    //check if the app has been update
    public boolean saveVersionIfChanged(String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref", 0);
        }

        // A missing key reads as 0, so a first run counts as a new version unless the version code
        // is 0. Example: stored 12 and current 13 writes 13 and returns true, and the next call
        // returns false.
        int version = prefs.getInt(key, 0);
        // Each getVersionCode call reloads the package info, so this line and the write below
        // query the package manager twice.
        boolean isNewVersion = (this.getVersionCode() != version);
        if (isNewVersion) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, this.getVersionCode());
            editor.commit();
        }
        return isNewVersion;

    }

    public int getVersionCode() {
        loadPackageInfo();
        return versionCode;
    }

    /**
     * If the lookup throws, versionCode and versionName keep their previous values, which is -1
     * and null if nothing was ever loaded.
     */
    private void loadPackageInfo() {
        PackageManager pkmg = context.getPackageManager();
        try {
            PackageInfo info = pkmg.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void setPendingMode(int mode) {
        pendingMode = mode;
    }

    public int getPendingMode() {
        return pendingMode;
    }

    public void addImageUri(Uri uri) {
        imageUris.add(uri);
    }

    public void clearImageUris() {
        imageUris.clear();
    }

    /**
     * Returns the live list itself, so a caller that adds or clears entries changes the shared
     * state.
     */
    public ArrayList<Uri> getImageUris() {
        return imageUris;
    }

}
