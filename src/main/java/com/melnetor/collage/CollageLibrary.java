/*
 * Singleton that reads the "list" array of collage/config.json and builds one CollageTemplate per
 * entry, rooted at collage/<name>. The list is built on the first getCollages call and then
 * cached. reload sets the static flag that skips share locks in configs parsed afterwards,
 * rebuilds the list and notifies the registered listeners. Listeners are held through weak
 * references.
 */
package com.melnetor.collage;

import android.content.Context;

import com.melnetor.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼图信息平台
 * 维护和提供关联的拼图模板信息，重新加载时通知监听者
 */
public class CollageLibrary extends EncryptedAsset {
    private static CollageLibrary instance = null;

    private ArrayList<CollageTemplate> collages = null;
    private List<WeakReference<OnCollagesChangedListener>> listeners = new LinkedList<WeakReference<OnCollagesChangedListener>>();

    public static CollageLibrary getInstance(Context context) {
        if (instance == null) {
            // The first context passed is kept by the instance; contexts passed to later calls are
            // ignored.
            instance = new CollageLibrary(context);
        }
        return instance;
    }

    private CollageLibrary(Context context) {
        super(context, "collage");
    }

    /**
     * Synchronized with the null check, so two threads can't both build the list. After a JSON
     * error, the list keeps whatever entries were parsed, possibly none, and is never null, so no
     * retry happens until reload.
     */
    private synchronized void loadCollages() {
        if (collages == null) {
            LogUtil.start("loadConfig");

            String content = readTextAsset("config.json");
            collages = new ArrayList<CollageTemplate>();
            try {
                JSONObject object = new JSONObject(content);
                JSONArray array = object.getJSONArray("list");
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    String name = array.getString(i);
                    CollageTemplate collage = new CollageTemplate(context, this.path + "/" + name);
                    collages.add(collage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.end("loadConfig");
        }
    }

    public interface OnCollagesChangedListener {
        public void onCollagesChanged();
    }

    public ArrayList<CollageTemplate> getCollages() {
        loadCollages();
        return collages;
    }

    public void addListener(OnCollagesChangedListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener elsewhere or it may
        // be collected and then skipped. Cleared references stay in the list.
        listeners.add(new WeakReference<OnCollagesChangedListener>(listener));
    }

    public void reload() {
        // Must come before loadCollages so the templates built next parse their configs with the
        // flag already set.
        CollageTemplate.disableFbShareLock();
        collages = null;
        loadCollages();

        for (WeakReference<OnCollagesChangedListener> ref : listeners) {
            if (ref != null && ref.get() != null) {
                ref.get().onCollagesChanged();
            }
        }
    }
}
