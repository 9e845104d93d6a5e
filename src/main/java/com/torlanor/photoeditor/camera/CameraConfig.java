/*
 * Keeps a few camera settings in the private camera_config_pref SharedPreferences file: last
 * filter index, blur, vignette, touch capture and a capture delay, each with a getter and a
 * setter. getInstance hands out one shared instance, and the preferences are opened on first use
 * by whichever method runs first. Getters fall back to 0 or false for a missing key. Setters write
 * with apply, so later reads see the value at once while the disk write happens in the background.
 */
package com.torlanor.photoeditor.camera;

import android.content.Context;
import android.content.SharedPreferences;

public class CameraConfig {

    private static CameraConfig instance;

    private SharedPreferences prefs = null;

    private Context context;

    private CameraConfig(Context context){
        this.context = context;
    }


    /**
     * Not synchronized. The context from the first call is kept for the life of the process, and
     * contexts passed in later calls are ignored.
     */
    public static CameraConfig getInstance(Context context){
        if(instance == null){
            instance = new CameraConfig(context);
        }
        return instance;
    }

    /**
     * Opens prefs lazily, the same check each getter repeats.
     */
    private void saveBoolean(String key, boolean value){
        if(prefs == null)
            prefs = this.context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void saveInt(String key, int value){
        if(prefs == null)
            prefs = this.context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getLastFilterIndex(){
        if(prefs == null)
            prefs = this.context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        return prefs.getInt("lastFilterIndex", 0);
    }

    public void setLastFilterIndex(int index){
        saveInt("lastFilterIndex", index);
    }

    public boolean isBlur(){
        if(prefs == null)
            prefs = this.context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("isBlur", false);
    }

    public void setBlur(boolean blur){
        saveBoolean("isBlur", blur);
    }

    public boolean isVignette(){
        if(prefs == null)
            prefs = this.context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("isVignette", false);
    }

    public void setVignette(boolean vignette){
        saveBoolean("isVignette", vignette);
    }

    public boolean isTouchCapture(){
        if(prefs == null)
            prefs = this.context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("isTouchCapture", false);
    }

    public void setTouchCapture(boolean touchCapture){
        saveBoolean("isTouchCapture", touchCapture);
    }

    public int getDelayCaptureTimer(){
        if(prefs == null)
            prefs = this.context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        return prefs.getInt("delayCaptureTimer", 0);
    }

    public void setDelayCaptureTimer(int timer){
        saveInt("delayCaptureTimer", timer);
    }
}
