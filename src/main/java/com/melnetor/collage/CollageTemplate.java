/*
 * Describes one collage layout from its folder's config.json: cell aspect ratio, grid rows and
 * columns, whether cells get random emoji overlays, and a share lock. loadConfig parses the config
 * lazily, and the getters that read parsed fields call it first. Overlay paths come from
 * EmojiCollage and are cached in cellPaths by loadCellPaths, and getCellBitmap loads them from
 * there.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼图模板
 * 维护拼图行列信息，以及相关配置
 */
public class CollageTemplate extends EncryptedAsset {
    /** 各格长宽比 */
    private double aspectRatio = 0;
    /** 行数 */
    private int rowCount = 0;
    /** 列数 */
    private int colCount = 0;
    /** Emoji图片集 */
    private EmojiCollage emojiAsset = null;
    /** Emoji文件路径 */
    private String[] cellPaths = null;

    /** 是否关闭FbShare锁定 */
    private static boolean fbLockDisabled = false;
    /** 是否需要FbShare */
    public int fbShareLock = 0;

    public CollageTemplate(Context context, String path) {
        super(context, path);
    }

    /**
     * 关闭FbShare锁定效果，用于强制重新加载是置此项后不会自动加载FbShareLock数据
     */
    static void disableFbShareLock() {
        // Static, so it affects every template whose config is parsed afterwards; templates
        // already loaded keep their lock value. Nothing here sets it back to false.
        fbLockDisabled = true;
    }

    public double getAspectRatio() {
        loadConfig();
        return aspectRatio;
    }

    /**
     * Get count of the rows
     */
    public int getRowCount() {
        loadConfig();
        return rowCount;
    }

    /**
     * Get count of the cols
     */
    public int getColCount() {
        loadConfig();
        return colCount;
    }

    /**
     * Get count of cells
     */
    public int getCellCount() {
        loadConfig();
        // For example, 2 rows by 3 columns give 6 cells, indexed 0 to 5 in row-major order.
        return rowCount * colCount;
    }

    /**
     * Get cell image bitmap (from assets)
     * @param index
     */
    public Bitmap getCellImage(int index) {
        // Read from this template's own folder with density scaling; index 2 loads "cell2.png". It
        // needs no parsed config.
        return loadBitmap("cell" + index + ".png");
    }

    /**
     * Get cell bitmap of collage overlay (emoji etc.)
     * @param index
     */
    public Bitmap getCellBitmap(int index) {
        loadConfig();
        // Templates without emoji have no overlay, so null is returned.
        if (emojiAsset == null) {
            return null;
        }
        // The first call picks a random set and caches it, so every later index uses the same set
        // until loadCellPaths runs again.
        if (cellPaths == null) {
            loadCellPaths();
        }
        // cellPaths already holds full asset paths, so the sampled loader, which adds no folder
        // prefix, is used.
        return loadSampledBitmap(cellPaths[index]);
    }

    /**
     * Get cell' filepaths of collage overlay (emoji etc.)
     */
    public String[] getCellPaths() {
        loadConfig();
        // Null until loadCellPaths or getCellBitmap has run, and always null for templates without
        // emoji.
        return  cellPaths;
    }

    /**
     * Load cell' filepaths of collage overlay (emoji etc.)
     */
    public void loadCellPaths() {
        loadConfig();
        if (emojiAsset != null) {
            // Each call draws a new set of distinct paths, one per cell.
            cellPaths = emojiAsset.pickRandomEmojis(getCellCount());
        }
    }

    public boolean isFbShareLocked() {
        loadConfig();
        return fbShareLock != 0;
    }

    public int getFbShareLock() {
        return fbShareLock;
    }

    /**
     * 加载模板配置
     */
    private synchronized void loadConfig()  {
        if (path == null) {
            return;
        }

        // rowCount above 0 marks the config as parsed. If the file can't be read or parsing fails
        // before row_count is set, every later getter call reads and parses it again.
        if (rowCount <= 0) {
            String content = readTextAsset("config.json");
            if (content != null) {
                try {
                    JSONObject object = new JSONObject(content);
                    this.aspectRatio = object.getDouble("aspect_ratio");
                    this.rowCount = object.getInt("row_count");
                    this.colCount = object.getInt("col_count");

                    // A missing or false "emoji" entry leaves emojiAsset null.
                    if (object.has("emoji") && object.getBoolean("emoji")) {
                        emojiAsset = new EmojiCollage(context);
                    }

                    //无此项时默认不锁定
                    if (object.has("fb_share_lock") && !fbLockDisabled) {
                        // The lock is only ever set to 1; it stays 0 when the entry is missing or
                        // false, or when locking was disabled before parsing.
                        if (object.getBoolean("fb_share_lock")) {
                            fbShareLock = 1;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a template never equals an instance of a subclass.
        if (o == null || getClass() != o.getClass()) return false;
        // The base comparison checks path.
        if (!super.equals(o)) return false;

        CollageTemplate that = (CollageTemplate) o;

        if (Double.compare(that.aspectRatio, aspectRatio) != 0) return false;
        if (rowCount != that.rowCount) return false;
        return colCount == that.colCount;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(aspectRatio);
        // Folds the 64-bit pattern of the ratio into 32 bits by xoring its halves, then mixes in
        // the grid sizes.
        result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + rowCount;
        result = 31 * result + colCount;
        return result;
    }

}
