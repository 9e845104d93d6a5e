/*
 * Reads the emoji image list from collage/emojis/config.json once, storing each entry as a full
 * asset path, and hands out random sets of distinct paths for template cells.
 */
package com.melnetor.collage;

import android.content.Context;

import com.melnetor.util.LogUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emoji拼图模板集合
 * 维护和提供关联的emoji拼图数据信息
 */
public class EmojiCollage extends EncryptedAsset {
    private String[] paths = null;

    public EmojiCollage(Context context) {
        super(context, "collage/emojis");
    }

    /**
     * Synchronized, so concurrent callers parse the list only once. If parsing fails before the
     * array is created, paths stays null and the next call parses again.
     */
    private synchronized void loadPaths() {
        if (paths == null) {
         LogUtil.start("loadConfig");

            String content = readTextAsset("config.json");
            try {
                JSONObject object = new JSONObject(content);
                JSONArray array = object.getJSONArray("list");

                int count = array.length();
                paths = new String[count];
                for (int i = 0; i < count; i++) {
                    String name = array.getString(i);
                    paths[i] = this.path + "/" + name;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.end("loadConfig");
        }
    }

    /**
     * 随机加载现有emoji
     * @param cnt
     */
    public String[] pickRandomEmojis(int cnt) {
        loadPaths();

        String[] filenames = new String[cnt];

        // Seeded with the current time, so each call gives a different selection.
        Random random = new Random(System.currentTimeMillis());
        for (int i = 0; i < cnt; i++) {
            boolean duplicate;
            do {
                duplicate = false;
                // nextFloat is in [0, 1), so the index falls between 0 and paths.length - 1.
                int idx = (int) (random.nextFloat() * paths.length);
                String name = paths[idx];
                // A draw that matches any path already chosen is retried, so the result has no
                // repeats; cnt must be at most paths.length for the loop to finish.
                for (String e : filenames) {
                    if (e != null && name.equals(e)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    filenames[i] = name;
                }
            } while (duplicate);
        }
        return filenames;
    }
}
