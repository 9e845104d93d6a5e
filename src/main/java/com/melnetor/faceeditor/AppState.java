/*
 * Process-wide singleton that holds shared app state: screen size written by activities, the
 * application context, device support for the face engine, and first-launch records kept in
 * private shared preferences. Its static block loads two native libraries when the class is first
 * used. context must be set, as MainApplication does in onCreate, before recordFirstLaunch or
 * getVersionCode is called, because both read it.
 */
package com.melnetor.faceeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ixtanex.hz.selfportrait.editor.EditorActivity;
import com.umeng.update.UpdateResponse;

public class AppState {

    static {
        System.loadLibrary("FacialOutline");
        System.loadLibrary("makeupengine");
    }

    public static final String resourceDir =  Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/HerCamera/.res";
    
    public Context context = null;  // Context Should get from application	
    private static AppState instance = null;
    // Screen attributes
    public int screenWidth = 0;
    public int screenHeight = 0;
    public boolean faceEngineConfig = false;
    
    // preferece data
    private SharedPreferences prefs = null;
    private String versionName = null;
    private int versionCode = -1;
    
    // global modules
    public UpdateResponse updateResponse = null;
    public EditorActivity editorActivity = null;
    
    // Single instance
    public static AppState getInstance() {
    	if (instance == null)
    		instance = new AppState();
    	
    	return instance;
    }

    // Constructor
    private AppState() {
    }

    // Preferences
    private static final String PREF_STORE_NAME = "config_pref";
    
    // Launch Flags
    public boolean recordFirstLaunch(String tag) {
    	boolean result = false;
    	if (prefs == null)
    		prefs = context.getSharedPreferences(PREF_STORE_NAME, Context.MODE_PRIVATE);
    	
    	// A tag counts as new while its stored value is the -1 default. The current version code
    	// is then written, so the next call returns false. If the version lookup failed and
    	// versionCode is still -1, -1 is stored and the tag keeps reporting a first launch.
    	int record = prefs.getInt(tag, -1);
    	if (record == -1) {
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt(tag, getVersionCode());
            editor.commit();
            result = true;
    	}
    	
    	return result;
    }
    
    
    // Version	
    public int getVersionCode() {
    	// Queries the package manager on every call rather than caching. On lookup failure the
    	// previous versionCode, initially -1, is returned.
    	loadVersionInfo();
    	return versionCode;
    }
    
    private void loadVersionInfo() {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
